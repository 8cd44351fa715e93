/*
 * Motor test screen. It has one button per motor (1 to 8), a servo button, start-all and stop-all
 * buttons, and a button that cycles the frame diagram. Taps on motors in the diagram also start
 * tests. Throttle and duration come from two edit views into mThrottle and mTimeout, and those
 * values are passed to every test. On refresh, the FRAME_CLASS value picks the diagram layout, and
 * setVehicleData receives the button array together with it. CacheHelper's motor-test flag is set
 * true when the view is created and false in onDestroy.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.galbedex.tower.basekit.utils.common.CacheHelper;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;
import org.britevel.android.view.vehicle.WDFrameVehicle;

/**
 * 电机测试
 */
public class VSMotorTestFragment extends VSBaseFragment implements View.OnClickListener, WDEditParaView.OnEPClick, WDFrameVehicle.OnClickMotorListener {
    private static final String Parameter_Name_Frame_Class = "FRAME_CLASS";

    /**
     * Each id here gets this fragment as its click listener, and mButtonList holds the views in
     * this same order.
     */
    private static final int[] List_Item_Id = {R.id.motor_test_start_motors_1_btn, R.id.motor_test_start_motors_2_btn,
            R.id.motor_test_start_motors_3_btn, R.id.motor_test_start_motors_4_btn,
            R.id.motor_test_start_motors_5_btn, R.id.motor_test_start_motors_6_btn,
            R.id.motor_test_start_motors_7_btn, R.id.motor_test_start_motors_8_btn,
            R.id.motor_test_start_motors_servo_btn, R.id.motor_test_start_all_motors_btn,
            R.id.motor_test_stop_all_motors_btn, R.id.motor_test_test_vehicle_type_btn};
    private View[] mButtonList;
    private WDEditParaView mThrottleView;
    private WDEditParaView mDurationView;
    private WDFrameVehicle mWDFrameVehicle;
    private Parameter mFrameClassParameter;
    /**
     * Diagram type used until FRAME_CLASS is read, and also the counter for the cycle button. The
     * throttle and timeout defaults are shown in the edit views on creation.
     */
    private int mVehicleType = 1;
    private int mThrottle = 5;// Throttle 油门
    private int mTimeout = 2;// Timeout 秒

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_motor_test, viewGroup, false);
        mButtonList = new View[List_Item_Id.length];
        for (int i = 0; i < mButtonList.length; i++) {
            mButtonList[i] = view.findViewById(List_Item_Id[i]);
            mButtonList[i].setOnClickListener(this);
        }
        mThrottleView = view.findViewById(R.id.motor_test_throttle_ep);
        mThrottleView.setEPClickListener(this);
        mDurationView = view.findViewById(R.id.motor_test_duration_ep);
        mDurationView.setEPClickListener(this);
        mWDFrameVehicle = (WDFrameVehicle) view.findViewById(R.id.motor_test_frame_vehicle);
        mWDFrameVehicle.setOnClickMotorListener(this);

        mThrottleView.setValueInt(mThrottle);
        mDurationView.setValueInt(mTimeout);
        mWDFrameVehicle.setVehicleData(mVehicleType, mButtonList);
        CacheHelper.INSTANCE.setMotorTestFragment(true);
        return view;
    }

    @Override
    protected void onVSRefreshView(String eventName) {
        Parameters parameters = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
        List<Parameter> mParameterList = parameters.getParameters();
        if (mParameterList == null || mParameterList.isEmpty()) {
            return;
        }
        mFrameClassParameter = parameters.getParameter(Parameter_Name_Frame_Class);
        if (mFrameClassParameter != null) {
            // The value is truncated to int. mVehicleType is not changed here, so the cycle button
            // continues from its own count.
            mWDFrameVehicle.setVehicleData((int) mFrameClassParameter.getValue(), mButtonList);
        }
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CacheHelper.INSTANCE.setMotorTestFragment(false);
    }

    @Override
    public void onClick(View view) {
        // The motor count is read once on the UI thread, so the start-all thread below works from
        // a fixed number.
        int motorCount = mWDFrameVehicle.getMotorCount();
        switch (view.getId()) {
            case R.id.motor_test_start_motors_1_btn:
            case R.id.motor_test_start_motors_2_btn:
            case R.id.motor_test_start_motors_3_btn:
            case R.id.motor_test_start_motors_4_btn:
            case R.id.motor_test_start_motors_5_btn:
            case R.id.motor_test_start_motors_6_btn:
            case R.id.motor_test_start_motors_7_btn:
            case R.id.motor_test_start_motors_8_btn:
                // A motor button's tag is its key into the diagram's motors. An untagged button or
                // an unknown key does nothing.
                if (view.getTag() == null) return;
                WDFrameVehicle.VehicleData.MotorBean motorBean = mWDFrameVehicle.getMotor(view.getTag().toString().trim());
                if (motorBean == null) return;
                testMotor(motorBean.displayName, motorBean.value, mThrottle, mTimeout);
                break;
            case R.id.motor_test_start_motors_servo_btn:
                // The servo button sends output number 3 with the current throttle and timeout.
                testMotor("", 3, mThrottle, mTimeout);
                break;
            case R.id.motor_test_start_all_motors_btn:
                // Commands are sent from a new thread, one per motor for motors 1 to
                // min(motorCount, 8), with a 30 ms sleep after each. With 6 motors that is 6
                // commands and 180 ms of sleeping.
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 1; i <= motorCount && i <= 8; i++) {
                            testMotor("", i, mThrottle, mTimeout);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
                break;
            case R.id.motor_test_stop_all_motors_btn:
                // Stop sends throttle 0 and time 0 to motors 1 to motorCount on the UI thread,
                // with no cap of 8 and no delay.
                for (int i = 1; i <= motorCount; i++) {
                    testMotor("", i, 0, 0);
                }
                break;
            case R.id.motor_test_test_vehicle_type_btn:      //更改机型测试
                // The type cycles through 0 to 7, so after 7 it wraps to 0.
                mVehicleType = (mVehicleType + 1) % 8;
                mWDFrameVehicle.setVehicleData(mVehicleType, mButtonList);
                break;
        }
    }

    @Override
    public void onEPLeftClick(int mId, WDEditParaView mWDEditParaView, String mEPName, float mPlatInShow, int posInList) {
        // The shown float is truncated to int, so 7.9 becomes 7. New values apply only to later
        // tests.
        switch (mId) {
            case 100:               //Throttle 油门
                mThrottle = (int) mPlatInShow;
                break;
            case 101:               //Timeout 秒
                mTimeout = (int) mPlatInShow;
                break;
        }
    }

    /**
     * Every button and diagram path goes through here, so a disconnected drone sends nothing. This
     * check is repeated for each motor in the start-all thread.
     */
    private void testMotor(String nameInShow, int motorNumber, int throttleValue, int timeValue) {
        if (isDisconnectedDrone()) return;
        VehicleApi.getApi(getDrone()).motorTest(motorNumber, throttleValue, timeValue, 0);
    }

    @Override
    public void onClickMotor(WDFrameVehicle.VehicleData.MotorBean motorBean) {
        testMotor(motorBean.displayName, motorBean.value, mThrottle, mTimeout);
    }
}
