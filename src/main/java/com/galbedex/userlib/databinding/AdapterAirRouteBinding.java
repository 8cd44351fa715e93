/*
 * Finds one air-route list row's name and time labels and its edit and download icons by id once,
 * when the binding is built around an inflated row view. The row's item is stored by the Impl
 * subclass's setter. getItem returns it, or null before any item is set.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galbedex.userlib.R;
import com.galbedex.userlib.data.bean.AirRouteFileInfo;

/**
 * Binding of layout/adapter_air_route.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class AdapterAirRouteBinding extends HandWrittenBinding {
    public final TextView tvName;
    public final TextView tvTime;
    public final ImageView ivEdit;
    public final ImageView ivDownload;
    /**
     * Null until setItem runs.
     */
    protected AirRouteFileInfo mItem;

    protected AdapterAirRouteBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        tvName = root.findViewById(R.id.tvName);
        tvTime = root.findViewById(R.id.tvTime);
        ivEdit = root.findViewById(R.id.ivEdit);
        ivDownload = root.findViewById(R.id.ivDownload);
    }

    public abstract void setItem(AirRouteFileInfo item);

    public AirRouteFileInfo getItem() {
        return mItem;
    }
}
