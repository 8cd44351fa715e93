/*
 * A dropdown Spinner that passes each selection to one OnSpinnerItemSelectedListener, along with
 * the spinner itself and the position. The constructor installs the inner OnItemSelectedListener
 * that does the forwarding.
 */
package org.britevel.android.view.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A spinner that tells its listener which entry was chosen.
 */
public class SpinnerSelfSelect extends Spinner {

    public interface OnSpinnerItemSelectedListener {
        void onSpinnerItemSelected(Spinner spinner, int position);
    }

    private OnSpinnerItemSelectedListener listener;

    public SpinnerSelfSelect(Context context) {
        this(context, null);
    }

    public SpinnerSelfSelect(Context context, AttributeSet attrs) {
        // Uses the default spinner style and always the dropdown mode; the one-argument
        // constructor passes a null attribute set.
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
        // A later setOnItemSelectedListener call on this spinner would replace this inner listener
        // and stop the forwarding.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made while no listener is set are not stored or replayed later.
                if (listener != null) {
                    listener.onSpinnerItemSelected(SpinnerSelfSelect.this, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }
}
