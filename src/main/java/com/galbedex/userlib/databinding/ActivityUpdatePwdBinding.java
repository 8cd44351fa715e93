/*
 * Finds the change-password screen's current, new and confirmation password fields and its modify
 * button by id once, when the binding is built around an inflated root. The view model and click
 * handler are kept in protected fields that the Impl subclass's setters write. The getters return
 * the last value stored, or null before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.UpdatePwdActivity;
import com.galbedex.userlib.ui.state.UpdatePwdViewModel;

/**
 * Binding of layout/activity_update_pwd.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityUpdatePwdBinding extends HandWrittenBinding {
    public final EditText etPassword;
    public final EditText etNewPwd;
    public final EditText etComfirmPwd;
    public final Button btnModifyPwd;
    protected UpdatePwdViewModel mViewModel;
    protected UpdatePwdActivity.ProxyClick mClick;

    /**
     * findViewById leaves a field null if the root lacks that id.
     */
    protected ActivityUpdatePwdBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        etPassword = root.findViewById(R.id.etPassword);
        etNewPwd = root.findViewById(R.id.etNewPwd);
        etComfirmPwd = root.findViewById(R.id.etComfirmPwd);
        btnModifyPwd = root.findViewById(R.id.btnModifyPwd);
    }

    public abstract void setViewModel(UpdatePwdViewModel viewModel);

    public UpdatePwdViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setClick(UpdatePwdActivity.ProxyClick click);

    public UpdatePwdActivity.ProxyClick getClick() {
        return mClick;
    }
}
