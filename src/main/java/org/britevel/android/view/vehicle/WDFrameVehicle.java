/*
 * Lays out a ring of WDFrameMotor children for a vehicle type and draws spokes from the centre to
 * each position. VehicleData turns a type number into a motor list, an axis count and an oval
 * flag. initMotor adds one child per motor in list order, so child i matches data entry i, which
 * onLayout relies on. forEachVertex spreads axisCount points evenly on a circle; onLayout centres
 * children on them and onDraw draws the spokes, both using the size and centre stored by
 * onSizeChanged. In oval types each point carries two children pushed apart vertically, and clicks
 * on a child report its MotorBean to the listener.
 */
package org.britevel.android.view.vehicle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;

public class WDFrameVehicle extends RelativeLayout {
    private static final int Color_Line = 0xFF60507F;
    /**
     * Built as type 4: four positions with two motors each.
     */
    private final VehicleData mVehicleData = new VehicleData(4);
    private float mMotorRadius;
    private float mMotorArcWidth;
    private float mMotorTextSize;
    private float mLineWidth;
    private float mWidth;
    private float mHeight;
    private float mCircleCenterX;
    private float mCircleCenterY;
    private Paint mLinePaint;
    /**
     * Read at click time, so it may be set after the children exist; null means clicks are
     * ignored.
     */
    private OnClickMotorListener mClickMotorListener;
    public WDFrameVehicle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(attrs);
        initMotor();
        // ViewGroups skip onDraw by default, and the spokes are drawn there.
        setWillNotDraw(false);
    }
    /**
     * Attribute values fall back to dp and sp defaults; the TypedArray is recycled once every
     * value is read.
     */
    private void initData(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wd_frame_vehicle_view_field);
        mMotorRadius = typedArray.getDimension(R.styleable.wd_frame_vehicle_view_field_fvc_motor_radius, dp2px(30));
        mMotorArcWidth = typedArray.getDimension(R.styleable.wd_frame_vehicle_view_field_fvb_motor_arc_width, dp2px(2));
        mMotorTextSize = typedArray.getDimension(R.styleable.wd_frame_vehicle_view_field_fvd_motor_text_size, sp2px(10));
        mLineWidth = typedArray.getDimension(R.styleable.wd_frame_vehicle_view_field_fva_line_width, dp2px(2));
        typedArray.recycle();
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setColor(Color_Line);
    }

    /**
     * The child's position in the view list equals its index in data, which the index arithmetic
     * in onLayout depends on. Each click handler captures its own MotorBean.
     */
    private void initMotor() {
        int motorCount = mVehicleData.motorCount;
        for (int i = 0; i < motorCount; i++) {
            final VehicleData.MotorBean motor = mVehicleData.data.get(i);
            WDFrameMotor wdFrameMotor = new WDFrameMotor(getContext(), mMotorRadius, mMotorArcWidth, mMotorTextSize, motor.displayName, motor.isCW, motor.isUp, motor.isOval);
            addView(wdFrameMotor, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wdFrameMotor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickMotorListener != null) {
                        mClickMotorListener.onClickMotor(motor);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places the children first, then each one is moved onto its vertex;
        // measured sizes come from the motor view's fixed size.
        super.onLayout(changed, l, t, r, b);
        final boolean isOval = mVehicleData.isOval;
        forEachVertex(new OnVertexRetrievedCallback() {
            @Override
            public void onNextVertex(int index, float startX, float startY) {
                if (isOval) {
                    // Vertex i owns children 2i and 2i+1. For type 4, vertex 1 takes children 2
                    // and 3 (values 4 and 3).
                    index = index * 2;
                }
                WDFrameMotor wdFrameMotor = (WDFrameMotor) getChildAt(index);
                float nameHeight = wdFrameMotor.getLabelHeight();
                // Example: a tag height of 14 gives getLabelHeight 10.5 and a gap of 15.75 pixels
                // each way.
                float offsetGap = nameHeight * 1.5f;
                int theViewHeight = wdFrameMotor.getMeasuredHeight();
                int theViewWidth = wdFrameMotor.getMeasuredWidth();
                if (isOval) {
                    int left = (int) (startX - theViewWidth / 2);
                    float top = startY - theViewHeight / 2;
                    int right = (int) (startX + theViewWidth / 2);
                    float bottom = startY + theViewHeight / 2;
                    WDFrameMotor wdFrameMotor1 = (WDFrameMotor) getChildAt(index);
                    // The first child of a pair (isUp false in every oval type) moves down and the
                    // second (isUp true) moves up, so both tags face away from each other.
                    wdFrameMotor1.layout(left, (int) (top + offsetGap), right, (int) (bottom + offsetGap));
                    WDFrameMotor wdFrameMotor2 = (WDFrameMotor) getChildAt(index + 1);
                    wdFrameMotor2.layout(left, (int) (top - offsetGap), right, (int) (bottom - offsetGap));
                } else {
                    // Integer halving: an odd width of 221 gives 110, so the child spans one pixel
                    // less than its measure.
                    int left = (int) (startX - theViewWidth / 2);
                    int top = (int) (startY - theViewHeight / 2);
                    int right = (int) (startX + theViewWidth / 2);
                    int bottom = (int) (startY + theViewHeight / 2);
                    wdFrameMotor.layout(left, top, right, bottom);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // View.layout calls this before onLayout, so forEachVertex sees the current size.
        mWidth = w;
        mHeight = h;
        mCircleCenterX = w / 2f;
        mCircleCenterY = h / 2f;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // View.draw runs onDraw before the children are drawn, so the spokes lie under the motor
        // icons.
        super.onDraw(canvas);
        forEachVertex(new OnVertexRetrievedCallback() {
            @Override
            public void onNextVertex(int index, float startX, float startY) {
                canvas.drawLine(mCircleCenterX, mCircleCenterY, startX, startY, mLinePaint);
            }
        });
    }

    /**
     * Angles run clockwise from 12 o'clock, and the first vertex sits half a step past it. For 4
     * vertices that is 45, 135, 225 and 315 degrees (top-right, bottom-right, bottom-left,
     * top-left); for 3 it is 60, 180 and 300.
     */
    private void forEachVertex(OnVertexRetrievedCallback callback) {
        final int vertexCount = mVehicleData.axisCount;
        // 绘制角度
        final float angle = (float) (2 * Math.PI / vertexCount);
        // 顶点所在圆的半径
        final float radius = Math.min(mWidth / 2, mHeight / 2) - mMotorRadius - dp2px(10);
        for (int i = 0; i < vertexCount; i++) {
            // Screen y grows downward, so y subtracts cosine to put angle 0 at the top.
            callback.onNextVertex(i, (float) (mCircleCenterX + radius * Math.sin(angle / 2 + angle * i)), (float) (mCircleCenterY - radius * Math.cos(angle / 2 + angle * i)));
        }
    }

    /**
     * The data must change before initMotor rebuilds the children from it; removing and adding
     * views schedules a new layout.
     */
    public void setVehicleData(int type, View[] motorViews) {
        mVehicleData.setVehicleType(type);
        removeAllViews();
        initMotor();
        invalidate();
        // The external array is only touched when it has at least nine entries. Its first eight
        // are shown up to motorCount; for type 7 (count 3), entries 0–2 are shown, then 2 is
        // hidden and 3 and 8 are shown.
        if (motorViews != null && motorViews.length > 8) {
            final int count = motorViews.length;
            for (int i = 0; i < count && i < 8; i++) {
                if (i < mVehicleData.motorCount) {
                    motorViews[i].setVisibility(VISIBLE);
                } else {
                    motorViews[i].setVisibility(GONE);
                }
            }
            if (type == 7) {
                motorViews[2].setVisibility(GONE);
                motorViews[3].setVisibility(VISIBLE);
                motorViews[8].setVisibility(VISIBLE);
            } else {
                motorViews[8].setVisibility(GONE);
            }
        }
    }


    public void setOnClickMotorListener(OnClickMotorListener clickMotorListener) {
        mClickMotorListener = clickMotorListener;
    }

    public interface OnClickMotorListener {
        void onClickMotor(VehicleData.MotorBean motor);
    }


    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the first bean whose displayName equals s; null or empty input returns null.
     */
    public VehicleData.MotorBean getMotor(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        for (VehicleData.MotorBean motorBean : mVehicleData.data) {
            if (s.equals(motorBean.displayName)) {
                return motorBean;
            }
        }
        return null;
    }

    private interface OnVertexRetrievedCallback {
        void onNextVertex(int index, float startX, float startY);
    }

    public int getMotorCount() {
        return mVehicleData.motorCount;
    }

    /**
     * Every field is rewritten by initData, so a type change fully replaces the previous setup.
     */
    public static class VehicleData {
        public int vehicleType;
        public boolean isOval;
        public int motorCount;
        public int axisCount;
        public final List<MotorBean> data = new ArrayList<>();

        public VehicleData(int type) {
            vehicleType = type;
            initData(type);
        }

        public void setVehicleType(int type) {
            vehicleType = type;
            initData(type);
        }

        /**
         * In each branch motorCount equals the number of entries added, and list order is the
         * vertex order. Oval types have motorCount = 2·axisCount with entries in pairs (isUp
         * false, then true). Any unknown type gets the four-motor default.
         */
        private List<MotorBean> initData(int type) {
            data.clear();
            if (type == 7) {
                axisCount = motorCount = 3;
                isOval = false;
                data.add(new MotorBean(1, "1", false, true, isOval));
                data.add(new MotorBean(2, "4", false, false, isOval));
                data.add(new MotorBean(4, "2", false, true, isOval));
            } else if (type == 2) {
                axisCount = motorCount = 6;
                isOval = false;
                data.add(new MotorBean(1, "5", false, true, isOval));
                data.add(new MotorBean(2, "1", true, true, isOval));
                data.add(new MotorBean(3, "4", false, false, isOval));
                data.add(new MotorBean(4, "6", true, false, isOval));
                data.add(new MotorBean(5, "2", false, true, isOval));
                data.add(new MotorBean(6, "3", true, true, isOval));
            } else if (type == 3) {
                axisCount = motorCount = 8;
                isOval = false;
                data.add(new MotorBean(1, "1", true, true, isOval));
                data.add(new MotorBean(2, "3", false, true, isOval));
                data.add(new MotorBean(3, "8", true, true, isOval));
                data.add(new MotorBean(4, "4", false, false, isOval));
                data.add(new MotorBean(5, "2", true, false, isOval));
                data.add(new MotorBean(6, "6", false, true, isOval));
                data.add(new MotorBean(7, "7", true, true, isOval));
                data.add(new MotorBean(8, "5", false, true, isOval));
            } else if (type == 4) {
                // Four vertices with two motors each; the list alternates lower and upper motor
                // per vertex.
                axisCount = 4;
                motorCount = 8;
                isOval = true;
                data.add(new MotorBean(2, "6", true, false, isOval));
                data.add(new MotorBean(1, "1", false, true, isOval));
                data.add(new MotorBean(4, "7", false, false, isOval));
                data.add(new MotorBean(3, "4", true, true, isOval));
                data.add(new MotorBean(6, "8", true, false, isOval));
                data.add(new MotorBean(5, "3", false, true, isOval));
                data.add(new MotorBean(8, "5", false, false, isOval));
                data.add(new MotorBean(7, "2", true, true, isOval));
            } else if (type == 5) {
                axisCount = 3;
                motorCount = 6;
                isOval = true;
                data.add(new MotorBean(2, "2", false, false, isOval));
                data.add(new MotorBean(1, "1", true, true, isOval));
                data.add(new MotorBean(4, "4", false, false, isOval));
                data.add(new MotorBean(3, "3", true, true, isOval));
                data.add(new MotorBean(6, "6", false, false, isOval));
                data.add(new MotorBean(5, "5", true, true, isOval));
            } else {
                axisCount = motorCount = 4;
                isOval = false;
                data.add(new MotorBean(1, "1", false, true, isOval));
                data.add(new MotorBean(2, "4", true, true, isOval));
                data.add(new MotorBean(3, "2", false, true, isOval));
                data.add(new MotorBean(4, "3", true, true, isOval));
            }
            return data;
        }

        public static class MotorBean {
            public int value;
            public String displayName;
            public boolean isCW;
            public boolean isUp;
            public boolean isOval;

            /**
             * value is the motor's numeric id and displayName is the label drawn in its centre
             * dot; the two differ, e.g. value 2 is shown as "4" for type 7.
             */
            public MotorBean(int value, String displayName, boolean isCW, boolean isUp, boolean isOval) {
                this.value = value;
                this.displayName = displayName;
                this.isCW = isCW;
                this.isUp = isUp;
                this.isOval = isOval;
            }


        }
    }
}
