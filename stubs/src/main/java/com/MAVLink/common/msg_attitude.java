// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message ATTITUDE (id 30). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_attitude extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_ATTITUDE = 30;
    public static final int MAVLINK_CRC_EXTRA = 39;
    private static final long serialVersionUID = 1L;

    public long time_boot_ms;
    public float roll;
    public float pitch;
    public float yaw;
    public float rollspeed;
    public float pitchspeed;
    public float yawspeed;

    public msg_attitude() {
        super(MAVLINK_MSG_ID_ATTITUDE);
    }

    @Override
    protected void fields(FieldCodec c) {
        time_boot_ms = c.u32("time_boot_ms", time_boot_ms);
        roll = c.f32("roll", roll);
        pitch = c.f32("pitch", pitch);
        yaw = c.f32("yaw", yaw);
        rollspeed = c.f32("rollspeed", rollspeed);
        pitchspeed = c.f32("pitchspeed", pitchspeed);
        yawspeed = c.f32("yawspeed", yawspeed);
    }
}
