/*
 * Shows a confirmation dialog built on BaseDialogFragment. The factories fill its fields,
 * optionally mark it transparent, and show it under the dialog tag. onCreateDialog fills in
 * default labels, inflates the message view and wires the yes button to onDialogYes. When
 * showCancelButton is set, it also wires a no button to onDialogNo. Each button reports the dialog
 * tag, so one listener can tell several dialogs apart.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.britevel.android.R;

/**
 * Confirmation dialog: a title, an optional message, a yes button and, when showCancelButton is
 * set, a no button. Yes reports onDialogYes, no reports onDialogNo(tag, false).
 */
public class SupportYesNoDialog extends BaseDialogFragment {

    protected TextView messageView;
    private boolean transparent;

    /**
     * A null title, message or yes label becomes empty, but noLabel stays as given. onCreateDialog
     * later replaces an empty or null label with the system text.
     */
    protected SupportYesNoDialog(String dialogTag, String title, String message, String yesLabel, String noLabel,
                                 boolean showCancelButton, boolean dismissDialogWithoutClicking, DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mTitle = (title == null) ? "" : title;
        this.mMessage = (message == null) ? "" : message;
        this.mYesLabel = (yesLabel == null) ? "" : yesLabel;
        this.mNoLabel = noLabel;
        this.showCancelButton = showCancelButton;
        this.dismissDialogWithoutClicking = dismissDialogWithoutClicking;
        this.mListener = listener;
    }

    public static SupportYesNoDialog newInstanceAndShow(FragmentActivity activity, String dialogTag, String title, String message, DialogFragmentListener listener) {
        // The plain factory always shows the no button and passes true for
        // dismissDialogWithoutClicking.
        final SupportYesNoDialog dialog = new SupportYesNoDialog(dialogTag, title, message, null, null, true, true, listener);
        dialog.show(activity.getSupportFragmentManager(), dialogTag);
        return dialog;
    }

    /**
     * Same dialog on a transparent window background, shown through the given manager.
     */
    public static SupportYesNoDialog newInstanceAndShowTransparent(FragmentManager fragmentManager, String dialogTag, String title, String message,
                                                                   boolean showCancelButton, boolean dismissDialogWithoutClicking, DialogFragmentListener listener) {
        final SupportYesNoDialog dialog = new SupportYesNoDialog(dialogTag, title, message, null, null, showCancelButton, dismissDialogWithoutClicking, listener);
        // The flag is set before show(), so getBackgroundDrawableResource already returns the
        // transparent color when the dialog is built.
        dialog.transparent = true;
        dialog.show(fragmentManager, dialogTag);
        return dialog;
    }

    @Override
    protected int getBackgroundDrawableResource() {
        // When not transparent, the base class chooses the background.
        return transparent ? R.color.dialog_bg_transparent : super.getBackgroundDrawableResource();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The labels are resolved here, not in the constructor, because getString needs the
        // fragment to be attached.
        if (TextUtils.isEmpty(mYesLabel)) mYesLabel = getString(android.R.string.yes);
        if (TextUtils.isEmpty(mNoLabel)) mNoLabel = getString(android.R.string.no);

        // Inflated with no parent, since AlertDialog takes the view through setView.
        final View contentView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no_content, null);
        messageView = contentView.findViewById(R.id.dialog_yes_no_message);
        messageView.setText(mMessage);
        // With an empty message the message view is removed from the layout.
        messageView.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(mTitle)
                .setView(contentView)
                .setPositiveButton(mYesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the positive button, which is DialogInterface.BUTTON_POSITIVE, that
                        // is -1. It is passed on with no data object.
                        if (mListener != null) mListener.onDialogYes(mDialogTag, null, which);
                    }
                });
        // Without this flag the dialog has only the yes button.
        if (showCancelButton) {
            builder.setNegativeButton(mNoLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onDialogNo always receives false here.
                    if (mListener != null) mListener.onDialogNo(mDialogTag, false);
                }
            });
        }
        // AlertDialog buttons dismiss the dialog after their listeners run.
        return builder.create();
    }
}
