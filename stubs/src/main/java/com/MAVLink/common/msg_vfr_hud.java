// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message VFR_HUD (id 74). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_vfr_hud extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
    public static final int MAVLINK_CRC_EXTRA = 20;
    private static final long serialVersionUID = 1L;

    public float airspeed;
    public float groundspeed;
    public short heading;
    public int throttle;
    public float alt;
    public float climb;

    public msg_vfr_hud() {
        super(MAVLINK_MSG_ID_VFR_HUD);
    }

    @Override
    protected void fields(FieldCodec c) {
        airspeed = c.f32("airspeed", airspeed);
        groundspeed = c.f32("groundspeed", groundspeed);
        alt = c.f32("alt", alt);
        climb = c.f32("climb", climb);
        heading = c.i16("heading", heading);
        throttle = c.u16("throttle", throttle);
    }
}
