/*
 * Base DialogFragment that holds a tag, text fields and a listener for the app's dialogs. onStart
 * sets the window to no dimming with a background from getBackgroundDrawableResource. It lets
 * dismissDialogWithoutClicking govern both tapping outside and the back key, and sends cancel and
 * dismiss to the listener as onDialogNo. The fragment closes itself on pause and on stop. show()
 * skips a second show and adds the fragment in a transaction that tolerates saved state.
 * Subclasses set mDialogTag and mListener and override the protected hooks.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbedex.tower.basekit.ui.dialog.DialogBgWithColor;

import java.lang.reflect.Field;

import org.britevel.android.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * True lets an outside tap and the back key close the dialog; false blocks both.
     */
    protected boolean dismissDialogWithoutClicking = true;
    /**
     * Passed back in every listener callback so one listener can tell dialogs apart.
     */
    protected String mDialogTag = BaseDialogFragment.class.getSimpleName();
    protected String mTitle = "";
    protected String mMessage = "";
    protected String mYesLabel = "";
    protected String mNoLabel;
    protected boolean showCancelButton;
    protected DialogFragmentListener mListener;

    public void setListener(DialogFragmentListener mListener) {
        this.mListener = mListener;
    }

    /** When true, the AlertDialog's positive button calls onAlertDialogYes and does not close it by itself. */
    protected boolean enableAlertDialogValueDetection() {
        return false;
    }

    public void onAlertDialogYes() {
    }

    /**
     * Activities implementing DialogBgWithColor get a solid colour; all others get a transparent
     * background. Subclasses may override this.
     */
    protected int getBackgroundDrawableResource() {
        if (getActivity() instanceof DialogBgWithColor)
            return R.color.secondary_text_color;
        return R.color.dialog_bg_transparent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These lifecycle overrides only call DialogFragment; subclasses such as SlideToUnlockDialog
     * replace onCreateView to supply a layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dim flag is set but the amount is 0, so the content behind the dialog is not
        // darkened.
        params.dimAmount = 0;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(getBackgroundDrawableResource());
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(dismissDialogWithoutClicking);
            // A cancel also leads to onDismiss, so on cancel the listener gets onDialogNo twice:
            // first with isDismiss false, then with true.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mListener != null)
                        mListener.onDialogNo(mDialogTag, false);
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so when dismissDialogWithoutClicking
                    // is false, back does nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return !dismissDialogWithoutClicking;
                    return false;
                }
            });
            // Runs in onStart after super.onStart has shown the dialog, when the AlertDialog's
            // buttons exist.
            if (enableAlertDialogValueDetection() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(v -> onAlertDialogYes());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not survive the host being paused.
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the state-loss variant because the state may already be saved by the time onStop
        // runs.
        dismissAllowingStateLoss();
    }

    public boolean isShown() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returns early if the dialog is already on screen, so repeated calls add no second copy.
        if (isShown()) return;
        // Clears the dismissal flags of a DialogFragment instance through reflection
        try {
            Class<?> DialogFragmentClass = Class.forName("androidx.fragment.app.DialogFragment");
            java.lang.reflect.Field mDismissed = DialogFragmentClass.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            java.lang.reflect.Field mShownByMe = DialogFragmentClass.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows state loss so showing after the activity has saved its state does not throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener hears of every dismissal, whether by button, cancel or lifecycle, before
        // the fragment tears down.
        if (mListener != null) mListener.onDialogNo(mDialogTag, true);
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void removeDialogFragment(FragmentManager mFragmentManager) {
        // Only an added fragment is removed. A commit that throws, such as after state is saved,
        // is logged and ignored.
        if (isAdded()) {
            try {
                mFragmentManager.beginTransaction().remove(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(mDialogTag, "remove Dialog:" + e.getMessage());
            }
        }
    }

    /**
     * Only the three-argument onDialogYes is abstract. The other two methods have defaults, so
     * callers may override just what they need.
     */
    public interface DialogFragmentListener {
        void onDialogYes(String mDialogTag, Object object, int requestCode);

        /**
         * The form that also names the dialog; it forwards to the 3-argument form.
         */
        default void onDialogYes(BaseDialogFragment dialog, String mDialogTag, Object object, int requestCode) {
            onDialogYes(mDialogTag, object, requestCode);
        }

        default void onDialogNo(String mDialogTag, boolean isDismiss) {
        }
    }
}
