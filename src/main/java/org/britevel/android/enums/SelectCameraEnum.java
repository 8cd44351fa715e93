package org.britevel.android.enums;

import java.util.Arrays;
import java.util.List;

import org.britevel.android.R;

/**
 * Camera set-ups of the second device picker. ONLY_PFV is the serial FPV camera of H12/T12/T10;
 * the others belong to H16/H20. Only NORMAL_CUSTOM and NORMAL_MIPI can be switched in the video
 * dialog, whose spinner lists them in getSupportChangeCameraList order (getCameraType is the index).
 */
public enum SelectCameraEnum {
    ONLY_PFV(R.string.select_camera_only_pfv, -1, false, true, false, ""),
    ONLY_ZINGTO(R.string.select_camera_only_zingto, -1, true, false, false, "rtsp://192.168.144.108/live.sdp"),
    NORMAL_CUSTOM(R.string.select_camera_normal_custom, 0, true, true, true, null),
    NORMAL_MIPI(R.string.select_camera_normal_mipi, 1, true, false, false, "");

    private final int labelResId;
    private final int cameraType;
    private final boolean h16;
    private final boolean serialCamera;
    private final boolean secondCamera;
    /**
     * null: the user's custom path is used.
     */
    private final String videoPath;

    SelectCameraEnum(int labelResId, int cameraType, boolean h16, boolean serialCamera, boolean secondCamera, String videoPath) {
        this.labelResId = labelResId;
        this.cameraType = cameraType;
        this.h16 = h16;
        this.serialCamera = serialCamera;
        this.secondCamera = secondCamera;
        this.videoPath = videoPath;
    }

    public static List<SelectCameraEnum> getSupportChangeCameraList() {
        return Arrays.asList(NORMAL_CUSTOM, NORMAL_MIPI);
    }

    /**
     * The camera at a position of getSupportChangeCameraList.
     */
    public static SelectCameraEnum valueOf(int cameraType) {
        return getSupportChangeCameraList().get(cameraType);
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getCameraType() {
        return cameraType;
    }

    public boolean isH16() {
        return h16;
    }

    public boolean isSupportChangeCamera() {
        return cameraType >= 0;
    }

    public boolean hasSerialCamera() {
        return serialCamera;
    }

    public boolean hasSecondCamera() {
        return secondCamera;
    }

    public boolean isCustomVideoPath() {
        return videoPath == null;
    }

    public String getVideoPath(String customVideoPath) {
        return isCustomVideoPath() ? customVideoPath : videoPath;
    }
}
