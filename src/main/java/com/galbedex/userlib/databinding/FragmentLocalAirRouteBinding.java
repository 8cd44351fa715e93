/*
 * Finds the local air-route fragment's list by id once, when the binding is built around an
 * inflated root; it is null if the root lacks that id. The view model and click handler are kept
 * in protected fields that a subclass's setters write. Each getter returns the last value stored,
 * or null before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.LocalAirRouteFragment;
import com.galbedex.userlib.ui.state.LocalAirRouteViewModel;

/**
 * Binding of layout/fragment_local_air_route.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class FragmentLocalAirRouteBinding extends HandWrittenBinding {
    public final RecyclerView rv;
    protected LocalAirRouteViewModel mViewModel;
    protected LocalAirRouteFragment.ProxyClick mClick;

    protected FragmentLocalAirRouteBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        rv = root.findViewById(R.id.rv);
    }

    public abstract void setViewModel(LocalAirRouteViewModel viewModel);

    public LocalAirRouteViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setClick(LocalAirRouteFragment.ProxyClick click);

    public LocalAirRouteFragment.ProxyClick getClick() {
        return mClick;
    }
}
