/*
 * Finds the registration form's name, SMS-code, password and confirmation fields and its two
 * buttons by id once, when the binding is built around an inflated root. A field is null if the
 * root has no view with that id. The click handler and view model sit in protected fields that the
 * Impl subclass's setters write. The getters return the last value stored, or null before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.RegisterActivity;
import com.galbedex.userlib.ui.state.RegisterViewModel;

/**
 * Binding of layout/activity_register.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityRegisterBinding extends HandWrittenBinding {
    public final EditText etLoginName;
    public final EditText etSmsCode;
    public final Button btnGetSmsCode;
    public final EditText etPassword;
    public final EditText etComfirmPwd;
    public final Button btnRegister;
    protected RegisterActivity.ProxyClick mClick;
    protected RegisterViewModel mViewModel;

    /**
     * Each lookup runs only here, once per binding.
     */
    protected ActivityRegisterBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        etLoginName = root.findViewById(R.id.etLoginName);
        etSmsCode = root.findViewById(R.id.etSmsCode);
        btnGetSmsCode = root.findViewById(R.id.btnGetSmsCode);
        etPassword = root.findViewById(R.id.etPassword);
        etComfirmPwd = root.findViewById(R.id.etComfirmPwd);
        btnRegister = root.findViewById(R.id.btnRegister);
    }

    public abstract void setClick(RegisterActivity.ProxyClick click);

    public RegisterActivity.ProxyClick getClick() {
        return mClick;
    }

    public abstract void setViewModel(RegisterViewModel viewModel);

    public RegisterViewModel getViewModel() {
        return mViewModel;
    }
}
