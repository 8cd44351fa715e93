/*
 * Binds the local air route fragment's layout to a view model and a click proxy. Each setter
 * stores its value, notifies observers of that property, then marks the whole binding for a
 * rebind.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.LocalAirRouteFragment;
import com.galbedex.userlib.ui.state.LocalAirRouteViewModel;

/**
 * Does in code what the expressions of layout/fragment_local_air_route.xml would bind.
 */
public class FragmentLocalAirRouteBindingImpl extends FragmentLocalAirRouteBinding {
    public FragmentLocalAirRouteBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Clears any tag the inflated root carried before setRootTag marks the root with this
        // binding.
        root.setTag(null);
        setRootTag(root);
        // Invalidating here schedules a first bind even if neither variable is ever set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Generic entry by BR id: unknown ids return false, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((LocalAirRouteViewModel) variable);
            return true;
        }
        if (BR.click == variableId) {
            setClick((LocalAirRouteFragment.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(LocalAirRouteViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        // The whole binding is invalidated rather than only this variable's views.
        invalidateAll();
    }

    @Override
    public void setClick(LocalAirRouteFragment.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }
}
