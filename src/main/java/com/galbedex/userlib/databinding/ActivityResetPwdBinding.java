/*
 * Finds the password-reset form's telephone, SMS-code, password and confirmation fields and its
 * two buttons by id once, when the binding is built around an inflated root. A field is null if
 * the root lacks that id. The click handler and view model live in protected fields that the Impl
 * subclass's setters write. The getters return the last value stored, or null before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.ResetPwdActivity;
import com.galbedex.userlib.ui.state.ResetPwdViewModel;

/**
 * Binding of layout/activity_reset_pwd.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityResetPwdBinding extends HandWrittenBinding {
    public final EditText etTelephone;
    public final EditText etSmsCode;
    public final Button btnGetSmsCode;
    public final EditText etPassword;
    public final EditText etComfirmPwd;
    public final Button btnNext;
    protected ResetPwdActivity.ProxyClick mClick;
    protected ResetPwdViewModel mViewModel;

    /**
     * Each lookup runs only here, once per binding.
     */
    protected ActivityResetPwdBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        etTelephone = root.findViewById(R.id.etTelephone);
        etSmsCode = root.findViewById(R.id.etSmsCode);
        btnGetSmsCode = root.findViewById(R.id.btnGetSmsCode);
        etPassword = root.findViewById(R.id.etPassword);
        etComfirmPwd = root.findViewById(R.id.etComfirmPwd);
        btnNext = root.findViewById(R.id.btnNext);
    }

    public abstract void setClick(ResetPwdActivity.ProxyClick click);

    public ResetPwdActivity.ProxyClick getClick() {
        return mClick;
    }

    public abstract void setViewModel(ResetPwdViewModel viewModel);

    public ResetPwdViewModel getViewModel() {
        return mViewModel;
    }
}
