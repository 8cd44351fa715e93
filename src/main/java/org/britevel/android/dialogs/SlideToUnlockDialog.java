/*
 * An unlock dialog holding a slider. Releasing it at 80 or more snaps it to 100, reports
 * onDialogYes with a null object and request code -1, then dismisses. Releasing below 80 snaps it
 * back to 0 and shows the hint again. The background is transparent rather than the base class's
 * choice.
 */
package org.britevel.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.britevel.android.R;
import org.britevel.android.view.SlideButton;

public class SlideToUnlockDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Added through the parent's child fragment manager, so the dialog follows that fragment. The
     * tag is also used as mDialogTag in callbacks.
     */
    public static SlideToUnlockDialog newInstanceAndShow(Fragment parent, String tag,
            DialogFragmentListener listener) {
        SlideToUnlockDialog dialog = new SlideToUnlockDialog();
        dialog.mDialogTag = tag;
        dialog.mListener = listener;
        dialog.show(parent.getChildFragmentManager(), tag);
        return dialog;
    }

    private TextView sliderText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_slide_to_unlock, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sliderText = view.findViewById(R.id.slider_text);
        sliderText.setText(R.string.unlock_slider_description);
        SlideButton slider = view.findViewById(R.id.unlock_slider);
        slider.setOnSeekBarChangeListener(this);
    }

    /**
     * Progress during the drag is ignored; only the release position decides.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        sliderText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, a release at 79 resets to 0 and shows the hint, while 80 jumps to 100 and
        // confirms.
        if (seekBar.getProgress() < 80) {
            seekBar.setProgress(0);
            sliderText.setVisibility(View.VISIBLE);
        } else {
            seekBar.setProgress(100);
            if (mListener != null) {
                mListener.onDialogYes(mDialogTag, null, -1);
            }
            // Dismissing also runs the base onDismiss, so the listener then gets onDialogNo with
            // isDismiss true after onDialogYes.
            dismiss();
        }
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return R.color.transparent;
    }
}
