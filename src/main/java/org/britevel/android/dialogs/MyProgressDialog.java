/*
 * Keeps at most one loading dialog in a static field. Showing a new dialog first dismisses the
 * stored one.
 */
package org.britevel.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared loading dialog: showing a new one closes the last.
 */
public class MyProgressDialog {

    private static ProgressDialog dialog;

    public static void showLoadDialog(Context context, boolean cancelable) {
        showLoadDialog(context, cancelable, null);
    }

    public static void showLoadDialog(Context context, boolean cancelable, String message) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        if (message != null) dialog.setMessage(message);
        dialog.show();
    }

    public static void dismissDialog() {
        // The field is cleared before dismissing, so none is kept even if dismiss throws.
        ProgressDialog last = dialog;
        dialog = null;
        if (last == null) return;
        try {
            // Exceptions from dismiss are printed, not thrown to the caller.
            if (last.isShowing()) last.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
