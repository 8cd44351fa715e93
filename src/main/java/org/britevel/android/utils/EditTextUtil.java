/*
 * Keeps numeric EditText input in shape: keepDecimals rewrites the field's current text to at most
 * a given count of integer and decimal digits, and setMaxValue installs a filter that refuses
 * edits that would leave a numeric range. keepDecimals keeps its working text and cursor in two
 * static fields overwritten on every call, and restores the cursor through setSelection.
 */
package org.britevel.android.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import timber.log.Timber;

public class EditTextUtil {

    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final String MINUS_SIGN = "-";
    private static String number;
    private static int curSelection;

    public static boolean keepDecimals(EditText editText, int totalSize, int decimalSize) {
        if (editText == null) return false;
        number = editText.getText().toString();
        if (number.length() == 0) return false;
        // A lone "." is cleared and returns false, like empty text.
        if (number.length() == 1 && TextUtils.equals(number.substring(0, 1), POINTER)) {
            editText.setText("");
            return false;
        }
        // A leading zero not followed by a dot is cut to "0": "05" becomes "0", while "0.5" passes
        // because its second character is the dot.
        if (number.length() > 1 && TextUtils.equals(number.substring(0, 1), ZERO) && !TextUtils.equals(number.substring(1, 2), POINTER)) {
            editText.setText(number.substring(0, 1));
            setSelection(editText, editText.length(), editText.length());
            return true;
        }

        // split drops trailing empty parts, so "12." yields one part and takes the else branch,
        // while "12.3456" yields two.
        String[] s = number.split("\\.");
        if (s.length == 2) {
            if (s[1].length() > decimalSize) { //小数点后
                curSelection = editText.getSelectionEnd();
                // "12.3456" with decimalSize 2 keeps substring(0, 2+1+2) = "12.34".
                editText.setText(number.substring(0, s[0].length() + 1 + decimalSize));
                number = editText.getText().toString();
                setSelection(editText, curSelection, number.length());
            }
            if (s[0].length() > totalSize) {            //小数点前
                curSelection = editText.getSelectionEnd();
                // Removes the integer digits from index totalSize up to the dot: "1234.5" with 3
                // becomes "123.5".
                editText.setText(number.substring(0, totalSize) + number.substring(s[0].length()));
                setSelection(editText, curSelection, totalSize);
            }
        } else {
            if (editText.length() > totalSize) {
                // Dotted text that did not split into two parts, such as "12345.", is returned
                // unchanged even when too long.
                if (number.contains(POINTER)) return true;
                curSelection = editText.getSelectionEnd();
                editText.setText(number.substring(0, totalSize));
                setSelection(editText, curSelection, totalSize);
            }
        }
        return true;
    }

    public static void setSelection(EditText editText, int a, int b) {
        try {
            // The smaller value wins, so a saved cursor past the end of the shortened text lands
            // at its end.
            editText.setSelection(a > b ? b : a);
        } catch (Exception e) {
            Timber.e(e.getMessage());
            e.printStackTrace();
        }
    }

    public static void setMaxValue(EditText editText, double minValue, double maxValue) {
        // setFilters replaces any filters the field already had.
        editText.setFilters(new InputFilter[]{new EditTextUtil().new DoubleFilterMinMax(minValue, maxValue)});
    }

    private class DoubleFilterMinMax implements InputFilter {

        private double min, max;

        public DoubleFilterMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                String result = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);
                // Null accepts the edit as typed; a lone "-" is let through so a negative number
                // can be started.
                if (MINUS_SIGN.equals(result)) return null;
                if (POINTER.equals(result)) return "0" + POINTER;
                double value = Double.parseDouble(result);
                if (isInRange(min, max, value)) return null;
            } catch (NumberFormatException nfe) {
            }
            // An empty replacement refuses the edit, both when the value is out of range and when
            // the text does not parse.
            return "";
        }

        private boolean isInRange(double a, double b, double c) {
            // Bounds work in either order: with a=10 and b=0 the check becomes 0 <= c <= 10.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
