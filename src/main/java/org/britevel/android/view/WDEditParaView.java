/*
 * A row widget that shows one named parameter value and lets the user change it, in one of eleven
 * styles chosen by the epr_layout_style attribute. The attribute constructors run initAttr,
 * initView and initData in that order. The style picks the inflated layout and which child views
 * are visible and clickable, and initData then reads the labels, range, step, decimals and spinner
 * entries before recycling the typed array. setParameter pushes a Parameter's value into the
 * display. Taps, seek bar drags, check box toggles and dialog answers all end in
 * OnEPClick.onEPLeftClick on the listener set through setEPClickListener, and only
 * getParameter(double) writes a value into the Parameter.
 */
package org.britevel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * The view is its own click, seek bar, check box and dialog listener, so every input path is
 * handled here and reported to mClickListener together with mID.
 */
public class WDEditParaView extends LinearLayout implements View.OnClickListener,
        BaseDialogFragment.DialogFragmentListener, SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Shared by every instance. It uses Locale.US, so its decimal separator matches the Locale.US
     * text produced elsewhere in this class.
     */
    private static final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

    static {
        // With 0.### at most three fraction digits are kept and trailing zeros are dropped, so 2.0
        // prints as "2" and 1.5 as "1.5".
        formatter.applyPattern("0.###");
    }

    private Context mContext;
    /**
     * Null for views built with the single-argument constructor, which also skips initData, so
     * those views keep the default style, id and seek bar range.
     */
    private TypedArray mTypedArray;
    /**
     * Receives every reported edit; while it is null, taps, drag ends, toggles and dialog answers
     * are dropped.
     */
    protected OnEPClick mClickListener;
    private Parameter mParameter;
    /**
     * Names and codes are parallel arrays for the spinner style: the name at position i is shown
     * for the code at position i. Both are loaded only in LayoutStyle_Input_With_Dialog_Spinner.
     */
    private String[] mParaEntryNames;
    private int[] mParaEntryCodes;
    /**
     * When true, shown values are the stored value divided by 100, and numbers confirmed in a
     * dialog are multiplied by 100 before they are reported.
     */
    private boolean isCm2m;

    //存储的信息
    private TextView mNameTv, mUnitTv;
    private ImageView mArrowIv;
    private TextView mValueTv;
    private EditText mInputEt;
    private CheckBox mCheckBox;
    private SeekBar mSeekBar;
    private String mParaNameStr, mParaUnitStr;
    /**
     * isClassNumber makes setValue truncate to an integer and is passed to the input dialog;
     * isDialogWarn is passed to every dialog.
     */
    private boolean isClassNumber, isDialogWarn;

    /**
     * Echoed back as the first argument of onEPLeftClick, so one listener can tell several rows
     * apart.
     */
    private int mID = 0;
    private int mLayoutStyle = LayoutStyle_Plain_Text;//Plain text
    /**
     * In the check box styles the box shows as checked only when the parameter value equals this
     * number; it defaults to 1.
     */
    private int mEnableValue = 1;

    /**
     * initAttr reads the style attribute as a plain int and compares it with these constants.
     */
    private final static int LayoutStyle_Plain_Text = 0;
    private final static int LayoutStyle_Input_With_System_Kb = 1;
    private final static int LayoutStyle_Input_With_Dialog_Input = 2;
    private final static int LayoutStyle_Input_With_Dialog_Input_Mini = 3;
    private final static int LayoutStyle_Input_With_Dialog_Spinner = 4;
    private final static int LayoutStyle_SeekBar_Horizontal_With_Dialog = 5;
    private final static int LayoutStyle_SeekBar_Vertical_With_Dialog = 6;
    private final static int LayoutStyle_SeekBar_CheckBox_With_Dialog = 7;
    private final static int LayoutStyle_SeekBar_CheckBox_With_Dialog_Mini = 8;
    private final static int LayoutStyle_Arrow_Next = 9;
    private final static int LayoutStyle_Arrow_Next_Tip = 10;


    /**
     * The seek bar styles and the mini input style get their own layouts, and the two check box
     * styles share one. Every other style uses the normal layout. initView calls this before
     * inflating, so mLayoutStyle must already be set.
     */
    public int getLayoutId() {
        if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog) {
            return R.layout.widget_edit_para_view_seekbar;
        } else if (mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
            return R.layout.widget_edit_para_view_seekbar_vertical;
        } else if (mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog_Mini) {
            return R.layout.widget_edit_para_view_seekbar_checkbox;
        } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input_Mini) {
            return R.layout.widget_edit_para_view_input_mini;
        } else {
            return R.layout.widget_edit_para_view_normal;
        }
    }

    /**
     * This constructor skips initAttr and initData, so the view uses the plain text style, id 0
     * and the default seek bar range.
     */
    public WDEditParaView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * The order matters: initAttr must set mLayoutStyle before initView inflates, and initData
     * needs the child views that initView looked up.
     */
    public WDEditParaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttr(attrs);
        initView();
        initData();
    }

    public WDEditParaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttr(attrs);
        initView();
        initData();
    }

    private void initAttr(AttributeSet attrs) {
        // The array stays open until initData recycles it.
        mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.wd_edit_para_view_field);
        mLayoutStyle = mTypedArray.getInt(R.styleable.wd_edit_para_view_field_epr_layout_style, LayoutStyle_Plain_Text);

    }

    /**
     * The style decides which of the edit text and the value text is shown, whether the edit text
     * can take focus, and which views listen for taps.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);
        mNameTv = (TextView) findViewById(R.id.wd_edit_para_view_name_tv);
        mInputEt = (EditText) findViewById(R.id.wd_edit_para_view_value_et);
        mValueTv = (TextView) findViewById(R.id.wd_edit_para_view_value_tv);
        mUnitTv = (TextView) findViewById(R.id.wd_edit_para_view_unit_tv);
        mArrowIv = (ImageView) findViewById(R.id.wd_edit_para_view_arrow_iv);
        mSeekBar = (SeekBar) findViewById(R.id.wd_edit_para_view_seekBar);
        mCheckBox = (CheckBox) findViewById(R.id.wd_edit_para_view_enable_cb);

        // Only this style lets the edit text take focus, so the user types with the system
        // keyboard and no dialog is opened.
        if (mLayoutStyle == LayoutStyle_Input_With_System_Kb) {
            setEtFocusable(true);
            mInputEt.setVisibility(VISIBLE);
            mValueTv.setVisibility(GONE);
        } else if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog_Mini) {//一个ET，两个TV,一个SeekBar
            setEtFocusable(false);
            mInputEt.setVisibility(GONE);
            mValueTv.setVisibility(VISIBLE);
            // The two plain seek bar styles react to drags, and to taps on the value or unit text,
            // which open the input dialog.
            if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog
                    || mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
                mSeekBar.setOnSeekBarChangeListener(this);
                mValueTv.setOnClickListener(this);
                mUnitTv.setOnClickListener(this);
            } else {
                // The check box styles show the seek bar read-only. Their value changes come only
                // from the check box, whose listener setParameter attaches.
                mSeekBar.setClickable(false);
                mSeekBar.setEnabled(false);
                mSeekBar.setSelected(false);
                mSeekBar.setFocusable(false);
                if (mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog_Mini) {
                    mSeekBar.setVisibility(INVISIBLE);
                    mValueTv.setVisibility(GONE);
                    mUnitTv.setVisibility(GONE);
                    mCheckBox.setText(R.string.enable);
                }
            }
        } else {//一个ET，一个TV
            // The whole row is clickable here as well as the value text. onClick decides per style
            // whether to open a dialog or to report directly.
            setOnClickListener(this);
            mValueTv.setOnClickListener(this);
            if (mLayoutStyle == LayoutStyle_Plain_Text) {
                mValueTv.setVisibility(VISIBLE);
                mInputEt.setVisibility(GONE);
            } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input ||
                    mLayoutStyle == LayoutStyle_Input_With_Dialog_Input_Mini ||
                    mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                //仅相应点击并且弹出对话框。
                setEtFocusable(false);
                // The edit text stays visible but cannot take focus, so it only displays the value
                // while taps go to the dialog.
                mInputEt.setVisibility(VISIBLE);
                mValueTv.setVisibility(VISIBLE);
                mArrowIv.setVisibility(VISIBLE);
            } else if (mLayoutStyle == LayoutStyle_Arrow_Next) {
                setEtFocusable(false);
                mInputEt.setVisibility(GONE);
                mValueTv.setVisibility(VISIBLE);
                mArrowIv.setVisibility(VISIBLE);
            } else if (mLayoutStyle == LayoutStyle_Arrow_Next_Tip) {
                setEtFocusable(false);
                mInputEt.setVisibility(VISIBLE);
                mValueTv.setVisibility(GONE);
                // This style shows an unfocusable edit text that holds a hint in place of the
                // value text.
                mInputEt.setHint(R.string.setup_vehicle_select_input_hint);
            }

        }
    }

    /*-------------------Detail About Data----------------------*/
    private float mMaxSeekBarValue = 100;
    private float mMinSeekBarValue = 0;
    /**
     * mSeekBarMax is the integer number of seek bar steps across min..max, and mSeekBarPoint is
     * the number of decimals used to format a seek bar value.
     */
    private int mSeekBarMax = 100, mSeekBarPoint = 0;


    /**
     * Tags given to the dialogs; onDialogYes uses them to tell which kind of dialog answered.
     */
    private final static String DialogStyle_Input_Para = "DialogStyle_Input_Para";
    private final static String DialogStyle_Spinner = "DialogStyle_Spinner";
    private final static String DialogStyle_Input_Para_SeekBar_Mini = "DialogStyle_Input_Para_SeekBar_Mini";

    /**
     * Reads every attribute other than the style into fields and child views. The finally block
     * recycles the array even if a lookup throws, and mTypedArray is not cleared, so it must not
     * be read again afterwards.
     */
    private void initData() {
        if (mTypedArray == null) {
            return;
        }

        try {
            mID = mTypedArray.getInt(R.styleable.wd_edit_para_view_field_epf_id, 0);
            mParaNameStr = mTypedArray.getString(R.styleable.wd_edit_para_view_field_epl_name);
            // An empty or absent label leaves the layout's own text in place.
            if (!TextUtils.isEmpty(mParaNameStr)) {
                mNameTv.setText(mParaNameStr);
            }
            String mTitleTipStr = mTypedArray.getString(R.styleable.wd_edit_para_view_field_epm_name_tip);
            if (!TextUtils.isEmpty(mTitleTipStr)) {
                // The tip views are looked up only when a tip is set, so a layout is touched for
                // them only in rows that use these attributes.
                TextView mTitleTipTv = (TextView) findViewById(R.id.wd_edit_para_view_name_tip_tv);
                mTitleTipTv.setText(mTitleTipStr);
                mTitleTipTv.setVisibility(VISIBLE);
            }
            String mTitleTip2Str = mTypedArray.getString(R.styleable.wd_edit_para_view_field_epn_name_tip2);
            if (!TextUtils.isEmpty(mTitleTip2Str)) {
                TextView mTitleTipTv = (TextView) findViewById(R.id.wd_edit_para_view_name_tip2_tv);
                mTitleTipTv.setText(mTitleTip2Str);
                mTitleTipTv.setVisibility(VISIBLE);
            }

            String hint_str = mTypedArray.getString(R.styleable.wd_edit_para_view_field_epe_hint);
            if (!TextUtils.isEmpty(hint_str)) {
                mInputEt.setHint(hint_str);
            }
            String mValueText = mTypedArray.getString(R.styleable.wd_edit_para_view_field_ept_value);
            if (!TextUtils.isEmpty(mValueText)) {
                // The initial value goes to whichever of the two views initView made visible.
                if (mInputEt.getVisibility() == VISIBLE) {
                    mInputEt.setText(mValueText);
                } else {
                    mValueTv.setText(mValueText);
                }
            }

            mParaUnitStr = mTypedArray.getString(R.styleable.wd_edit_para_view_field_eps_unit);
            if (!TextUtils.isEmpty(mParaUnitStr)) {
                mUnitTv.setVisibility(VISIBLE);
                mUnitTv.setText(mParaUnitStr);
            }

            // The arrow defaults to what initView chose for the style. epu_show_arrow overrides it.
            boolean defaultShowArrowHint = mArrowIv.getVisibility() == VISIBLE;
            boolean defaultShowArrow = mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_epu_show_arrow, defaultShowArrowHint);
            if (defaultShowArrow) {
                mArrowIv.setVisibility(VISIBLE);
            } else {
                mArrowIv.setVisibility(GONE);
            }
            // The divider line is shown by default; only an explicit false hides it.
            if (!mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_epc_show_line, true)) {
                findViewById(R.id.view_horizontal_line).setVisibility(GONE);
            }

            //Entry for the Spinner
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                // getResourceId returns 0 when the attribute is absent, so each array stays null
                // unless it is given. onClick then falls back to a direct report.
                int npid = mTypedArray.getResourceId(R.styleable.wd_edit_para_view_field_epq_entry_names, 0);
                if (npid > 0)
                    mParaEntryNames = getResources().getStringArray(npid);
                npid = mTypedArray.getResourceId(R.styleable.wd_edit_para_view_field_epp_entry_codes, 0);
                if (npid > 0)
                    mParaEntryCodes = getResources().getIntArray(npid);
            }
            //SeekBar
            mMaxSeekBarValue = mTypedArray.getFloat(R.styleable.wd_edit_para_view_field_epj_max, 100);
            mMinSeekBarValue = mTypedArray.getFloat(R.styleable.wd_edit_para_view_field_epk_min, 0);
            mSeekBarPoint = mTypedArray.getInt(R.styleable.wd_edit_para_view_field_epo_decimals, 0);
            float step_float = mTypedArray.getFloat(R.styleable.wd_edit_para_view_field_epg_step, 1);
            // A max below min is raised to min, which leaves a range of zero.
            if (mMaxSeekBarValue < mMinSeekBarValue) {
                mMaxSeekBarValue = mMinSeekBarValue;
            }
            // For example, min 0, max 10 and step 0.5 give 20 seek bar steps. A step of 0 or less
            // keeps mSeekBarMax at 100 and leaves the seek bar's own max unchanged.
            if (mSeekBar != null && step_float > 0) {
                mSeekBarMax = Math.round((mMaxSeekBarValue - mMinSeekBarValue) / step_float);
                mSeekBar.setMax(mSeekBarMax);
            }

            //Dialog sign: Warn or Tip
            isDialogWarn = mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_eph_dialog_warn, true);
            //ETKb或dialog is NumberStyle
            isClassNumber = mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_epa_class_number, false);
            //Unit convert: cm->m
            isCm2m = mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_epb_cm2m, false);
            // In the vertical style the plain value text is hidden. If epi_unit_as_value is true, the
            // unit text takes over as the value view.
            if (mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
                boolean unitTV_show = mTypedArray.getBoolean(R.styleable.wd_edit_para_view_field_epi_unit_as_value, false);
                mValueTv.setVisibility(GONE);
                if (unitTV_show) {
                    // From here on, every value write in this class that targets mValueTv lands in
                    // the unit text view, and getTv returns that view.
                    mValueTv = mUnitTv;
                }
                mValueTv.setVisibility(VISIBLE);
            }

            //CheckBox_Style: mEnableCb
            mEnableValue = mTypedArray.getInt(R.styleable.wd_edit_para_view_field_epd_enable_value, 1);

        } finally {
            mTypedArray.recycle();
        }
    }

    //-----------------SeekBar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        // setProgress calls arrive with isUser false and are ignored, so only drags rewrite the
        // value text. The listener is told only when the drag stops.
        if (isUser) //Re-set text when the user drags the bar
            calculateSeekBar(progress, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a listener there is no one to report to, and the text was already updated while
        // dragging.
        if (mClickListener == null)
            return;

        int progress = seekBar.getProgress();
        calculateSeekBar(progress, true);
    }

    /**
     * Maps progress linearly onto min..max: with min 0, max 10 and 20 steps, progress 7 gives 3.5.
     * The text is divided by 100 when isCm2m is set. It keeps mSeekBarPoint decimals, or is
     * truncated to an int when that count is 0, so 3.5 becomes "3". The listener gets the
     * formatted text but the unconverted value.
     */
    public void calculateSeekBar(int progress, boolean isStopThenCallBack) {
        float value = (mMaxSeekBarValue - mMinSeekBarValue) * progress / mSeekBarMax + mMinSeekBarValue;
        float dialogValue = isCm2m ? value / 100 : value;
        String formatedText = mSeekBarPoint > 0 ? String.format(Locale.US, ("%." + mSeekBarPoint + "f"), dialogValue) : (int) dialogValue + "";
        if (isStopThenCallBack) {
            if (mClickListener != null) {
                // The last argument is 0 because the seek bar styles have no spinner index.
                mClickListener.onEPLeftClick(mID, this, formatedText, value, 0);
            }
        } else {
            mValueTv.setText(formatedText);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (mClickListener != null) {
            // The box reports 1 or 0 whatever mEnableValue is.
            float data = isChecked ? 1.0f : 0;
            mClickListener.onEPLeftClick(mID, this, "", data, 0);
        }
    }

    //-----------------------SeekBar--END---------------------------

    @Override
    public void onClick(View v) {//Input_EditText,UnitTV

        if (mClickListener == null) {
            return;
        }

        {
            // Taps are ignored in this style, because its value changes come through the check
            // box.
            if (mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog) {
                return;
            } else if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog) {
                // The dialog starts from the shown value text, with no unit and isClassNumber
                // false. Its answer returns through onDialogYes on this view.
                SupportEditParaDialog.newInstanceAndShowInput(mClickListener,
                        DialogStyle_Input_Para, mParaNameStr, mValueTv.getText().toString().trim(), "",
                        false, isDialogWarn, this);
                return;
            } else if (mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
                // The vertical style opens the compact seek bar dialog with the unit label "PWM",
                // then limits it to the range 800 to 2200.
                SupportEditParaDialog dialog = SupportEditParaDialog.newInstanceAndShowInput(mClickListener,
                        DialogStyle_Input_Para_SeekBar_Mini, mParaNameStr, mValueTv.getText().toString().trim(), "PWM",
                        true, isDialogWarn, this);
                dialog.setRangeValue(800.0, 2200.0);
                return;
            }
            // In the remaining styles the edit text holds the current value, even when it cannot
            // take focus.
            String inputText = mInputEt.getText().toString().trim();

            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input ||
                    mLayoutStyle == LayoutStyle_Input_With_Dialog_Input_Mini) {
                SupportEditParaDialog.newInstanceAndShowInput(mClickListener,
                        DialogStyle_Input_Para, mParaNameStr, inputText, mParaUnitStr,
                        isClassNumber, isDialogWarn, this);
                return;
            }
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                // The entry whose name equals the shown text is preselected. -1 means no match,
                // for example when the text is empty or not in the list.
                int defaultSelection = -1;
                int count = mParaEntryNames == null ? 0 : mParaEntryNames.length;
                // With no entry names the spinner dialog is skipped, and the tap falls through to
                // the direct report below.
                if (count > 0) {

                    if (!TextUtils.isEmpty(inputText)) {
                        for (int i = 0; i < count; i++) {
                            if (inputText.equals(mParaEntryNames[i])) {
                                defaultSelection = i;
                                break;
                            }
                        }
                    }

                    SupportEditParaDialog.newInstanceAndShowSpinner(mClickListener,
                            mParaNameStr, defaultSelection, mParaEntryNames, isDialogWarn, this);
                    return;
                }
            }
            //Plain text: call the interface directly
            float data;
            // Text that is not numeric, including empty text, is reported as 0, while the raw text
            // is passed along unchanged.
            try {
                data = Float.parseFloat(inputText);
            } catch (Exception e) {
                e.printStackTrace();
                data = 0;
            }
            mClickListener.onEPLeftClick(mID, this, inputText, data, 0);
        }
    }


    /**
     * Both flags are set so that focus is allowed or blocked for touch as well as for keys.
     */
    private void setEtFocusable(boolean isFocus) {
        if (mInputEt != null) {
            mInputEt.setFocusable(isFocus);
            mInputEt.setFocusableInTouchMode(isFocus);
        }
    }

    public Parameter getParameter() {
        return mParameter;
    }

    public boolean isEmptyParameter() {
        return mParameter == null;
    }

    /**
     * Requires that setParameter has already stored a non-null Parameter; it writes realData into
     * that object and returns it.
     */
    public Parameter getParameter(double realData) {
        mParameter.setValue(realData);
        return mParameter;
    }

    /**
     * The check box styles set the check state, the seek bar styles set the text and progress, the
     * spinner style maps the code to its name, and all other styles show the Parameter's display
     * value. A null Parameter shows "--", or in the check box styles an unchecked box that cannot
     * be clicked.
     */
    public void setParameter(Parameter parameter) {
        mParameter = parameter;
        if (mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog || mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog_Mini) {
            if (mCheckBox != null) {
                // The listener is detached while the state is set, so this change is not reported
                // back as a user toggle, and it is reattached afterwards.
                mCheckBox.setOnCheckedChangeListener(null);
                if (mParameter != null) {
                    boolean isChecked = mParameter.getValue() == mEnableValue;
                    mCheckBox.setChecked(isChecked);
                    mCheckBox.setClickable(true);
                } else {
                    mCheckBox.setChecked(false);
                    mCheckBox.setClickable(false);
                }
                mCheckBox.setOnCheckedChangeListener(this);
            }
        } else {
            if (mParameter != null) {
                if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog ||
                        mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
                    // Formatted with mSeekBarPoint decimals; with isCm2m and 1 decimal, 250
                    // becomes "2.5". The edit text is hidden in these styles, so setValue puts the
                    // text unchanged into the value text.
                    String data0 = String.format(Locale.US, "%." + mSeekBarPoint + "f",
                            isCm2m ? mParameter.getValue() / 100.0 : mParameter.getValue());
                    setValue(data0);
                    if (mSeekBar != null) {
                        //Calculate the best position of SeekBar
                        double data1 = mParameter.getValue();
                        // The progress uses the raw value rather than the divided one: min 0, max
                        // 10, 20 steps and value 3.5 give progress 7.
                        int param = (int) Math.round(1.0 * mSeekBarMax * (data1 - mMinSeekBarValue) / (mMaxSeekBarValue - mMinSeekBarValue));
                        mSeekBar.setProgress(param);
                    }
                } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
                    //根据parameter的值来选择String[]
                    int length = mParaEntryCodes.length;
                    // The value is truncated to an int before it is compared with the codes. A
                    // matching code with no name at its index shows empty text, and if no code
                    // matches, the shown text stays as it was.
                    int paramValue = (int) mParameter.getValue();
                    int index = 0;
                    while (index < length) {//choose the current value
                        if (mParaEntryCodes[index] == paramValue) {
                            if (index < mParaEntryNames.length) {
                                setValue(mParaEntryNames[index]);
                            } else {
                                setValue(null);
                            }
                        }
                        index++;
                    }
                } else {
                    // Every style not handled above shows the Parameter's own display value.
                    setValue(mParameter.getDisplayValue());
                }
            } else {
                setValue("--");
            }

        }
    }

    /*-------------EditText Listener----------------*/
    public interface OnEPClick {
        /**
         * content is the text as shown or typed, and data is its numeric value. spinnerIndex is
         * the chosen entry in the spinner style and 0 otherwise.
         */
        void onEPLeftClick(int id, WDEditParaView view, String content, float data, int spinnerIndex);
    }

    public String getName() {
        return mNameTv.getText().toString();
    }

    public EditText getEt() {
        return mInputEt;
    }

    public TextView getTv() {
        return mValueTv;
    }

    /**
     * In the three listed styles both the text and the progress change; data 5 with min 0, max 10
     * and 20 steps gives progress 10. The text is the plain integer, with no decimals and no
     * division by 100.
     */
    public WDEditParaView setValueInt(int data) {
        if (mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_CheckBox_With_Dialog) {
            String dataStr = "" + data;
            mValueTv.setText(dataStr);
            if (mSeekBar != null) {
                //Calculate the best position of SeekBar
                int param = Math.round(1.0f * mSeekBarMax * (data - mMinSeekBarValue) / (mMaxSeekBarValue - mMinSeekBarValue));
                mSeekBar.setProgress(param);
            }
        } else {
            if (mInputEt != null && mInputEt.getVisibility() == VISIBLE) {
                mInputEt.setText("" + data);
            } else {
                mValueTv.setText("" + data);
            }
        }
        return this;
    }

    /**
     * For a visible edit text, isClassNumber takes priority and truncates, so "3.9" becomes "3".
     * Otherwise isCm2m divides by 100, so "150" becomes "1.5". Text that cannot be parsed becomes
     * 0. The value text gets the string unchanged, or empty text for null or empty input.
     */
    public WDEditParaView setValue(String data) {
        if (mInputEt != null && mInputEt.getVisibility() == VISIBLE) {
            if (!TextUtils.isEmpty(data)) {
                if (isClassNumber) {
                    int data0;
                    try {
                        data0 = (int) Double.parseDouble(data);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        data0 = 0;
                    }
                    mInputEt.setText(data0 + "");
                } else {
                    if (isCm2m) {
                        double data1;
                        try {
                            data1 = Double.parseDouble(data);
                            data1 /= 100;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            data1 = 0;
                        }
                        mInputEt.setText(formatter.format(data1));
                    } else {
                        mInputEt.setText(data);
                    }
                }
            } else {
                mInputEt.setText("");
            }

        } else {
            if (!TextUtils.isEmpty(data))
                mValueTv.setText(data);
            else
                mValueTv.setText("");
        }
        return this;
    }

    /**
     * Used to set a listener to handle the click event for this view.
     *
     * @param listener The listener instance.
     */
    public WDEditParaView setEPClickListener(Fragment listener) {
        // Anything that does not implement OnEPClick, including null, is logged and clears the
        // listener, which silences every report from this view.
        if (!(listener instanceof OnEPClick)) {
            Timber.tag("## setEPClickListener").e("Parent Context must implement" + OnEPClick.class.getName());
            mClickListener = null;
        } else {
            mClickListener = (OnEPClick) listener;
        }
        return this;
    }

    @Override
    public void onDialogYes(String tag, Object data, int spinnerIndex) {
        // Forwards without a dialog reference; the four-argument handler does not use the dialog
        // parameter.
        onDialogYes(null, tag, data, spinnerIndex);
    }

    @Override
    public void onDialogYes(BaseDialogFragment dialog, String tag, Object data, int spinnerIndex) {
        if (mClickListener == null) {
            return;
        }

        String dataStr = "";
        int index = 0;
        // Both input tags and the spinner tag carry a String. Any other tag leaves dataStr empty
        // and index 0.
        if (DialogStyle_Input_Para.equals(tag) || DialogStyle_Input_Para_SeekBar_Mini.equals(tag)) {
            dataStr = (String) data;
        } else if (DialogStyle_Spinner.equals(tag)) {
            dataStr = (String) data;
            index = spinnerIndex;
        }

        // These styles treat the answer as a number, and text that does not parse is reported as
        // 0. With isCm2m, "1.5" is reported with data 150, the inverse of the division applied for
        // display.
        if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input ||
                mLayoutStyle == LayoutStyle_Input_With_Dialog_Input_Mini ||
                mLayoutStyle == LayoutStyle_SeekBar_Horizontal_With_Dialog ||
                mLayoutStyle == LayoutStyle_SeekBar_Vertical_With_Dialog) {
            //把data数据传给外面
            float data0;
            try {
                data0 = Float.parseFloat(dataStr);
            } catch (Exception e) {
                e.printStackTrace();
                data0 = 0;
            }
            mClickListener.onEPLeftClick(mID, this, dataStr, isCm2m ? data0 * 100 : data0, index);
            // Only the mini input style writes the confirmed text back itself; the other styles
            // leave the display unchanged here.
            if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Input_Mini) {
                mInputEt.setText(dataStr);
            }
        } else if (mLayoutStyle == LayoutStyle_Input_With_Dialog_Spinner) {
            //默认是Spinner样式
            if (index < mParaEntryCodes.length) {
                // The reported value is the code at the chosen index, not the name. An index
                // beyond the codes array reports nothing.
                mClickListener.onEPLeftClick(mID, this, dataStr, mParaEntryCodes[index], index);
            }

        }
    }
}
