/*
 * Routes taps on the user-info screen's head image and name label to the click handler and stores
 * the view model and handler passed in. There is no bindViews override, so neither view gets data
 * from the model here. Each setter, like the constructor, ends with invalidateAll.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.galbedex.userlib.BR;
import com.galbedex.userlib.ui.page.UserInfoActivity;
import com.galbedex.userlib.ui.state.UserInfoViewModel;

/**
 * Does in code what the expressions of layout/activity_user_info.xml would bind.
 */
public class ActivityUserInfoBindingImpl extends ActivityUserInfoBinding {
    public ActivityUserInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        root.setTag(null);
        setRootTag(root);
        // Both listeners read mClick at tap time, so the handler can be set after construction,
        // and taps while it is null do nothing.
        imageHead.setOnClickListener(v -> {
            if (mClick != null) mClick.switchImage();
        });
        tvName.setOnClickListener(v -> {
            if (mClick != null) mClick.editName();
        });
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((UserInfoViewModel) variable);
            return true;
        }
        if (BR.click == variableId) {
            setClick((UserInfoActivity.ProxyClick) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(UserInfoViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(BR.viewModel);
        invalidateAll();
    }

    @Override
    public void setClick(UserInfoActivity.ProxyClick click) {
        mClick = click;
        notifyPropertyChanged(BR.click);
        invalidateAll();
    }
}
