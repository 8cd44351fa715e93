package org.britevel.android.enums;

/**
 * Remote-controller models the app connects through. Each one fixes the drone link type that
 * BriteVelPrefs stores as the connection parameter type: 1 UDP, 2 TCP, 3 USB serial, 4 serial port.
 */
public enum SelectDeviceEnum {
    NONE(1, false, SelectCameraEnum.NORMAL_CUSTOM),
    H12(4, false, SelectCameraEnum.ONLY_PFV),
    H16(1, false, SelectCameraEnum.NORMAL_CUSTOM),
    H20(1, false, SelectCameraEnum.NORMAL_MIPI),
    T12_T10(3, false, SelectCameraEnum.ONLY_PFV),
    T12_T10_TCP(2, false, SelectCameraEnum.ONLY_PFV);

    private final int connectionParameterType;
    private final boolean defaultOpenSource;
    private final SelectCameraEnum defaultCameraEnum;

    SelectDeviceEnum(int connectionParameterType, boolean defaultOpenSource, SelectCameraEnum defaultCameraEnum) {
        this.connectionParameterType = connectionParameterType;
        this.defaultOpenSource = defaultOpenSource;
        this.defaultCameraEnum = defaultCameraEnum;
    }

    public int getConnectionParameterType() {
        return connectionParameterType;
    }

    public boolean getDefaultOpenSource() {
        return defaultOpenSource;
    }

    public SelectCameraEnum getDefaultCameraEnum() {
        return defaultCameraEnum;
    }
}
