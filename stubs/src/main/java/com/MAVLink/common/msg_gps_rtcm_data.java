// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message GPS_RTCM_DATA (id 233). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_gps_rtcm_data extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_GPS_RTCM_DATA = 233;
    public static final int MAVLINK_CRC_EXTRA = 35;
    private static final long serialVersionUID = 1L;

    public short flags;
    public short len;
    public short[] data = new short[180];

    public msg_gps_rtcm_data() {
        super(MAVLINK_MSG_ID_GPS_RTCM_DATA);
    }

    @Override
    protected void fields(FieldCodec c) {
        flags = c.u8("flags", flags);
        len = c.u8("len", len);
        data = c.u8a("data", data, 180);
    }
}
