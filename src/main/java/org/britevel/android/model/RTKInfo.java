package org.britevel.android.model;

import com.raltatix.services.android.lib.coordinate.LatLong;

/**
 * One report of the Bluetooth RTK box: its work state, the position when it has one, and the fix
 * status text.
 */
public class RTKInfo {
    public int type;
    public LatLong latLng;
    public String fixStatus;

    public RTKInfo(int type, LatLong latLng, String fixStatus) {
        this.type = type;
        this.latLng = latLng;
        this.fixStatus = fixStatus;
    }
}
