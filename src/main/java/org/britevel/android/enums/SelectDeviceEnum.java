/*
 * Each controller model fixes its drone link type, whether open source is on by default, and its
 * default camera set-up. Every constant passes false for defaultOpenSource. NONE and H16 carry the
 * same three values but stay distinct constants.
 */
package org.britevel.android.enums;

import com.raltatix.services.android.lib.drone.connection.ConnectionType;

/**
 * Remote-controller models the app connects through. Each one fixes the drone link type that
 * BriteVelPrefs stores as the connection parameter type, one of ConnectionType's TYPE_ values.
 */
public enum SelectDeviceEnum {
    /**
     * ONLY_PFV is the default for H12, T12_T10 and T12_T10_TCP, which differ only in their link:
     * D2D, serial and TCP.
     */
    NONE(ConnectionType.TYPE_UDP, false, SelectCameraEnum.NORMAL_CUSTOM),
    H12(ConnectionType.TYPE_D2D, false, SelectCameraEnum.ONLY_PFV),
    H16(ConnectionType.TYPE_UDP, false, SelectCameraEnum.NORMAL_CUSTOM),
    H20(ConnectionType.TYPE_UDP, false, SelectCameraEnum.NORMAL_MIPI),
    T12_T10(ConnectionType.TYPE_SERIAL, false, SelectCameraEnum.ONLY_PFV),
    T12_T10_TCP(ConnectionType.TYPE_TCP, false, SelectCameraEnum.ONLY_PFV);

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
