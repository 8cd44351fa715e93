/*
 * Shows a settings dialog with two checkboxes that turn the sight view and the support-line view
 * on or off. generateContentView inflates the layout and sets each box from BriteVelPrefs. It then
 * attaches change listeners that report the new state to the DialogFragmentListener and save it
 * back to the prefs. The close button only dismisses, so each toggle takes effect as soon as it is
 * made and there is no confirm step.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.britevel.android.R;
import org.britevel.android.utils.prefs.BriteVelPrefs;

public class FPVAuxiliarySetDialog extends BaseDialogFragment {

    /**
     * Serves as the fragment-manager tag and as the tag handed back to the listener, so a shared
     * listener can tell which dialog called it.
     */
    public static final String Dialog_Fpv_Auxiliary_Set_Tag = "Dialog_Fpv_Auxiliary_Set_Tag";

    private BriteVelPrefs mAppPrefs;

    private FPVAuxiliarySetDialog(String dialogTag, DialogFragmentListener listener) {
        mDialogTag = dialogTag;
        mListener = listener;
    }

    /**
     * Initialize a new FPVAuxiliarySetDialog instance, and show it.
     *
     * @param activity The parent activity.
     * @param listener Dialog fragment listener.
     */
    public static FPVAuxiliarySetDialog newInstanceAndShow(FragmentActivity activity,
                                                          DialogFragmentListener listener) {
        FPVAuxiliarySetDialog fragment = new FPVAuxiliarySetDialog(Dialog_Fpv_Auxiliary_Set_Tag, listener);
        fragment.show(activity.getSupportFragmentManager(), Dialog_Fpv_Auxiliary_Set_Tag);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(generateContentView(savedInstanceState))
                .create();
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_camear_auxiliary_set,null);
        if(rootView == null){
            return null;
        }

        // The prefs are fetched here rather than in the constructor because getContext() is only
        // usable once the fragment is attached.
        mAppPrefs = BriteVelPrefs.getInstance(getContext());

        // Retrieve the dialog ui items.
        CheckBox checkBoxSight = rootView.findViewById(R.id.checkbox_show_sight_view);
        CheckBox checkboxSupport = rootView.findViewById(R.id.checkbox_show_support_line_view);
        // Both boxes get their saved state before any listener is attached, so these setChecked
        // calls trigger no callback and don't write the prefs again.
        checkBoxSight.setChecked(mAppPrefs.getShowSightViewState());
        checkboxSupport.setChecked(mAppPrefs.getShowSupportLineViewState());

        // The Object argument is the new checked boolean and the int tells the boxes apart: 0 for
        // the sight view, 1 for the support line. For example, unchecking the support-line box
        // sends (this, tag, false, 1) and then stores false.
        checkBoxSight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mListener != null) {
                    mListener.onDialogYes(FPVAuxiliarySetDialog.this, mDialogTag, checked, 0);
                }
                if (mAppPrefs != null) {
                    mAppPrefs.setShowSightViewState(checked);
                }
            }
        });

        checkboxSupport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mListener != null) {
                    mListener.onDialogYes(FPVAuxiliarySetDialog.this, mDialogTag, checked, 1);
                }
                if (mAppPrefs != null) {
                    mAppPrefs.setShowSupportLineViewState(checked);
                }
            }
        });


        // Closing only dismisses; every change has already been reported and saved by the
        // listeners above.
        rootView.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
