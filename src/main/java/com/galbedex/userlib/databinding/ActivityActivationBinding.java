/*
 * Holds the activation screen's views, found by id in the root view, plus the click-handler and
 * view-model variables. The subclass stores the variables and reacts to changes.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.ActivationActivity;
import com.galbedex.userlib.ui.state.ActivationViewModel;

/**
 * Binding of layout/activity_activation.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityActivationBinding extends HandWrittenBinding {
    public final TextView tvSN;
    public final TextView tvDate;
    public final TextView tvState;
    public final Button btnActivation;
    /**
     * Null until a setter stores a value; getClick and getViewModel return these fields as they
     * are.
     */
    protected ActivationActivity.ProxyClick mClick;
    protected ActivationViewModel mViewModel;

    /**
     * findViewById gives null for any id the root lacks, so each view field can be null.
     */
    protected ActivityActivationBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        tvSN = root.findViewById(R.id.tvSN);
        tvDate = root.findViewById(R.id.tvDate);
        tvState = root.findViewById(R.id.tvState);
        btnActivation = root.findViewById(R.id.btnActivation);
    }

    /**
     * Abstract so the subclass can store the value, notify observers and rebind in one step.
     */
    public abstract void setClick(ActivationActivity.ProxyClick click);

    public ActivationActivity.ProxyClick getClick() {
        return mClick;
    }

    public abstract void setViewModel(ActivationViewModel viewModel);

    public ActivationViewModel getViewModel() {
        return mViewModel;
    }
}
