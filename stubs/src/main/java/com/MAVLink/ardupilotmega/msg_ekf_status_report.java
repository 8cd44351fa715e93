// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.ardupilotmega;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message EKF_STATUS_REPORT (id 193). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_ekf_status_report extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_EKF_STATUS_REPORT = 193;
    public static final int MAVLINK_CRC_EXTRA = 71;
    private static final long serialVersionUID = 1L;

    public int flags;
    public float velocity_variance;
    public float pos_horiz_variance;
    public float pos_vert_variance;
    public float compass_variance;
    public float terrain_alt_variance;
    // extension fields (MAVLink 2 only)
    public float airspeed_variance;

    public msg_ekf_status_report() {
        super(MAVLINK_MSG_ID_EKF_STATUS_REPORT);
    }

    @Override
    protected void fields(FieldCodec c) {
        velocity_variance = c.f32("velocity_variance", velocity_variance);
        pos_horiz_variance = c.f32("pos_horiz_variance", pos_horiz_variance);
        pos_vert_variance = c.f32("pos_vert_variance", pos_vert_variance);
        compass_variance = c.f32("compass_variance", compass_variance);
        terrain_alt_variance = c.f32("terrain_alt_variance", terrain_alt_variance);
        flags = c.u16("flags", flags);
        c.extensions();
        airspeed_variance = c.f32("airspeed_variance", airspeed_variance);
    }
}
