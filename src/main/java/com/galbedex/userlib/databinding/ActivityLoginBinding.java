/*
 * Finds the login screen's name and password fields and its four buttons by id once, when the
 * binding is built around an inflated root, and keeps them in final public fields for the activity
 * to use. The view model and click handler sit in protected fields that the Impl subclass's
 * setters write. The getters return the last value stored, or null before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.LoginActivity;
import com.galbedex.userlib.ui.state.LoginViewModel;

/**
 * Binding of layout/activity_login.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityLoginBinding extends HandWrittenBinding {
    public final EditText etLoginName;
    public final EditText etPassword;
    public final Button btnLogin;
    public final Button btnToRegister;
    public final Button btnToResetPwd;
    public final Button btnToOfflineFlightMode;
    protected LoginViewModel mViewModel;
    protected LoginActivity.ProxyClick mClick;

    /**
     * A field stays null if the root has no view with that id; every lookup runs here once per
     * binding.
     */
    protected ActivityLoginBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        etLoginName = root.findViewById(R.id.etLoginName);
        etPassword = root.findViewById(R.id.etPassword);
        btnLogin = root.findViewById(R.id.btnLogin);
        btnToRegister = root.findViewById(R.id.btnToRegister);
        btnToResetPwd = root.findViewById(R.id.btnToResetPwd);
        btnToOfflineFlightMode = root.findViewById(R.id.btnToOfflineFlightMode);
    }

    public abstract void setViewModel(LoginViewModel viewModel);

    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setClick(LoginActivity.ProxyClick click);

    public LoginActivity.ProxyClick getClick() {
        return mClick;
    }
}
