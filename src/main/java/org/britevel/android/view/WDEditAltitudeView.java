/*
 * A horizontal row holding a signed decimal number field and an "m" label. Each edit runs
 * afterTextChanged, which parses the text and passes the value to the registered OnEAListener,
 * with the view's id as the first argument. setValueInMeters raises settingValue around its
 * setText, so the watcher skips values written from code. Empty text and text that does not parse
 * are never reported.
 */
package org.britevel.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number field in metres. Typed values go to the listener; values set from code do not.
 */
public class WDEditAltitudeView extends LinearLayout {

    public interface OnEAListener {
        void onOnEAChanged(int what, WDEditAltitudeView view, double valueInMeters);
    }

    private final EditText editText;
    private OnEAListener listener;
    /**
     * True only while setValueInMeters writes the text, so the watcher can tell a write from code
     * apart from typing.
     */
    private boolean settingValue;

    public WDEditAltitudeView(Context context) {
        this(context, null);
    }

    public WDEditAltitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Width 0 with weight 1 lets the field take all the width that the unit label leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final TextView unit = new TextView(context);
        unit.setText("m");
        addView(unit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reports nothing; partial text such as "." gets past this
                // check, throws in getValueInMeters and is swallowed below.
                if (settingValue || listener == null || isEmpty()) return;
                try {
                    // The view's id goes first, so one listener can serve several of these fields
                    // and tell them apart.
                    listener.onOnEAChanged(getId(), WDEditAltitudeView.this, getValueInMeters());
                } catch (NumberFormatException ignored) {
                    // Not a number yet (e.g. a lone "-"): nothing to report.
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isEmpty() {
        return editText.getText().toString().trim().isEmpty();
    }

    public double getValueInMeters() {
        // Trims and parses on each call; empty or partial text such as "-" throws
        // NumberFormatException, so callers check isEmpty first, as the watcher does.
        return Double.parseDouble(editText.getText().toString().trim());
    }

    public void setValueInMeters(double value) {
        settingValue = true;
        // Whole values are written without a fraction: 12.0 becomes "12", while 12.5 stays "12.5".
        editText.setText(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
        // TextView calls its watchers inside setText, so the flag is still set when
        // afterTextChanged runs for this write.
        settingValue = false;
    }

    public void setEAChangedListener(OnEAListener listener) {
        this.listener = listener;
    }
}
