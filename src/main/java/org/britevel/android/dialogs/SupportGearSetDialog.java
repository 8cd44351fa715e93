/*
 * Shows a three-position ThirdSwitchSeekBar in a dialog for choosing a gear setting. The bar
 * starts at the value given to the factory. Each touch on the top, middle or end position reports
 * 0, 1 or 2 as the index, with null data, and the dialog stays open. Cancel is the only button,
 * and it reports onDialogNo.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.britevel.android.R;
import org.britevel.android.activities.helpers.SuperUI;
import org.britevel.android.view.ThirdSwitchSeekBar;

public class SupportGearSetDialog extends BaseDialogFragment {

    public static final String Dialog_Gear_Set_Tag = "Dialog_Gear_Set_Tag";

    private ThirdSwitchSeekBar mSwitchView;
    /**
     * Passed to the switch view's setValue when the content view is built.
     */
    private int mGearValue;

    private SupportGearSetDialog(String dialogTag, int gearValue, DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mGearValue = gearValue;
        this.mListener = listener;
        // Sets the base class flag dismissDialogWithoutClicking to false.
        this.dismissDialogWithoutClicking = false;
    }


    public static SupportGearSetDialog newInstanceAndShow(SuperUI parent, int gearValue, DialogFragmentListener listener) {
        SupportGearSetDialog dialogInstance = new SupportGearSetDialog(Dialog_Gear_Set_Tag, gearValue, listener);
        dialogInstance.show(parent.getSupportFragmentManager(), Dialog_Gear_Set_Tag);
        return dialogInstance;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no positive button, because choices are reported directly from the seek bar.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.setup_gear_set_title_simple).setView(generateContentView(savedInstanceState));
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDialogNo(mDialogTag, false);
                }
            }
        });
        return dialog.create();
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gear_set_content, null);
        if (contentView == null) {
            return null;
        }

        mSwitchView = (ThirdSwitchSeekBar) contentView.findViewById(R.id.third_switch_seekBar);
        // Shows the current gear before any touch.
        mSwitchView.setValue(mGearValue);

        // None of these handlers dismiss the dialog, so several positions can be reported in turn.
        // Top maps to 0, middle to 1 and end to 2.
        mSwitchView.setSeekTouchListener(new ThirdSwitchSeekBar.SeekTouchListener() {
            @Override
            public void touchTop(SeekBar view) {
                if (mListener != null) {
                    mListener.onDialogYes(mDialogTag, null, 0);
                }
            }

            @Override
            public void touchMiddle(SeekBar view) {
                if (mListener != null) {
                    mListener.onDialogYes(mDialogTag, null, 1);
                }
            }

            @Override
            public void touchEnd(SeekBar view) {
                if (mListener != null) {
                    mListener.onDialogYes(mDialogTag, null, 2);
                }
            }
        });
        return contentView;
    }

}
