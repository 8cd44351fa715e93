/*
 * Holds the loading screen's logo view and offline-flight-mode button, found by id once when the
 * binding is built around an inflated root. It also keeps the view model and click handler that
 * the Impl subclass's setters store. The getters return the last stored value, or null before any
 * setter has run.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.LoadingActivity;
import com.galbedex.userlib.ui.state.LoadingViewModel;
import com.seagazer.animlogoview.AnimLogoView;

/**
 * Binding of layout/activity_loading.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityLoadingBinding extends HandWrittenBinding {
    public final AnimLogoView animLogo;
    public final Button btnOfflineFlightMode;
    protected LoadingViewModel mViewModel;
    protected LoadingActivity.ProxyClick mClick;

    /**
     * findViewById leaves a field null if the root has no view with that id, and the final fields
     * never change afterwards.
     */
    protected ActivityLoadingBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        animLogo = root.findViewById(R.id.anim_logo);
        btnOfflineFlightMode = root.findViewById(R.id.btnOfflineFlightMode);
    }

    public abstract void setViewModel(LoadingViewModel viewModel);

    public LoadingViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setClick(LoadingActivity.ProxyClick click);

    public LoadingActivity.ProxyClick getClick() {
        return mClick;
    }
}
