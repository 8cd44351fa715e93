/*
 * Builds the dialog's views in code as a vertical column of seek bars and one check box. This
 * object listens to every bar. Moves made by the user go to the delegate as color, exposure or
 * frame-rate calls.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The FPV camera's picture settings: brightness, contrast, hue and saturation (0..100), exposure
 * time 2^(p/10) with the auto-exposure box, and the frame rate (0..30).
 */
public class FPVParamControlDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface Delegate {
        void onCameraColor(int brightness, int contrast, int hue, int saturation);

        void onExposureTime(int time, boolean isChecked);

        void onFps(int item);
    }

    private Delegate delegate;
    private SeekBar brightness, contrast, hue, saturation, exposure, fps;
    private CheckBox autoExposure;

    public FPVParamControlDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The four color bars start at 50 of 100.
        brightness = bar(root, 100, 50);
        contrast = bar(root, 100, 50);
        hue = bar(root, 100, 50);
        saturation = bar(root, 100, 50);
        autoExposure = new CheckBox(context);
        // Auto exposure starts on, so the exposure bar starts disabled.
        autoExposure.setChecked(true);
        // Ticking the box locks the manual bar, and the exposure is resent with the new box state.
        autoExposure.setOnClickListener(v -> {
            exposure.setEnabled(!autoExposure.isChecked());
            sendExposure();
        });
        root.addView(autoExposure);
        // Bar 0..140 maps to 2^0..2^14, so the starting 70 gives 128.
        exposure = bar(root, 140, 70);
        exposure.setEnabled(false);
        fps = bar(root, 30, 15);
        setContentView(root);
    }

    private SeekBar bar(LinearLayout root, int max, int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        root.addView(bar);
        return bar;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void sendExposure() {
        // The cast truncates: progress 15 gives 2^1.5 ≈ 2.83, which is sent as 2.
        if (delegate != null)
            delegate.onExposureTime((int) Math.pow(2, exposure.getProgress() / 10.0), autoExposure.isChecked());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user are sent. Changes made by code with setProgress are ignored.
        if (delegate == null || !fromUser) return;
        if (seekBar == exposure) {
            sendExposure();
        } else if (seekBar == fps) {
            delegate.onFps(progress);
        } else {
            // A move on any color bar sends all four values together.
            delegate.onCameraColor(brightness.getProgress(), contrast.getProgress(), hue.getProgress(), saturation.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
