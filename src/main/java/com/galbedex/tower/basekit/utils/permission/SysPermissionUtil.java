/*
 * Runs the camera and storage permission flow for photo taking and QR scanning.
 * requestTakePhotosAudioPermissionDialog checks the camera, write-storage and read-storage
 * permissions. If all are held it goes straight to the request path; otherwise it first shows a
 * TipDialog explaining the need and requests only after the user confirms. The request path builds
 * a PermissionBuilder with string resources for the failure and settings tips and passes the
 * caller's delegate through.
 */
package com.galbedex.tower.basekit.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galbedex.tower.basekit.R;
import com.galbedex.tower.basekit.ui.dialog.TipDialog;
import com.galbedex.tower.basekit.utils.AppUtils;

public class SysPermissionUtil {

    private static String getAppName(Context context) {
        return AppUtils.INSTANCE.getAppName(context);
    }

    /**
     * 是否已授权
     */
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission checks this app's own grant when it is not serving another
        // process's call.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取拍照所需的权限弹窗
     *
     * @param activity
     * @param delegate
     */
    public static void requestTakePhotosAudioPermissionDialog(final Activity activity,
                                                              final Permission.Delegate delegate) {
        // Even with every permission held, the request still runs, so the delegate gets its
        // outcome callback through Permission.
        if (hasPermission(activity, Manifest.permission.CAMERA) && hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestTakePhotosAudioPermission(activity, delegate);
        } else {
            String permissionTip = getAppName(activity) + "需要如下权限用于拍照/二维码扫描功能\n\n• 相机";

            TipDialog permissionTipDialog = new TipDialog(activity);
            permissionTipDialog.setTitleContentLeft(permissionTip);
            permissionTipDialog.setDelegate(new TipDialog.Delegate() {
                @Override
                public void onCancelClick() {
                    // On cancel, failure is reported with request code 0 and no system prompt
                    // appears; the delegate is called without a null check here.
                    delegate.doExecuteFail(activity, 0);
                }

                @Override
                public void onYesClick(String input) {
                    requestTakePhotosAudioPermission(activity, delegate);
                }
            });
            permissionTipDialog.show();
        }
    }

    /**
     * 调起拍照所需的权限弹窗
     *
     * @param activity
     * @param delegate
     */
    private static void requestTakePhotosAudioPermission(final Activity activity,
                                                         final Permission.Delegate delegate) {
        // Uses the Activity request path because the owner here is always an Activity.
        PermissionBuilder.with(activity)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .setTipFail(activity.getString(R.string.global_permission_camera_define))
                .setTipNeverAskAgain(activity.getString(R.string.global_permission_set_camera_title))
                .setDelegate(delegate)
                .requestWithActivity();
    }
}
