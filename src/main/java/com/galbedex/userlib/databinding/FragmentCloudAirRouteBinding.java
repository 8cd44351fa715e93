/*
 * Finds the cloud air-route fragment's swipe-refresh layout and list by id once, when the binding
 * is built around an inflated root; either is null if the root lacks that id. The view model is
 * stored by the Impl subclass's setter. getViewModel returns it, or null before any is set.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.state.AirRouteListViewModel;

/**
 * Binding of layout/fragment_cloud_air_route.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class FragmentCloudAirRouteBinding extends HandWrittenBinding {
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView rv;
    protected AirRouteListViewModel mViewModel;

    protected FragmentCloudAirRouteBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        rv = root.findViewById(R.id.rv);
    }

    public abstract void setViewModel(AirRouteListViewModel viewModel);

    public AirRouteListViewModel getViewModel() {
        return mViewModel;
    }
}
