/*
 * Finds the user-info screen's head image and name label by id once, when the binding is built
 * around an inflated root; either is null if the root lacks that id. The view model and click
 * handler are stored by the Impl subclass's setters. The getters return the last value, or null
 * before any.
 */
package com.galbedex.userlib.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.galbedex.userlib.R;
import com.galbedex.userlib.ui.page.UserInfoActivity;
import com.galbedex.userlib.ui.state.UserInfoViewModel;

/**
 * Binding of layout/activity_user_info.xml, written by hand in the shape the data-binding compiler gives it.
 */
public abstract class ActivityUserInfoBinding extends HandWrittenBinding {
    public final ImageView imageHead;
    public final TextView tvName;
    protected UserInfoViewModel mViewModel;
    protected UserInfoActivity.ProxyClick mClick;

    protected ActivityUserInfoBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        imageHead = root.findViewById(R.id.imageHead);
        tvName = root.findViewById(R.id.tvName);
    }

    public abstract void setViewModel(UserInfoViewModel viewModel);

    public UserInfoViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setClick(UserInfoActivity.ProxyClick click);

    public UserInfoActivity.ProxyClick getClick() {
        return mClick;
    }
}
