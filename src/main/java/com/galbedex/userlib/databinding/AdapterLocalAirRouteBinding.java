/*
 * Finds one local air-route row's name label and sync icon by id once, when the binding is built
 * around an inflated row view. The row's item is stored by the Impl subclass's setter, and getItem
 * returns it, or null before any item is set.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galbedex.userlib.R;
import com.galbedex.userlib.data.bean.LocalAirRouteFile;

/**
 * Binding of layout/adapter_local_air_route.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class AdapterLocalAirRouteBinding extends HandWrittenBinding {
    public final TextView tvName;
    public final ImageView ivSync;
    protected LocalAirRouteFile mItem;

    /**
     * A field is null if the row view lacks that id.
     */
    protected AdapterLocalAirRouteBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        tvName = root.findViewById(R.id.tvName);
        ivSync = root.findViewById(R.id.ivSync);
    }

    public abstract void setItem(LocalAirRouteFile item);

    public LocalAirRouteFile getItem() {
        return mItem;
    }
}
