/*
 * Binds the password-reset form both ways: four watchers copy each edit of telephone, SMS code,
 * password and confirmation into the view model, and bindViews writes those four values back into
 * the fields. The SMS-code and next buttons forward taps to the click handler. Handler and model
 * are read when an event fires rather than at construction, so either may be set later. Each
 * setter ends with invalidateAll so the base class can refresh the views.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.ResetPwdActivity;
import com.galbedex.userlib.ui.state.ResetPwdViewModel;

/**
 * Does in code what the expressions of layout/activity_reset_pwd.xml would bind.
 */
public class ActivityResetPwdBindingImpl extends ActivityResetPwdBinding {
    public ActivityResetPwdBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // Only the change listener is given. It reads the field's text as a string each time it
        // changes and ignores the edit while no view model is set.
        TextViewBindingAdapter.setTextWatcher(etTelephone, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setTelephone(TextViewBindingAdapter.getTextString(etTelephone));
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
        // A tap before setClick, or after the handler is set to null, does nothing, because mClick
        // is read at tap time.
        btnGetSmsCode.setOnClickListener(v -> {
            if (mClick != null) mClick.getSmsCode();
        });
        btnNext.setOnClickListener(v -> {
            if (mClick != null) mClick.next();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.click == variableId) {
            setClick((ResetPwdActivity.ProxyClick) variable);
            return true;
        }
        if (BR.viewModel == variableId) {
            setViewModel((ResetPwdViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setClick(ResetPwdActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }

    @Override
    public void setViewModel(ResetPwdViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Taking mViewModel once keeps all four fields on one model; with none set, the method
        // leaves the fields unchanged. Because TextViewBindingAdapter.setText ignores text equal
        // to what is shown, the watchers above do not send the same value straight back.
        ResetPwdViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        TextViewBindingAdapter.setText(etTelephone, viewModel.getTelephone());
        TextViewBindingAdapter.setText(etSmsCode, viewModel.getSmsCode());
        TextViewBindingAdapter.setText(etPassword, viewModel.getPassword());
        TextViewBindingAdapter.setText(etComfirmPwd, viewModel.getComfirmPwd());
    }
}
