// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message GLOBAL_POSITION_INT (id 33). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_global_position_int extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_GLOBAL_POSITION_INT = 33;
    public static final int MAVLINK_CRC_EXTRA = 104;
    private static final long serialVersionUID = 1L;

    public long time_boot_ms;
    public int lat;
    public int lon;
    public int alt;
    public int relative_alt;
    public short vx;
    public short vy;
    public short vz;
    public int hdg;

    public msg_global_position_int() {
        super(MAVLINK_MSG_ID_GLOBAL_POSITION_INT);
    }

    @Override
    protected void fields(FieldCodec c) {
        time_boot_ms = c.u32("time_boot_ms", time_boot_ms);
        lat = c.i32("lat", lat);
        lon = c.i32("lon", lon);
        alt = c.i32("alt", alt);
        relative_alt = c.i32("relative_alt", relative_alt);
        vx = c.i16("vx", vx);
        vy = c.i16("vy", vy);
        vz = c.i16("vz", vz);
        hdg = c.u16("hdg", hdg);
    }
}
