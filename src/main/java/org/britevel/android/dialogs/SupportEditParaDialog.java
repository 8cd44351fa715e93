/*
 * Edits one parameter in an AlertDialog, either as free text with optional unit, range check and
 * decimal limiting, or as a pick from a spinner. The dialog tag chooses the mode:
 * DialogStyle_Spinner means spinner mode, and any other tag means text mode. The factories show
 * the fragment through a Fragment's child manager or a SuperUI's support manager. The write button
 * reports the trimmed text, or the selected entry with its index. setRangeValue, called before the
 * write button is pressed, turns on range checking for text mode.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.britevel.android.R;
import org.britevel.android.activities.helpers.SuperUI;
import org.britevel.android.utils.EditTextUtil;

import timber.log.Timber;

/**
 * This class is used to implement the spinner dropdown list dialog and edittext input dialog.
 */
public class SupportEditParaDialog extends BaseDialogFragment implements TextWatcher {

    /**
     * Doubles as the default tag for text mode and as the fragment manager tag for every text-mode
     * dialog.
     */
    public static final String DialogStyle_Input = "DialogStyle_Input";
    public static final String DialogStyle_Spinner = "DialogStyle_Spinner";

    private EditText mEditText;
    private Spinner mSpinner;

    private String mValue;
    private String mUnit;
    private int mPosition;
    private String[] mEntries;
    private boolean isClassNumber;
    private boolean isDialogWarn;


    public SupportEditParaDialog(String dialogTag, String title, String value, String unit, int position, String[] entries, boolean classNumber, boolean dialogWarn, DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mTitle = title;
        this.mValue = value;
        this.mUnit = unit;
        this.mPosition = position;
        this.mEntries = entries;
        this.isClassNumber = classNumber;
        this.isDialogWarn = dialogWarn;
        this.mListener = listener;
    }

    /**
     * Use this method to instantiate the dialog. It can be input the integer, the double, the string. The data returned by  the onDialogYes method.
     */
    public static SupportEditParaDialog newInstanceAndShowInput(Object obj, String title, String value, String unit, boolean isClassNumber, boolean isDialogWarn, DialogFragmentListener listener) {
        // Uses DialogStyle_Input as the tag that the listener sees.
        return newInstanceAndShowInput(obj, DialogStyle_Input, title, value, unit, isClassNumber, isDialogWarn, listener);
    }

