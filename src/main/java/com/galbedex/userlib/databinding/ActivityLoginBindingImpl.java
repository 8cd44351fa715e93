/*
 * Binds the login form both ways: watchers push each edit of the name and password fields into the
 * view model, and bindViews copies the model's values back into those fields. The four buttons
 * forward taps to the click handler. Handler and model are read when an event fires, so either may
 * be set in any order after construction.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.LoginActivity;
import com.galbedex.userlib.ui.state.LoginViewModel;

/**
 * Does in code what the expressions of layout/activity_login.xml would bind.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding {
    public ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // The null before, on and after arguments add no extra text callbacks. The lambda runs on
        // each change and drops the text while no view model is set.
        TextViewBindingAdapter.setTextWatcher(etLoginName, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setLoginName(TextViewBindingAdapter.getTextString(etLoginName));
        });
        TextViewBindingAdapter.setTextWatcher(etPassword, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setPassword(TextViewBindingAdapter.getTextString(etPassword));
        });
        btnLogin.setOnClickListener(v -> {
            if (mClick != null) mClick.login();
        });
        btnToRegister.setOnClickListener(v -> {
            if (mClick != null) mClick.toRegister();
        });
        btnToResetPwd.setOnClickListener(v -> {
            if (mClick != null) mClick.toResetPwd();
        });
        btnToOfflineFlightMode.setOnClickListener(v -> {
            if (mClick != null) mClick.toOfflineFlightMode();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LoginViewModel) variable);
            return true;
        }
        if (BR.click == variableId) {
            setClick((LoginActivity.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(LoginViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    public void setClick(LoginActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // One read of mViewModel keeps both fields on the same model; with none set, the fields
        // keep whatever they show. TextViewBindingAdapter.setText skips text that already matches
        // what is shown, which stops the watchers echoing the value back.
        LoginViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        TextViewBindingAdapter.setText(etLoginName, viewModel.getLoginName());
        TextViewBindingAdapter.setText(etPassword, viewModel.getPassword());
    }
}
