/*
 * Stores the cloud air-route list view model handed in through setVariable or setViewModel, then
 * calls invalidateAll. There is no bindViews override and there are no listeners, so the swipe
 * layout and list get nothing from the model in this class. setVariable accepts only the view
 * model id.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.state.AirRouteListViewModel;

/**
 * Does in code what the expressions of layout/fragment_cloud_air_route.xml would bind.
 */
public class FragmentCloudAirRouteBindingImpl extends FragmentCloudAirRouteBinding {
    public FragmentCloudAirRouteBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((AirRouteListViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(AirRouteListViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }
}
