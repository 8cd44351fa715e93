/*
 * Fills one air-route row from its item: setItem stores the item and calls invalidateAll, and
 * bindViews shows the item's cloud air-route name and upload time. The row's icons get no
 * listeners here.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.data.bean.AirRouteFileInfo;

/**
 * Does in code what the expressions of layout/adapter_air_route.xml would bind.
 */
public class AdapterAirRouteBindingImpl extends AdapterAirRouteBinding {
    public AdapterAirRouteBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((AirRouteFileInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(AirRouteFileInfo item) {
        mItem = item;
        notifyPropertyChanged(BR.item);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no item set, the labels keep their previous text. An item whose getCloudAirRoute
        // returns null gives null for both name and time, which TextViewBindingAdapter.setText
        // shows as empty text; with a route, its name and upload time are shown.
        AirRouteFileInfo item = mItem;
        if (item == null) return;
        TextViewBindingAdapter.setText(tvName, item.getCloudAirRoute() == null ? null : item.getCloudAirRoute().getName());
        TextViewBindingAdapter.setText(tvTime, item.getCloudAirRoute() == null ? null : item.getCloudAirRoute().getUploadTime());
    }
}
