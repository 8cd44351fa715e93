/*
 * Wraps one ProgressDialog in a static field, so all instances share it, and starting or stopping
 * from any instance affects the same dialog. A dialog has two modes. A horizontal bar gets its max
 * fixed on the first updateProgress. A message dialog shows a "Load.<count>" text. Both update
 * methods create a dialog in their own mode when none exists.
 */
package org.britevel.android.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.galbedex.tower.basekit.ui.dialog.DialogBgWithColor;

import org.britevel.android.R;

public class ShowValueProgressDialog {

    /**
     * Static, so a startProgress or stopProgress on any instance replaces or closes the dialog
     * another instance opened.
     */
    private static ProgressDialog progressDialog;
    private final String LOG_TAG = ShowValueProgressDialog.class.getSimpleName();
    /**
     * Kept per instance so a dialog created later still picks up the title.
     */
    private String progressDialogTitle;

    public ShowValueProgressDialog setTitle(String title) {
        progressDialogTitle = title;
        if (progressDialog != null) progressDialog.setTitle(title == null ? "" : title);
        return this;
    }

    public void startProgress(Activity activity) {
        startProgress(activity, true);
    }

    public void startProgress(Activity activity, boolean horizontal) {
        if (activity == null) {
            Log.e(LOG_TAG, "The dialog activity must not be null!");
            return;
        }
        // Closes any current dialog first, so at most one is open.
        stopProgress();
        // Activities implementing DialogBgWithColor get the default theme; all others use
        // ProgressDialogStyle.
        if (activity instanceof DialogBgWithColor) {
            progressDialog = new ProgressDialog(activity);
        } else {
            progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
        }
        progressDialog.setTitle(progressDialogTitle == null ? "" : progressDialogTitle);
        // horizontal true gives a horizontal bar that stays indeterminate until the first updateProgress.
        // horizontal false gives a message that updateProgressIndeterminate rewrites.
        if (horizontal) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样式
            progressDialog.setIndeterminate(true);
        } else {
            progressDialog.setMessage("Load.1");
        }
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.show();
    }

    /**
     * 更新进度
     */
    public void updateProgress(Activity activity, int progress, int max) {
        // With no dialog open, a horizontal one is created; a null activity leaves it null, which
        // the next check catches.
        if (progressDialog == null) startProgress(activity);
        if (progressDialog == null) {
            Log.e(LOG_TAG, "progressDialog must not be null!");
            return;
        }
        // max is applied only on the first update while the bar is still indeterminate. For
        // example, (10, 200) and then (20, 300) leaves max at 200 with progress 20.
        if (progressDialog.isIndeterminate()) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(max);
        }
        progressDialog.setProgress(progress);
    }

    public void updateProgressIndeterminate(Activity activity, int loadCount) {
        // Creates a message-mode dialog if none is open; an existing horizontal one is reused as
        // it is.
        if (progressDialog == null) startProgress(activity, false);
        if (progressDialog == null) {
            Log.e(LOG_TAG, "progressDialog must not be null!");
            return;
        }
        // For example, loadCount 3 shows "Load.3".
        progressDialog.setMessage("Load." + loadCount);
    }

    /**
     * 取消进度条
     */
    public void stopProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
