/*
 * Holds the connection choice as one app-wide object: device type, open-source flag, camera type
 * and which video feeds are on. getInstance loads it from BriteVelPrefs on first use. Each setter
 * changes the fields and then calls save, which normalises them through checkValid before writing
 * them back. Both constructors also run checkValid, so a new object already follows the
 * device/camera rules. The other methods read the fields to decide which camera views to show and
 * to compare two configurations, either fully or ignoring the video options.
 */
package org.britevel.android.model;

import com.galbedex.tower.basekit.utils.common.LibKit;

import java.io.Serializable;

import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.utils.prefs.BriteVelPrefs;

public class SelectConnectCfg implements Serializable {

    /**
     * Holds whatever BriteVelPrefs returned on the first getInstance call and is never reset in
     * this class.
     */
    private static SelectConnectCfg instance;

    public SelectDeviceEnum deviceEnum;
    public boolean openSource;
    public SelectCameraEnum cameraEnum;

    public boolean serialVideoState;
    public boolean networkVideoState;
    /**
     * Compared in equalsAll only when the camera uses a custom path and network video is on.
     */
    public String customVideoPath;

    /**
     * Lazily loaded once from BriteVelPrefs. It is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized SelectConnectCfg getInstance() {
        if (instance == null)
            instance = BriteVelPrefs.getInstance(LibKit.INSTANCE.getApplication()).getSelectConnectCfg();
        return instance;
    }

    public SelectConnectCfg(SelectDeviceEnum deviceEnum, boolean openSource, SelectCameraEnum cameraEnum) {
        // Default video flags depend on the device. For H16, network video is on and serial video
        // is off. For any other device, serial is on and network is off. The custom path starts
        // empty.
        this(deviceEnum, openSource, cameraEnum, deviceEnum != SelectDeviceEnum.H16, deviceEnum == SelectDeviceEnum.H16, "");
    }

    public SelectConnectCfg(SelectDeviceEnum deviceEnum, boolean openSource, SelectCameraEnum cameraEnum,
                            boolean serialVideoState, boolean networkVideoState, String customVideoPath) {
        this.deviceEnum = deviceEnum;
        this.openSource = openSource;
        this.cameraEnum = cameraEnum;

        this.serialVideoState = serialVideoState;
        this.networkVideoState = networkVideoState;
        this.customVideoPath = customVideoPath;
        checkValid();
    }

    /**
     * Builds a copy from the current fields. checkValid runs on it again, which leaves
     * already-valid values unchanged.
     */
    public SelectConnectCfg newInstance() {
        return new SelectConnectCfg(deviceEnum, openSource, cameraEnum,
                serialVideoState, networkVideoState, customVideoPath);
    }

    /**
     * Copies every field from other into this object rather than replacing it, so holders of this
     * reference see the change. isChildSuccess is passed unchanged to BriteVelPrefs.
     */
    public void setSelectConnectCfgAndSave(SelectConnectCfg other, boolean isChildSuccess) {
        deviceEnum = other.deviceEnum;
        openSource = other.openSource;
        cameraEnum = other.cameraEnum;

        serialVideoState = other.serialVideoState;
        networkVideoState = other.networkVideoState;
        customVideoPath = other.customVideoPath;

        save(isChildSuccess);
    }

    public void setDeviceEnumAndSave(SelectDeviceEnum deviceEnum) {
        // The NONE check has to read the old device before the assignment below. Leaving NONE
        // takes the new device's default open-source flag and camera. Later device changes keep
        // the current camera and flag, and save then corrects them through checkValid.
        if(this.deviceEnum == SelectDeviceEnum.NONE){
            this.openSource = deviceEnum.getDefaultOpenSource();
            this.cameraEnum = deviceEnum.getDefaultCameraEnum();
        }
        this.deviceEnum = deviceEnum;
        save(false);
    }

    public void setCameraEnumAndSave(SelectCameraEnum cameraEnum) {
        this.cameraEnum = cameraEnum;
        save(false);
    }

