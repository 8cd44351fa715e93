/*
 * Wires the loading screen's offline-flight-mode button to the click handler and stores the view
 * model and handler handed in through setVariable or the typed setters. invalidateAll runs after
 * construction and after each setter. There is no bindViews override here, so the view model is
 * stored but not copied into any view.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.LoadingActivity;
import com.galbedex.userlib.ui.state.LoadingViewModel;

/**
 * Does in code what the expressions of layout/activity_loading.xml would bind.
 */
public class ActivityLoadingBindingImpl extends ActivityLoadingBinding {
    public ActivityLoadingBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Clears any existing tag on the root before setRootTag passes it to the base class.
        root.setTag(null);
        setRootTag(root);
        // mClick is read on each tap rather than captured now, so a handler set later by setClick
        // takes effect, and taps before that do nothing.
        btnOfflineFlightMode.setOnClickListener(v -> {
            if (mClick != null) mClick.toOfflineFlightMode();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LoadingViewModel) variable);
            return true;
        }
        if (BR.click == variableId) {
            setClick((LoadingActivity.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(LoadingViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    public void setClick(LoadingActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }
}
