/*
 * Shows a single text field in an AlertDialog for file names, passwords, voice-report text or free
 * input, and hands the trimmed text to the listener. The dialog tag picks the layout, the
 * background and the extra behaviour. Password entry can also be confirmed from the keyboard and
 * leaves the dialog open. TTS entry loads and saves its text and language through BriteVelPrefs.
 * In onStart the OK button's handler is replaced, so validation in onDialogOk runs before anything
 * closes. The dialog is dismissed only when the text is accepted and dismissal is requested.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.raltatix.android.client.utils.FileUtils;
import com.galbedex.tower.basekit.utils.common.LibKit;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.britevel.android.R;
import org.britevel.android.utils.prefs.BriteVelPrefs;

/**
 * This class is used to implement the text input dialogs, like file names, passwords and TTS text.
 */
public class SupportEditInputDialog extends BaseDialogFragment {

    public static final String RENAME_SESSION_TAG = "Rename tlog session";

    public static final String MISSION_FILENAME_DIALOG_TAG = "Mission filename";
    public static final String KML_FILENAME_DIALOG_TAG = "kml filename";
    public static final String PARAMETERS_FILENAME_DIALOG_TAG = "Parameters filename";

    public static final String INPUT_PASSWORD_DIALOG_TAG = "Input_Password";

    public static final String INPUT_TTS_DIALOG_TAG = "Input_tts_dialog_tag";


    private EditText mEditText;
    private String defaultValue;
    private String defaultHint;
    private String[] fileList;

    private SupportEditInputDialog(String dialogTag, String title, String value, String hint, String[] fileList, DialogFragmentListener listener) {
        this.mDialogTag = dialogTag;
        this.mTitle = (title == null) ? "" : title;
        this.defaultValue = (value == null) ? "" : value;
        this.defaultHint = (hint == null) ? "" : hint;
        this.fileList = fileList;
        this.mListener = listener;
    }


    @Override
    protected int getBackgroundDrawableResource() {
        // Only the TTS and rename-session tags get R.color.secondary_text_color; every other tag
        // uses the base class resource.
        return (INPUT_TTS_DIALOG_TAG.equals(mDialogTag) || RENAME_SESSION_TAG.equals(mDialogTag)) ? R.color.secondary_text_color : super.getBackgroundDrawableResource();
    }

    //input password dialog
    public static SupportEditInputDialog newInstancePassWord(FragmentActivity activity, String dialogTag, String saveFileName, DialogFragmentListener listener) {
        if (dialogTag == null) {
            throw new IllegalArgumentException("The dialog tag must not be null!");
        }
        // Unlike the other factories, this one does not show the dialog, so the caller must call
        // show. The saveFileName argument becomes the title, and there is no default text or hint.
        return new SupportEditInputDialog(dialogTag, saveFileName, "", "", null, listener);
    }

    //input file name dialog, the file list is used to reject names that already exist
    public static SupportEditInputDialog newInstanceFileNameAndShow(FragmentActivity activity, String dialogTag, String value, String[] fileList, DialogFragmentListener listener) {
        String title = activity.getString(R.string.label_enter_filename);
        String hint = activity.getString(R.string.label_enter_filename_hint);
        SupportEditInputDialog dialogFragment = new SupportEditInputDialog(dialogTag, title, value, hint, fileList, listener);
        // The same tag is used both as the fragment manager tag and as the tag reported to the
        // listener.
        dialogFragment.show(activity.getSupportFragmentManager(), dialogTag);
        return dialogFragment;
    }