    /**
     * An input dialog whose result comes back under the caller's tag.
     */
    public static SupportEditParaDialog newInstanceAndShowInput(Object obj, String tag, String title, String value, String unit, boolean isClassNumber, boolean isDialogWarn, DialogFragmentListener listener) {
        // Text mode has no entries, and its position is 0.
        SupportEditParaDialog dialogInstance = new SupportEditParaDialog(tag, title, value, unit, 0, null, isClassNumber, isDialogWarn, listener);
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            // The fragment manager tag is always DialogStyle_Input, even when the caller passed a
            // different reporting tag.
            dialogInstance.show(fragment.getChildFragmentManager(), SupportEditParaDialog.DialogStyle_Input);
        } else if (obj instanceof SuperUI) {
            SuperUI superUI = (SuperUI) obj;
            dialogInstance.show(superUI.getSupportFragmentManager(), SupportEditParaDialog.DialogStyle_Input);
        } else {
            // For any other parent type, the dialog is built but never shown. The failure is
            // logged and toasted, and null is returned.
            Timber.tag("ShowEditPara").e("Parent Context must implement" + Fragment.class.getName());
            ToastShow.INSTANCE.showLongMsg("Parent Context must implement" + Fragment.class.getName());
            return null;
        }
        return dialogInstance;
    }

    /**
     * Use this method to instantiate the dialog. Display the list data, called method is different with the newInstanceAndShowInput.
     */
    public static SupportEditParaDialog newInstanceAndShowSpinner(Object obj, String title, int itemPos, String[] paraString, boolean isDialogWarn, DialogFragmentListener listener) {
        // Spinner mode always reports under DialogStyle_Spinner and never uses number input.
        SupportEditParaDialog dialogInstance = new SupportEditParaDialog(DialogStyle_Spinner, title, null, null, itemPos, paraString, false, isDialogWarn, listener);
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            dialogInstance.show(fragment.getChildFragmentManager(), SupportEditParaDialog.DialogStyle_Spinner);
        } else if (obj instanceof SuperUI) {
            SuperUI superUI = (SuperUI) obj;
            dialogInstance.show(superUI.getSupportFragmentManager(), SupportEditParaDialog.DialogStyle_Spinner);
        } else {
            Timber.tag("## ShowSpinner").e("Parent Context must implement" + Fragment.class.getName());
            ToastShow.INSTANCE.showLongMsg("Parent Context must implement" + Fragment.class.getName());
            return null;
        }
        return dialogInstance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(generateContentView(savedInstanceState))
                .setPositiveButton(R.string.setup_vehicle_dialog_para_write_para, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, the write button just closes the dialog.
                        if (mListener == null) {
                            return;
                        } else if (!DialogStyle_Spinner.equals(mDialogTag)) {
                            String text = mEditText.getText().toString().trim();
                            // A refused entry only shows a toast and skips the listener. Because
                            // this is a plain AlertDialog button, the dialog still closes
                            // afterwards.
                            if (!isInRange(text)) return;
                            mListener.onDialogYes(mDialogTag, text, -1);
                        } else {
                            // The listener receives the selected entry text together with its
                            // index.
                            mListener.onDialogYes(mDialogTag, mEntries[mSpinner.getSelectedItemPosition()], mSpinner.getSelectedItemPosition());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDialogNo(mDialogTag, false);
                        }
                    }
                }).create();
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_para_content, null);
        if (contentView == null) {
            return null;
        }

        // Initialize the edit text.
        mEditText = (EditText) contentView.findViewById(R.id.dialog_edit_para_et);
        // Initialize the spinner
        mSpinner = (Spinner) contentView.findViewById(R.id.dialog_edit_para_spinner);

        // The watcher is attached in both modes, although only text mode uses the field.
        mEditText.addTextChangedListener(this);
        if (!TextUtils.isEmpty(mUnit)) {
            TextView unitTv = (TextView) contentView.findViewById(R.id.dialog_edit_para_unit_tv);
            unitTv.setText(mUnit);
            unitTv.setVisibility(View.VISIBLE);
        }
        // The else-if condition is always true when the first test fails, so any tag other than
        // DialogStyle_Spinner gets the text field.
        if (!DialogStyle_Spinner.equals(mDialogTag)) {
            mEditText.setText(mValue);
            mEditText.setVisibility(View.VISIBLE);
        } else if (DialogStyle_Spinner.equals(mDialogTag)) {
            if (mEntries != null) {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_drop_down_right_item, mEntries);
                mSpinner.setAdapter(spinnerAdapter);
                // A position past the end falls back to the first entry. For example, with 3
                // entries and itemPos 5, entry 0 is selected.
                if (mPosition >= mEntries.length) {
                    mPosition = 0;
                }
                mSpinner.setSelection(mPosition, true);
            }
            mSpinner.setVisibility(View.VISIBLE);
        }
        TextView dialogWarnTv = (TextView) contentView.findViewById(R.id.dialog_edit_para_warn_tv);
        if (isDialogWarn) {
            dialogWarnTv.setVisibility(View.VISIBLE);
        } else {
            dialogWarnTv.setVisibility(View.GONE);
        }
        // This restricts the keyboard to digits. Without it, the input type comes from the layout.
        if (isClassNumber) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return contentView;
    }

    /**
     * Both stay null until setRangeValue runs, and they are always set together, so a non-null
     * minimum implies a non-null maximum.
     */
    private Double mMinValue, mMaxValue;

    /**
     * With a range set, an empty, unreadable or out-of-range entry is refused with a toast.
     */
    public void setRangeValue(double min, double max) {
        mMinValue = min;
        mMaxValue = max;
    }

    private boolean isInRange(String text) {
        // Without a range, any text is accepted, including empty or non-numeric text.
        if (mMinValue == null) return true;
        double value;
        try {
            // Empty or non-numeric text throws here and is reported with the empty-parameter
            // message.
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            ToastShow.INSTANCE.showLongMsg(R.string.setup_vehicle_para_empty);
            return false;
        }
        // The bounds are inclusive. With a range of 0 to 100, the entries 100 and 0 pass, while
        // 100.5 and -1 are refused and the bounds appear in the toast.
        if (value < mMinValue || value > mMaxValue) {
            ToastShow.INSTANCE.showLongMsg(getString(R.string.setup_vehicle_para_out_of_range, String.valueOf(mMinValue), String.valueOf(mMaxValue)));
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change to the field and passes it to EditTextUtil.keepDecimals with the
        // arguments 6 and 4.
        EditTextUtil.keepDecimals(mEditText, 6, 4);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
