/*
 * A configurable row that shows one named parameter value, with an optional unit, tip, arrow,
 * divider and seek bar, and reports user edits to a hosting fragment through OnEPClick. The
 * attribute constructors read XML attributes once, in a fixed order: initAttr picks the layout
 * style, initView inflates the matching layout and wires listeners for that style, and initData
 * fills texts and the seek bar range before recycling the attributes. Values come in through
 * setParameter or setValue, which may convert them for display. They go out directly from onClick
 * or a seek bar release, or later, when a SupportEditParaDialog calls back onDialogYes. Clicks,
 * releases and dialog results report nothing until setEPClickListener has stored a listener.
 */
package org.britevel.android.fragments.vehicle;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltatix.services.android.lib.drone.property.Parameter;

import java.text.DecimalFormat;
import java.util.Locale;

import org.britevel.android.R;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportEditParaDialog;

import timber.log.Timber;

/**
 * Acts as its own click, dialog-result and seek bar listener, so one instance handles every
 * interaction path for its row.
 */
public class WDEditParaView extends LinearLayout implements View.OnClickListener,
        BaseDialogFragment.DialogFragmentListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Receiver of every reported value. It stays null when setEPClickListener is given a fragment
     * that does not implement OnEPClick, which silences clicks, releases and dialog results.
     */
    protected OnEPClick mClickListener;
    /**
     * Last parameter given to setParameter, kept so callers can read it back. User edits do not
     * change it.
     */
    private Parameter mParameter;

    private Context mContext;
    /**
     * Shared by initAttr, getLayoutId and initData, and recycled at the end of initData. It stays
     * null for the one-argument constructor, so that path gets the plain-text style and the normal
     * layout.
     */
    private TypedArray mTypedArray;
    /**
     * Passed back as the first argument of onEPLeftClick so one listener can tell rows apart. It
     * is 0 unless an attribute sets it.
     */
    private int mID = 0;
    private int mLayoutStyle = LayoutStyle_Plain_Text;
    private String mParaNameStr;
    private String mParaUnitStr;
    /**
     * Choices for the spinner dialog, loaded only in the spinner style. When no array is given it
     * stays null, and onClick falls through to a direct report.
     */
    private String[] mParaEntries;
    private TextView mNameTv;
    private TextView mNameTipTv;
    private EditText mInputEt;
    private TextView mValueTv;
    private TextView mUnitTv;
    private ImageView mArrowIv;

    /**
     * Value range mapped onto the seek bar. initData raises the max to the min when the range is
     * reversed.
     */
    private float mMaxSeekBarValue = 100;
    private float mMinSeekBarValue = 0;
    private int mSeekBarMax = 100; //最大值与最小值的差值除以步进值
    private int mSeekBarPoint = 0; //小数点位数

    private SeekBar mSeekBar;

    /**
     * When set, setValue truncates values shown in a visible EditText to whole numbers. The flag
     * is also passed to the input dialog.
     */
    private boolean isClassNumber;
    /**
     * When set, values shown in a visible EditText are divided by 100 on the way in, and dialog
     * results are multiplied by 100 on the way out, so the listener gets the original scale back.
     */
    private boolean isCm2m;
    /**
     * Passed unchanged to both dialog kinds; it defaults to true.
     */
    private boolean isDialogWarn;
    /**
     * Used for cm2m display. The US locale keeps a dot as the decimal separator, and the pattern
     * 0.### drops trailing zeros and keeps up to three decimals: 2.50 prints as 2.5 and 12.3456 as
     * 12.346.
     */
    private static final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    static {
        formatter.applyPattern("0.###");
    }

    /**
     * Style codes compared with the integer read in initAttr. Each code decides which value
     * widgets are visible and how a click is handled.
     */
    private static final int LayoutStyle_Plain_Text = 0;
    private static final int LayoutStyle_Input_With_System_Kb = 1;
    private static final int LayoutStyle_Input_With_Dialog_Input = 2;
    private static final int LayoutStyle_Input_With_Dialog_Spinner = 3;
    private static final int LayoutStyle_Input_With_Dialog_SeekBar = 4;
    private static final int LayoutStyle_Arrow_Next = 5;
    private static final int LayoutStyle_Arrow_Next_Tip = 6;

    /**
     * Code-only construction reads no attributes and skips initData, so the row starts in
     * plain-text style with empty texts.
     */
    public WDEditParaView(Context context) {
        super(context);
        this.mContext = context;
        this.initView();
    }

    /**
     * initAttr must run first because initView picks the layout and widgets from the style, and
     * initData needs the inflated views it writes into.
     */
    public WDEditParaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initAttr(attrs);
        this.initView();
        this.initData();
    }

    public WDEditParaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.initAttr(attrs);
        this.initView();
        this.initData();
    }

    // Indexes used with mTypedArray refer to entries of R.styleable.wd_edit_para_view_field
    private void initAttr(AttributeSet attr) {
        mTypedArray = this.mContext.obtainStyledAttributes(attr, R.styleable.wd_edit_para_view_field);
        // The attribute at index 13 selects the style; when it is absent, the row is plain text.
        mLayoutStyle = mTypedArray.getInt(13, LayoutStyle_Plain_Text);
    }

    /**
     * The seek bar style always gets its own layout. Otherwise the boolean at index 17 selects the
     * wrapping layout, and the normal layout is the fallback.
     */
    public int getLayoutId() {
        if (mLayoutStyle == LayoutStyle_Input_With_Dialog_SeekBar) {
            return R.layout.widget_edit_para_view_seekbar;
        }
        if (mTypedArray != null && mTypedArray.getBoolean(17, false)) {
            return R.layout.widget_edit_para_view_wrap;
        }
        return R.layout.widget_edit_para_view_normal;
    }

    private void initView() {
        // Inflated with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the lookups below find them. Later code checks mSeekBar for null before
        // using it.
        LayoutInflater.from(this.mContext).inflate(getLayoutId(), this, true);
        this.mNameTv = this.findViewById(R.id.wd_edit_para_view_name_tv);
        this.mNameTipTv = this.findViewById(R.id.wd_edit_para_view_name_tip_tv);
        this.mInputEt = this.findViewById(R.id.wd_edit_para_view_value_et);
        this.mValueTv = this.findViewById(R.id.wd_edit_para_view_value_tv);
        this.mUnitTv = this.findViewById(R.id.wd_edit_para_view_unit_tv);
        this.mArrowIv = this.findViewById(R.id.wd_edit_para_view_arrow_iv);
        this.mSeekBar = this.findViewById(R.id.wd_edit_para_view_seekBar);
        // The keyboard and seek bar styles return early, so they never register this view as a
        // click listener and onClick never runs for them through the row.
        if (mLayoutStyle == LayoutStyle_Input_With_System_Kb) {
            setEtFocusable(true);
            this.mInputEt.setVisibility(VISIBLE);
            this.mValueTv.setVisibility(GONE);
            return;
        } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_SeekBar) {
            setEtFocusable(false);
            this.mInputEt.setVisibility(GONE);
            this.mValueTv.setVisibility(VISIBLE);
            this.mSeekBar.setOnSeekBarChangeListener(this);
            return;
        } else {
            // Every remaining style makes both the whole row and the value text clickable, and
            // both lead into onClick.
            this.setOnClickListener(this);
            this.mValueTv.setOnClickListener(this);
        }

        if (mLayoutStyle == LayoutStyle_Plain_Text) {
            this.mValueTv.setVisibility(VISIBLE);
            this.mInputEt.setVisibility(GONE);
        } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input
                || mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
            // The EditText stays visible but cannot take focus, so the keyboard never opens for
            // it; editing goes through the dialog.
            setEtFocusable(false);
            this.mInputEt.setVisibility(VISIBLE);
            this.mValueTv.setVisibility(VISIBLE);
            this.mArrowIv.setVisibility(VISIBLE);
        } else if (mLayoutStyle == LayoutStyle_Arrow_Next) {
            setEtFocusable(false);
            this.mInputEt.setVisibility(GONE);
            this.mValueTv.setVisibility(VISIBLE);
            this.mArrowIv.setVisibility(VISIBLE);
        } else if (mLayoutStyle == LayoutStyle_Arrow_Next_Tip) {
            setEtFocusable(false);
            this.mInputEt.setVisibility(View.VISIBLE);
            this.mValueTv.setVisibility(View.GONE);
            this.mInputEt.setHint(R.string.setup_vehicle_select_input_hint);
        }
    }

    /**
     * Copies each styled attribute into views and fields. The finally block recycles the
     * TypedArray even if a lookup throws, so this must be its last use.
     */
    private void initData() {
        if (mTypedArray == null) return;
        try {
            this.mID = mTypedArray.getInt(4, 0);
            this.mParaNameStr = mTypedArray.getString(9);
            //name
            if (!TextUtils.isEmpty(this.mParaNameStr)) {
                this.mNameTv.setText(this.mParaNameStr);
            }
            //name tip
            String paraNameTip = mTypedArray.getString(10);
            if (!TextUtils.isEmpty(paraNameTip)) {
                this.mNameTipTv.setText(paraNameTip);
                this.mNameTipTv.setVisibility(View.VISIBLE);
            } else {
                this.mNameTipTv.setVisibility(View.GONE);
            }
            //hint
            String paraHintStr = mTypedArray.getString(3);
            if (!TextUtils.isEmpty(paraHintStr)) {
                this.mInputEt.setHint(paraHintStr);
            }
            //value
            String valueStr = mTypedArray.getString(15);
            if (!TextUtils.isEmpty(valueStr)) {
                // The value goes to whichever widget initView left visible, the same choice
                // setValue makes.
                if (this.mInputEt.getVisibility() == View.VISIBLE) {
                    this.mInputEt.setText(valueStr);
                } else {
                    this.mValueTv.setText(valueStr);
                }
            }
            //unit
            this.mParaUnitStr = mTypedArray.getString(14);
            if (!TextUtils.isEmpty(this.mParaUnitStr)) {
                this.mUnitTv.setVisibility(View.VISIBLE);
                this.mUnitTv.setText(this.mParaUnitStr);
            }
            //arrowIv
            boolean defaultShowArrow = this.mArrowIv.getVisibility() == View.VISIBLE;
            boolean isShowArrow = mTypedArray.getBoolean(16, defaultShowArrow);
            if (isShowArrow) {
                this.mArrowIv.setVisibility(View.VISIBLE);
            } else {
                this.mArrowIv.setVisibility(View.GONE);
            }
            //showLine
            boolean isShowLine = mTypedArray.getBoolean(2, true);
            if (!isShowLine) {
                this.findViewById(R.id.view_horizontal_line).setVisibility(View.GONE);
            }
            //spinner paraEntries
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                int paraEntriesRes = this.mTypedArray.getResourceId(12, 0);
                // A zero id means no array was given.
                if (paraEntriesRes > 0) {
                    this.mParaEntries = this.getResources().getStringArray(paraEntriesRes);
                }
            }

            this.mMaxSeekBarValue = this.mTypedArray.getFloat(7, 100);
            this.mMinSeekBarValue = this.mTypedArray.getFloat(8, 0);
            this.mSeekBarPoint = this.mTypedArray.getInt(11, 0);
            float seekBarStep = this.mTypedArray.getFloat(5, 1);
            // A reversed range collapses to the single value at the minimum.
            if (this.mMaxSeekBarValue < this.mMinSeekBarValue) {
                this.mMaxSeekBarValue = mMinSeekBarValue;
            }
            // The step must be positive, or the seek bar keeps its default max of 100. Example:
            // min 0, max 10 and step 0.5 give round(10 / 0.5) = 20 positions.
            if (this.mSeekBar != null && seekBarStep > 0) {
                this.mSeekBarMax = Math.round((this.mMaxSeekBarValue - this.mMinSeekBarValue) / seekBarStep);
                this.mSeekBar.setMax(mSeekBarMax);
            }

            this.isDialogWarn = this.mTypedArray.getBoolean(6, true);
            this.isClassNumber = this.mTypedArray.getBoolean(0, false);
            this.isCm2m = this.mTypedArray.getBoolean(1, false);
        } finally {
            this.mTypedArray.recycle();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the text live. Programmatic setProgress calls from setParameter are
        // not echoed back.
        if (fromUser) {//其他不交互
            calculateSeekBar(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a listener a release reports nothing; the text was already updated during the
        // drag.
        if (this.mClickListener == null) return;
        calculateSeekBar(seekBar.getProgress(), true);
    }

    public void calculateSeekBar(int progress, boolean isClickEvent) {
        // Maps the step index back to a value. With min 0, max 10 and 20 positions, progress 7
        // gives 7 * 10 / 20 + 0 = 3.5.
        float delta = progress * (this.mMaxSeekBarValue - this.mMinSeekBarValue) / this.mSeekBarMax + this.mMinSeekBarValue;
        String tip;
        // With one decimal place, 3.5 shows as 3.5. With zero places the value is cast, which
        // truncates toward zero, so 3.5 shows as 3.
        if (this.mSeekBarPoint > 0) {
            tip = String.format(Locale.US, "%." + this.mSeekBarPoint + "f", delta);
        } else {
            tip = "" + (int) delta;
        }
        // A release reports the value to the listener with position 0 and leaves the text alone; a
        // drag only updates the text.
        if (isClickEvent) {
            if (this.mClickListener != null) {
                this.mClickListener.onEPLeftClick(this.mID, this, tip, delta, 0);
            }
        } else {
            this.mValueTv.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.mClickListener != null) {
            // The seek bar style never registers this listener, so this check only guards direct
            // calls.
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_SeekBar) return;
            // Reads the EditText even in styles that hide it; in those styles setValue and
            // initData write to the value text instead.
            String valueStr = this.mInputEt.getText().toString().trim();
            if (this.mLayoutStyle == LayoutStyle_Input_With_Dialog_Input) {
                // Hands the current text, unit and flags to the dialog and passes this view as its
                // listener; a confirmed result arrives in onDialogYes.
                SupportEditParaDialog.newInstanceAndShowInput(this.mClickListener, this.mParaNameStr, valueStr, this.mParaUnitStr, this.isClassNumber, this.isDialogWarn, this);
                return;
            } else if (this.mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                int paraEntriesSize = this.mParaEntries == null ? 0 : this.mParaEntries.length;
                if (paraEntriesSize > 0) {
                    // The preselected index is -1 when the text is empty or matches no entry;
                    // otherwise it is the first matching entry. Entries {A, B, C} with text B open
                    // at index 1.
                    if (TextUtils.isEmpty(valueStr)) {
                        SupportEditParaDialog.newInstanceAndShowSpinner(this.mClickListener, this.mParaNameStr, -1, this.mParaEntries, this.isDialogWarn, this);
                        return;
                    }
                    for (int i = 0; i < paraEntriesSize; i++) {
                        if (valueStr.equals(this.mParaEntries[i])) {
                            SupportEditParaDialog.newInstanceAndShowSpinner(this.mClickListener, this.mParaNameStr, i, this.mParaEntries, this.isDialogWarn, this);
                            return;
                        }
                    }
                    SupportEditParaDialog.newInstanceAndShowSpinner(this.mClickListener, this.mParaNameStr, -1, this.mParaEntries, this.isDialogWarn, this);
                    return;
                }
            }
            // Reached by the plain-text and arrow styles and by the spinner style without entries.
            // Text that is not a number is reported with valueF 0.
            float valueF = 0.0f;
            try {
                valueF = Float.parseFloat(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mClickListener.onEPLeftClick(this.mID, this, valueStr, valueF, 0);
        }
    }

    /**
     * Both flags are set together so the field gets focus either from key navigation and touch or
     * from neither.
     */
    private void setEtFocusable(boolean focusable) {
        if (this.mInputEt != null) {
            this.mInputEt.setFocusable(focusable);
            this.mInputEt.setFocusableInTouchMode(focusable);
        }
    }

    public Parameter getParameter() {
        return this.mParameter;
    }

    /**
     * The seek bar style formats the raw value with the configured decimals and moves the thumb by
     * the inverse of calculateSeekBar: value 3.5, with min 0, max 10 and 20 positions, gives
     * round(3.5 * 20 / 10) = 7. Other styles show the parameter's display text, and a null
     * parameter shows a placeholder.
     */
    public void setParameter(Parameter parameter) {
        this.mParameter = parameter;
        if (parameter != null) {
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_SeekBar) {
                setValue(String.format(Locale.US, "%." + this.mSeekBarPoint + "f", parameter.getValue()));
                if (this.mSeekBar != null) {
                    int progress = (int) Math.round(((parameter.getValue() - this.mMinSeekBarValue) * this.mSeekBarMax / (mMaxSeekBarValue - mMinSeekBarValue)));
                    this.mSeekBar.setProgress(progress);
                }
            } else {
                setValue(parameter.getDisplayValue());
            }
        } else {
            setValue("--");
        }
    }

    public String getName() {
        return this.mNameTv.getText().toString();
    }

    public EditText getEt() {
        return this.mInputEt;
    }

    public TextView getTv() {
        return this.mValueTv;
    }

    /**
     * Writes to whichever widget is visible, as setValue does, but without the class-number or
     * cm2m conversions.
     */
    public WDEditParaView setValueInt(int value) {
        if (this.mInputEt != null && this.mInputEt.getVisibility() == View.VISIBLE) {
            this.mInputEt.setText("" + value);
        } else {
            this.mValueTv.setText("" + value);
        }
        return this;
    }

    /**
     * Only the visible-EditText path converts. isClassNumber takes precedence over isCm2m and
     * truncates, so "3.7" shows as 3; isCm2m divides by 100, so "250" shows as 2.5. Unparseable
     * text becomes 0 in both cases.
     */
    public WDEditParaView setValue(String value) {
        if (this.mInputEt != null && this.mInputEt.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(value)) {
                if (this.isClassNumber) {
                    int valueI = 0;
                    try {
                        valueI = (int) Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    this.mInputEt.setText("" + valueI);
                } else if (isCm2m) {
                    double valueD = 0.0;
                    try {
                        valueD = Double.parseDouble(value) / 100;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    this.mInputEt.setText(formatter.format(valueD));
                } else {
                    this.mInputEt.setText(value);
                }
            } else {
                this.mInputEt.setText("");
            }
        } else {
            if (!TextUtils.isEmpty(value)) {
                this.mValueTv.setText(value);
            } else {
                this.mValueTv.setText("");
            }
        }
        return this;
    }

    /**
     * Accepts only a fragment that implements OnEPClick. Any other fragment, null included, is
     * logged as an error and clears the listener.
     */
    public WDEditParaView setEPClickListener(Fragment fragment) {
        if (!(fragment instanceof OnEPClick)) {
            Timber.tag("## setEPClickListener").e("Parent Context must implement" + OnEPClick.class.getName());
            this.mClickListener = null;
        } else {
            this.mClickListener = (OnEPClick) fragment;
        }
        return this;
    }

    @Override
    public void onDialogYes(String tag, Object data, int position) {
        // Tags other than the two dialog styles leave the value empty and the index at 0.
        String paramValue = "";
        int index = 0;
        if ("DialogStyle_Input".equals(tag)) {
            index = 0;
            paramValue = (String) data;
        } else if ("DialogStyle_Spinner".equals(tag)) {
            index = position;
            paramValue = (String) data;
        }
        // Only the dialog-driven styles react. The listener gets the dialog text, its float form
        // scaled back up for cm2m ("2.5" gives 250.0), and the chosen position, which is 0 for the
        // input dialog.
        if (this.mLayoutStyle == LayoutStyle_Input_With_Dialog_Input || this.mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
            if (this.mClickListener != null) {
                float valueF = 0.0f;
                try {
                    valueF = Float.parseFloat(paramValue);
                    if (this.isCm2m) {
                        valueF = valueF * 100;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.mClickListener.onEPLeftClick(this.mID, this, paramValue, valueF, index);
            }
            // The EditText shows the dialog text as returned, without conversion, and is updated
            // even when no listener is set.
            mInputEt.setText(paramValue);
        }
    }

    @Override
    public void onDialogNo(String tag, boolean isCancel) {
        //不做处理
    }

    /**
     * Callback for every reported value. valueStr is the text shown or chosen, valueF is its
     * numeric form (0 when parsing fails), and position is the spinner index or 0.
     */
    public interface OnEPClick {
        void onEPLeftClick(int id, WDEditParaView triView, String valueStr, float valueF, int position);
    }
}
