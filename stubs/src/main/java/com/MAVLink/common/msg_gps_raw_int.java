// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message GPS_RAW_INT (id 24). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_gps_raw_int extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
    public static final int MAVLINK_CRC_EXTRA = 24;
    /**
     * serialVersionUID is fixed at 1 in this stub, whereas the generated MAVLink class sets it to
     * the message id (24), so serialized instances do not match across the two.
     */
    private static final long serialVersionUID = 1L;

    public long time_usec;
    public short fix_type;
    public int lat;
    public int lon;
    public int alt;
    public int eph;
    public int epv;
    public int vel;
    public int cog;
    public short satellites_visible;
    // extension fields (MAVLink 2 only)
    public int alt_ellipsoid;
    public long h_acc;
    public long v_acc;
    public long vel_acc;
    public long hdg_acc;
    public int yaw;

    public msg_gps_raw_int() {
        super(MAVLINK_MSG_ID_GPS_RAW_INT);
    }

    @Override
    protected void fields(FieldCodec c) {
        time_usec = c.u64("time_usec", time_usec);
        lat = c.i32("lat", lat);
        lon = c.i32("lon", lon);
        alt = c.i32("alt", alt);
        eph = c.u16("eph", eph);
        epv = c.u16("epv", epv);
        vel = c.u16("vel", vel);
        cog = c.u16("cog", cog);
        fix_type = c.u8("fix_type", fix_type);
        satellites_visible = c.u8("satellites_visible", satellites_visible);
        c.extensions();
        alt_ellipsoid = c.i32("alt_ellipsoid", alt_ellipsoid);
        h_acc = c.u32("h_acc", h_acc);
        v_acc = c.u32("v_acc", v_acc);
        vel_acc = c.u32("vel_acc", vel_acc);
        hdg_acc = c.u32("hdg_acc", hdg_acc);
        yaw = c.u16("yaw", yaw);
    }
}
