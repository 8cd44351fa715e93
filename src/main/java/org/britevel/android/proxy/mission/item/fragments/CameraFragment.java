/*
 * Base card for survey-style mission items that lets the user pick a camera from a spinner or type
 * custom camera parameters into five numeric editors. onApiConnected fills the spinner from the
 * drone's camera attribute and binds the editors. The other methods rely on the view fields that
 * it sets. initCustomCameraParaData copies a SurveyDetail into the editors and
 * saveCustomCameraParaData copies them back. Any editor change calls submitForBuilding, which a
 * subclass can override to rebuild the item.
 */
package org.britevel.android.proxy.mission.item.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.raltatix.services.android.lib.drone.mission.item.complex.GroundSurvey;
import com.raltatix.services.android.lib.drone.mission.item.complex.Survey;
import com.raltatix.services.android.lib.drone.mission.item.complex.SurveyDetail;
import com.raltatix.services.android.lib.drone.property.CameraProxy;

import java.util.Collections;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.proxy.mission.item.adapters.CamerasAdapter;
import org.britevel.android.view.WDEditAltitudeView;
import org.britevel.android.view.spinners.SpinnerSelfSelect;

public abstract class CameraFragment extends CardWheelFragment implements SpinnerSelfSelect
        .OnSpinnerItemSelectedListener, WDEditAltitudeView.OnEAListener {

    /**
     * This is the adapter used to list the available cameras.
     */
    protected CamerasAdapter cameraAdapter;

    /**
     * This is the spinner used to select the camera.
     */
    protected SpinnerSelfSelect cameraSpinner;

    private View mCustomCameraParaLL;

    /**
     * The five editors hold sensor width and height, image width and height, and focal length; all
     * are read and written through their meters accessors, even the pixel counts.
     */
    private WDEditAltitudeView mSensorWidthEA;
    private WDEditAltitudeView mSensorHeightEA;
    private WDEditAltitudeView mImageWidthEA;
    private WDEditAltitudeView mImageHeightEA;
    private WDEditAltitudeView mFocalLengthEA;

    protected boolean isGroundSurvey() {
        return firstMissionItem instanceof GroundSurvey;
    }

    /**
     * Requires firstMissionItem to be a Survey; any other type makes the cast throw
     * ClassCastException.
     */
    protected SurveyDetail getSurveyDetail() {
        return ((Survey) firstMissionItem).getSurveyDetail();
    }

    @Override
    public void onApiConnected() {
        super.onApiConnected();

        // Can't do much if there's no mission item set.
        if (commandAdapter == null)
            return;

        // The spinner and editor fields are assigned only past the guard above; if it returned
        // early they stay null.
        final View view = getView();

        getContext();
        CameraProxy camera = (CameraProxy) getDrone().getAttribute("com.raltatix.services.android.lib.attribute.CAMERA");

        // With no camera attribute on the drone, the spinner gets an empty list rather than null.
        List cameras = camera == null ? Collections.emptyList() : camera.getAvailableCameraInfos();
        cameraAdapter = new CamerasAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cameras);
        cameraAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        cameraSpinner = (SpinnerSelfSelect) view.findViewById(R.id.cameraFileSpinner);
        cameraSpinner.setAdapter(cameraAdapter);
        cameraSpinner.setOnSpinnerItemSelectedListener(this);

        // 自定义的参数视图
        mCustomCameraParaLL = view.findViewById(R.id.custom_camera_para);
        mSensorWidthEA = (WDEditAltitudeView) view.findViewById(R.id.sensorWidthEA);
        mSensorHeightEA = (WDEditAltitudeView) view.findViewById(R.id.sensorHeightEA);
        mImageWidthEA = (WDEditAltitudeView) view.findViewById(R.id.imageWidthEA);
        mImageHeightEA = (WDEditAltitudeView) view.findViewById(R.id.imageHeightEA);
        mFocalLengthEA = (WDEditAltitudeView) view.findViewById(R.id.focalLengthEA);

        mSensorWidthEA.setEAChangedListener(this);
        mSensorHeightEA.setEAChangedListener(this);
        mImageWidthEA.setEAChangedListener(this);
        mImageHeightEA.setEAChangedListener(this);
        mFocalLengthEA.setEAChangedListener(this);

    }

    @Override
    public void onSpinnerItemSelected(Spinner spinner, int position) {
        if (spinner.getId() == R.id.cameraFileSpinner && cameraAdapter.isEmpty()) {
        }
    }

    protected void setCustomCameraParaVisibility(boolean customVisibility) {
        if (customVisibility) {
            mCustomCameraParaLL.setVisibility(View.VISIBLE);
            // Posting defers the width read until the queued message runs, after the panel made
            // visible above has had a chance to be laid out; read at once, the width could still
            // be 0 from while the panel was gone. The focal length editor is then sized to the
            // image height editor's width.
            mImageHeightEA.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = mFocalLengthEA.getLayoutParams();
                    layoutParams.width = mImageHeightEA.getWidth();
                    mFocalLengthEA.setLayoutParams(layoutParams);
                }
            });
        } else {
            mCustomCameraParaLL.setVisibility(View.GONE);
        }
    }

    protected void saveCustomCameraParaData(SurveyDetail surveyDetail) {
        if (surveyDetail != null) {
            surveyDetail.setSensorWidth(mSensorWidthEA.getValueInMeters());
            surveyDetail.setSensorHeight(mSensorHeightEA.getValueInMeters());
            // Image sizes are stored as int, so the cast truncates toward zero: an editor value of
            // 4000.9 is saved as 4000.
            surveyDetail.setImageWidth((int) mImageWidthEA.getValueInMeters());
            surveyDetail.setImageHeight((int) mImageHeightEA.getValueInMeters());
            surveyDetail.setFocalLength(mFocalLengthEA.getValueInMeters());
        }
    }

    /**
     * Does nothing on null; otherwise the inverse of saveCustomCameraParaData, with the int image
     * sizes widened to double.
     */
    protected void initCustomCameraParaData(SurveyDetail surveyDetail) {
        if (surveyDetail != null) {
            mSensorWidthEA.setValueInMeters(surveyDetail.getSensorWidth());
            mSensorHeightEA.setValueInMeters(surveyDetail.getSensorHeight());
            mImageWidthEA.setValueInMeters(surveyDetail.getImageWidth());
            mImageHeightEA.setValueInMeters(surveyDetail.getImageHeight());
            mFocalLengthEA.setValueInMeters(surveyDetail.getFocalLength());
        }
    }

    /**
     * Does nothing in this class; because onOnEAChanged calls it after each editor change,
     * overriding it is how a subclass reacts to edited camera parameters.
     */
    protected void submitForBuilding() {
    }

    @Override
    public void onOnEAChanged(int viewId, WDEditAltitudeView editAltitude, double eaValue) {
        // 尺寸参数的发生改变也需要重新得到相机对应部分 UI 数据参数

        submitForBuilding();
    }

}
