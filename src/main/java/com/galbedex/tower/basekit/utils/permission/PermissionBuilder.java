/*
 * Collects the settings for a permission request through chained setters, then hands them to
 * Permission with the caller's delegate wrapped, so user feedback can come before the caller is
 * told the outcome. with() fixes the owner as an Activity or a Fragment, and the caller must then
 * call the matching request method, because each one casts the stored owner to its own type. On a
 * plain denial a toast shows tipFail; on a never-ask-again denial a settings dialog shows
 * tipNeverAskAgain. Both appear only while isNeedToast is true, and the caller's delegate is
 * notified afterwards whenever one is set.
 */
package com.galbedex.tower.basekit.utils.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galbedex.tower.basekit.utils.ViewUtils;
import com.galbedex.tower.basekit.utils.common.ToastShow;

public class PermissionBuilder {

    private String[] permissions;
    private String tipFail;
    /**
     * Defaults to true, so the toast and settings dialog appear unless a caller turns them off.
     */
    private boolean isNeedToast = true;
    private String tipNeverAskAgain;

    /**
     * Kept as Object so one field can hold either owner type; the request methods cast it back.
     */
    private Object context;
    private Permission.Delegate delegate;

    /**
     * Private so that instances can only be made through the two with() overloads.
     */
    private PermissionBuilder(Object context) {
        this.context = context;
    }

    public static PermissionBuilder with(Activity activity) {
        return new PermissionBuilder(activity);
    }

    public static PermissionBuilder with(Fragment fragment) {
        return new PermissionBuilder(fragment);
    }

    public PermissionBuilder permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionBuilder setTipFail(String tipFail) {
        this.tipFail = tipFail;
        return this;
    }

    public PermissionBuilder isNeedToast(boolean needToast) {
        this.isNeedToast = needToast;
        return this;
    }

    public PermissionBuilder setTipNeverAskAgain(String tipNeverAskAgain) {
        this.tipNeverAskAgain = tipNeverAskAgain;
        return this;
    }

    public PermissionBuilder setDelegate(Permission.Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Only valid on a builder made by with(Activity); a Fragment owner makes the cast throw
     * ClassCastException.
     */
    public void requestWithActivity() {

        // The wrapper reads the builder's fields when a callback fires, so it uses their values at
        // that moment rather than at the time of the request.
        Permission.with((Activity) context)
                .setDelegate(new Permission.Delegate() {
                    @Override
                    public void doExecuteSuccess(Object currActivity, int requestCode) {
                        if (delegate != null) {
                            delegate.doExecuteSuccess(currActivity, requestCode);
                        }
                    }

                    @Override
                    public void doExecuteFail(Object currActivity, int requestCode) {
                        if (isNeedToast) {
                            ToastShow.INSTANCE.showMsg( tipFail);
                        }
                        if (delegate != null) {
                            delegate.doExecuteFail(currActivity, requestCode);
                        }
                    }

                    @Override
                    public void doExecuteFailAsNeverAskAgain(Object currActivity, int requestCode) {
                        if (isNeedToast) {
                            // The settings dialog is anchored on the stored Activity itself, not
                            // on the currActivity passed to the callback.
                            ViewUtils.showSettingDialog((Activity) context, tipNeverAskAgain);
                        }
                        if (delegate != null) {
                            delegate.doExecuteFailAsNeverAskAgain(currActivity, requestCode);
                        }
                    }
                })
                .permissions(permissions)
                .request();
    }

    /**
     * Fragment counterpart of requestWithActivity, only valid on a builder made by with(Fragment).
     */
    public void requestWithFragement() {

        Permission.with((Fragment) context)
                .setDelegate(new Permission.Delegate() {
                    @Override
                    public void doExecuteSuccess(Object currActivity, int requestCode) {
                        if (delegate != null) {
                            delegate.doExecuteSuccess(currActivity, requestCode);
                        }
                    }

                    @Override
                    public void doExecuteFail(Object currActivity, int requestCode) {
                        if (isNeedToast) {
                            ToastShow.INSTANCE.showMsg( tipFail);
                        }
                        if (delegate != null) {
                            delegate.doExecuteFail(currActivity, requestCode);
                        }
                    }

                    @Override
                    public void doExecuteFailAsNeverAskAgain(Object currActivity, int requestCode) {
                        if (isNeedToast) {
                            // A Fragment cannot host the dialog, so the dialog uses the Fragment's
                            // host Activity instead.
                            ViewUtils.showSettingDialog(((Fragment) context).getActivity(), tipNeverAskAgain);
                        }
                        if (delegate != null) {
                            delegate.doExecuteFailAsNeverAskAgain(currActivity, requestCode);
                        }
                    }
                })
                .permissions(permissions)
                .request();
    }
}