    private void save(boolean isChildSuccess) {
        // Normalising first means BriteVelPrefs is never handed a camera/device combination that
        // checkValid would reject.
        checkValid();
        BriteVelPrefs.getInstance(LibKit.INSTANCE.getApplication()).setSelectConnectCfg(this, isChildSuccess);
    }

    private SelectConnectCfg checkValid() {
        // T12_T10, H12 and T12_T10_TCP always force ONLY_PFV and leave openSource as it is. For
        // other devices, ONLY_ZINGTO forces openSource off. Any other camera that cannot change is
        // replaced by NORMAL_CUSTOM.
        if (deviceEnum == SelectDeviceEnum.T12_T10 || deviceEnum == SelectDeviceEnum.H12 || deviceEnum == SelectDeviceEnum.T12_T10_TCP) {
            this.cameraEnum = SelectCameraEnum.ONLY_PFV;
        } else if (this.cameraEnum == SelectCameraEnum.ONLY_ZINGTO) {
            openSource = false;
        } else if (!cameraEnum.isSupportChangeCamera()) {
            cameraEnum = SelectCameraEnum.NORMAL_CUSTOM;
        }
        return this;
    }

    public boolean isH16() {
        // H20 counts as H16 here, whereas the three-argument constructor's video defaults test for
        // H16 alone.
        return deviceEnum == SelectDeviceEnum.H16 || deviceEnum == SelectDeviceEnum.H20;
    }

    public int getConnectionParameterType() {
        return deviceEnum.getConnectionParameterType();
    }

    /**
     * A camera with a serial feed is shown only when serial video is on. A camera without one is
     * shown only when network video is on. Example: serialVideoState false, networkVideoState true
     * and a serial camera gives false.
     */
    public boolean isShowFirstCamera() {
        if (serialVideoState && cameraEnum.hasSerialCamera()) {
            return true;
        }
        return networkVideoState && !cameraEnum.hasSerialCamera();
    }

    public boolean isShowSecondCamera() {
        return networkVideoState && cameraEnum.hasSecondCamera();
    }


    /**
     * 忽略 video 选项
     *
     * @param other other
     * @return True = 匹配
     */
    public boolean equalsIgnoreNetwork(SelectConnectCfg other) {
        if (this.deviceEnum != other.deviceEnum) return false;
        if (this.openSource != other.openSource) return false;
        // Two different camera types still match when both support changing camera.
        return this.cameraEnum == other.cameraEnum || (this.cameraEnum.isSupportChangeCamera() && other.cameraEnum.isSupportChangeCamera());
    }

    public boolean equalsAll(SelectConnectCfg other) {
        if (this.deviceEnum != other.deviceEnum) return false;
        if (this.openSource != other.openSource) return false;
        if (this.cameraEnum != other.cameraEnum) return false;
        if (this.serialVideoState != other.serialVideoState) return false;
        if (this.networkVideoState != other.networkVideoState) return false;

        // customVideoPath is compared only when it can affect the video shown. A null path on this
        // side never matches.
        if (cameraEnum.isCustomVideoPath() && networkVideoState) {
            return this.customVideoPath != null && customVideoPath.equals(other.customVideoPath);
        } else {
            return true;
        }
    }

    public void reRead() {

    }

    @Override
    public String toString() {
        // Also prints the path that cameraEnum.getVideoPath derives from customVideoPath, so
        // cameraEnum must be non-null here.
        return "SelectConnectCfg{" +
                "deviceEnum=" + deviceEnum +
                ", openSource=" + openSource +
                ", cameraEnum=" + cameraEnum +
                ", serialVideoState=" + serialVideoState +
                ", networkVideoState=" + networkVideoState +
                ", customVideoPath='" + customVideoPath + '\'' +
                ", mVideoPath='" + cameraEnum.getVideoPath(customVideoPath) + '\'' +
                '}';
    }
}
