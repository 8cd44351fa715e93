// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message HOME_POSITION (id 242). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_home_position extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_HOME_POSITION = 242;
    public static final int MAVLINK_CRC_EXTRA = 104;
    private static final long serialVersionUID = 1L;

    public int latitude;
    public int longitude;
    public int altitude;
    public float x;
    public float y;
    public float z;
    public float[] q = new float[4];
    public float approach_x;
    public float approach_y;
    public float approach_z;
    // extension fields (MAVLink 2 only)
    public long time_usec;

    public msg_home_position() {
        super(MAVLINK_MSG_ID_HOME_POSITION);
    }

    @Override
    protected void fields(FieldCodec c) {
        latitude = c.i32("latitude", latitude);
        longitude = c.i32("longitude", longitude);
        altitude = c.i32("altitude", altitude);
        x = c.f32("x", x);
        y = c.f32("y", y);
        z = c.f32("z", z);
        q = c.f32a("q", q, 4);
        approach_x = c.f32("approach_x", approach_x);
        approach_y = c.f32("approach_y", approach_y);
        approach_z = c.f32("approach_z", approach_z);
        c.extensions();
        time_usec = c.u64("time_usec", time_usec);
    }
}
