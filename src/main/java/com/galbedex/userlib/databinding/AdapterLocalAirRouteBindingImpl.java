/*
 * Fills one local air-route row from its item: setItem stores the item and calls invalidateAll,
 * and bindViews shows the item's file name in the name label. The sync icon gets no listener here.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.data.bean.LocalAirRouteFile;

/**
 * Does in code what the expressions of layout/adapter_local_air_route.xml would bind.
 */
public class AdapterLocalAirRouteBindingImpl extends AdapterLocalAirRouteBinding {
    public AdapterLocalAirRouteBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((LocalAirRouteFile) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(LocalAirRouteFile item) {
        mItem = item;
        notifyPropertyChanged(BR.item);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no item set, the label keeps its previous text. A null file name shows as empty
        // text through TextViewBindingAdapter.setText.
        LocalAirRouteFile item = mItem;
        if (item == null) return;
        TextViewBindingAdapter.setText(tvName, item.getFileName());
    }
}
