/*
 * Binds the change-password form both ways: three watchers push each edit of the current, new and
 * confirmation passwords into the view model, and bindViews copies those values back into the
 * fields. The modify button forwards taps to the click handler. Listeners read the model and
 * handler when an event fires, so both may be set after construction. Each setter ends with
 * invalidateAll.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.UpdatePwdActivity;
import com.galbedex.userlib.ui.state.UpdatePwdViewModel;

/**
 * Does in code what the expressions of layout/activity_update_pwd.xml would bind.
 */
public class ActivityUpdatePwdBindingImpl extends ActivityUpdatePwdBinding {
    public ActivityUpdatePwdBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // No extra text callbacks are given. The lambda copies the field's text into the model on
        // every change, and nothing is kept while no view model is set.
        TextViewBindingAdapter.setTextWatcher(etPassword, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setPassword(TextViewBindingAdapter.getTextString(etPassword));
        });
        TextViewBindingAdapter.setTextWatcher(etNewPwd, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setNewPwd(TextViewBindingAdapter.getTextString(etNewPwd));
        });
        TextViewBindingAdapter.setTextWatcher(etComfirmPwd, null, null, null, () -> {
            if (mViewModel != null) mViewModel.setComfirmPwd(TextViewBindingAdapter.getTextString(etComfirmPwd));
        });
        btnModifyPwd.setOnClickListener(v -> {
            if (mClick != null) mClick.modifyPwd();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((UpdatePwdViewModel) variable);
            return true;
        }
        if (BR.click == variableId) {
            setClick((UpdatePwdActivity.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(UpdatePwdViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    public void setClick(UpdatePwdActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // One read of mViewModel keeps the three fields on the same model; with no model, nothing
        // is written. TextViewBindingAdapter.setText skips text that already matches, so the
        // watchers do not echo the value back to the model.
        UpdatePwdViewModel viewModel = mViewModel;
        if (viewModel == null) return;
        TextViewBindingAdapter.setText(etPassword, viewModel.getPassword());
        TextViewBindingAdapter.setText(etNewPwd, viewModel.getNewPwd());
        TextViewBindingAdapter.setText(etComfirmPwd, viewModel.getComfirmPwd());
    }
}
