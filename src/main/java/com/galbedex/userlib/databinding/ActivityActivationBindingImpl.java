/*
 * Wires the activation button to the click handler and accepts the two binding variables by id,
 * rebinding after each change.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.ActivationActivity;
import com.galbedex.userlib.ui.state.ActivationViewModel;

/**
 * Does in code what the expressions of layout/activity_activation.xml would bind.
 */
public class ActivityActivationBindingImpl extends ActivityActivationBinding {
    public ActivityActivationBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // The listener reads mClick on each press, so a handler set later takes effect without
        // rewiring. A press before any handler is set does nothing.
        btnActivation.setOnClickListener(v -> {
            if (mClick != null) mClick.activation();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids come from BR, where click is 1 and viewModel is 3. Any other id returns false to
        // report that it was not consumed. A value of the wrong type throws ClassCastException.
        if (BR.click == variableId) {
            setClick((ActivationActivity.ProxyClick) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((ActivationViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(ActivationActivity.ProxyClick click) {
        // The field is stored before notification and rebinding, so both see the new handler.
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }

    @Override
    public void setViewModel(ActivationViewModel viewModel) {
        // A null view model is accepted and stored as it is.
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }
}