    //input dialog, the data returned from  the onDialogYes method
    public static SupportEditInputDialog newInstanceAndShow(FragmentActivity activity, String dialogTag, String title, String value, String hint, DialogFragmentListener listener) {
        SupportEditInputDialog dialogFragment = new SupportEditInputDialog(dialogTag, title, value, hint, null, listener);
        dialogFragment.show(activity.getSupportFragmentManager(), dialogTag);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(generateContentView(savedInstanceState))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDialogNo(mDialogTag, false);
                        }
                    }
                }).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This handler replaces the button's own listener. AlertDialog would otherwise close the
        // dialog on every OK click, even when validation refuses the input.
        final View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The password dialog stays open after confirming
                CharSequence charSequence = mEditText.getText();
                charSequence = (charSequence != null) ? charSequence.toString().trim() : "";
                // Dismissal is requested for every tag except the password tag. For example, a
                // refused or accepted password leaves the dialog showing.
                onDialogOk(charSequence, !INPUT_PASSWORD_DIALOG_TAG.equals(mDialogTag));
            }
        };

        // Setting the listener here, and not in onCreateDialog, is needed because AlertDialog
        // buttons exist only once the dialog has been shown.
        AlertDialog mAlertDialog = (AlertDialog) getDialog();
        final Button positiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(positiveListener);
    }

    protected int getContentViewId() {
        // The password tag and the TTS tag each get their own layout; every other tag shares
        // dialog_edit_input_content. Each layout must contain dialog_edit_text_content.
        return INPUT_PASSWORD_DIALOG_TAG.equals(mDialogTag) ? R.layout.dialog_edit_input_password_content :
                (INPUT_TTS_DIALOG_TAG.equals(mDialogTag) ? R.layout.dialog_edit_input_tts_content : R.layout.dialog_edit_input_content);
    }

    protected View generateContentView(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(getContentViewId(), null);
        if (contentView == null) {
            return null;
        }

        // Initialize the edit text.
        mEditText = (EditText) contentView.findViewById(R.id.dialog_edit_text_content);

        if (!TextUtils.isEmpty(defaultHint)) {
            mEditText.setHint(defaultHint);
        }
        // An empty default leaves the field blank so that the hint shows.
        if (!TextUtils.isEmpty(defaultValue)) {
            mEditText.setText(defaultValue);
        }
        //if the dialog is password
        if (INPUT_PASSWORD_DIALOG_TAG.equals(mDialogTag)) {
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // DONE sends the untrimmed editor text and never dismisses. Returning false
                    // leaves the keyboard's own DONE handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onDialogOk(mEditText != null ? mEditText.getText() : "", false);
                    }
                    return false;
                }
            });
        }
        if (INPUT_TTS_DIALOG_TAG.equals(mDialogTag)) {
            // The stored voice-report text overwrites any default value set just above.
            String ttsString = BriteVelPrefs.getInstance(LibKit.INSTANCE.getContext()).getVoiceReportText();
            mEditText.setText(ttsString);

            initTTSView(contentView);
        }
        return contentView;
    }

    private void onDialogOk(CharSequence charSequence, boolean isDismiss) {
        // If there is a hint, the hint is the toast text. Otherwise a generic empty-content
        // message is shown, and nothing reaches the listener.
        if (TextUtils.isEmpty(charSequence)) {
            if (TextUtils.isEmpty(defaultHint)) {
                ToastShow.INSTANCE.showLongMsg(getString(R.string.message_tip_content_is_empty));
            } else {
                ToastShow.INSTANCE.showLongMsg(defaultHint);
            }
            return;
        }

        if (fileList != null) {
            //Filter the file name whether has the same name of the current filename
            for (String name : fileList) {
                // Each listed name is compared after its extension is removed. Entering the
                // dialog's own default value is still allowed. For example, with files a.txt and
                // b.txt and default a, entering a passes and entering b is refused.
                if (charSequence.equals(FileUtils.getFilenameWithoutExtension(name)) && !charSequence.equals(defaultValue)) {
                    ToastShow.INSTANCE.showLongMsg(R.string.label_enter_filename_repeat);
                    return;
                }
            }
        }

        // The TTS text is saved before the listener runs, so it persists even if the listener is
        // null.
        if (INPUT_TTS_DIALOG_TAG.equals(mDialogTag)) {
            BriteVelPrefs.getInstance(LibKit.INSTANCE.getContext()).setVoiceReportText(charSequence.toString());
        }

        if (mListener != null) {
            // The value -1 fills the index argument, because there is no list position in a text
            // dialog.
            mListener.onDialogYes(mDialogTag, charSequence.toString(), -1);
        }
        // Only a successful pass reaches this point. Every refusal above returns early and keeps
        // the dialog open.
        if (isDismiss) dismiss();
    }

    private void initTTSView(View view) {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.tts_preferred_engine_rg);
        RadioButton chineseRb = (RadioButton) view.findViewById(R.id.tts_preferred_engine_lang_chinese_rb);
        RadioButton englishRb = (RadioButton) view.findViewById(R.id.tts_preferred_engine_lang_english_rb);

        // True means Chinese. The two buttons are set by hand so that exactly one starts checked.
        boolean ttsLang = BriteVelPrefs.getInstance(LibKit.INSTANCE.getContext()).getVoiceReportLang();

        if (ttsLang) {
            chineseRb.setChecked(true);
            englishRb.setChecked(false);
        } else {
            chineseRb.setChecked(false);
            englishRb.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is saved the moment it changes, whether or not OK is pressed later.
                // Other ids are ignored.
                switch (checkedId) {
                    case R.id.tts_preferred_engine_lang_chinese_rb:
                        BriteVelPrefs.getInstance(LibKit.INSTANCE.getContext()).setVoiceReportLang(true);
                        break;
                    case R.id.tts_preferred_engine_lang_english_rb:
                        BriteVelPrefs.getInstance(LibKit.INSTANCE.getContext()).setVoiceReportLang(false);
                        break;
                }
            }
        });
    }
}
