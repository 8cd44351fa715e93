/*
 * Binds the registration form both ways: four watchers push each edit of name, SMS code, password
 * and confirmation into the view model, and bindViews copies those four values back into the
 * fields. The SMS-code and register buttons forward taps to the click handler. Listeners read the
 * handler and model when an event fires, so either may be set after construction. Each setter ends
 * with invalidateAll so the base class can refresh the views.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.RegisterActivity;
import com.galbedex.userlib.ui.state.RegisterViewModel;

/**
 * Does in code what the expressions of layout/activity_register.xml would bind.
 */
public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {
    public ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // The null before, on and after arguments add no extra callbacks. The lambda sends the
        // field's current text as a string on each change, and drops it while no view model is
        // set.
        TextViewBindingAdapter.setTextWatcher(etLoginName, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setLoginName(TextViewBindingAdapter.getTextString(etLoginName));
        });
        TextViewBindingAdapter.setTextWatcher(etSmsCode, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setSmsCode(TextViewBindingAdapter.getTextString(etSmsCode));
        });
        TextViewBindingAdapter.setTextWatcher(etPassword, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setPassword(TextViewBindingAdapter.getTextString(etPassword));
        });
        TextViewBindingAdapter.setTextWatcher(etComfirmPwd, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setComfirmPwd(TextViewBindingAdapter.getTextString(etComfirmPwd));
        });
        btnGetSmsCode.setOnClickListener(v -> {
            if (mClick != null) mClick.getSmsCode();
        });
        btnRegister.setOnClickListener(v -> {
            if (mClick != null) mClick.register();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.click == variableId) {
            setClick((RegisterActivity.ProxyClick) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((RegisterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(RegisterActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }

    @Override
    public void setViewModel(RegisterViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // A single read of mViewModel keeps all four fields on the same model; with no model set,
        // the fields are left as they are. TextViewBindingAdapter.setText skips text equal to what
        // is already shown, so writing a value back does not make the watchers send it to the
        // model again.
        RegisterViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        TextViewBindingAdapter.setText(etLoginName, viewModel.getLoginName());
        TextViewBindingAdapter.setText(etSmsCode, viewModel.getSmsCode());
        TextViewBindingAdapter.setText(etPassword, viewModel.getPassword());
        TextViewBindingAdapter.setText(etComfirmPwd, viewModel.getComfirmPwd());
    }
}
