/*
 * Binds the air-route fragment layout, which declares no variables. setVariable turns down every
 * id by returning false, and the constructor only passes the root to the base class and calls
 * invalidateAll.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;

/**
 * Does in code what the expressions of layout/fragment_air_route.xml would bind.
 */
public class FragmentAirRouteBindingImpl extends FragmentAirRouteBinding {
    public FragmentAirRouteBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
