// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message AUTOPILOT_VERSION (id 148). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_autopilot_version extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_AUTOPILOT_VERSION = 148;
    public static final int MAVLINK_CRC_EXTRA = 178;
    /**
     * serialVersionUID is fixed at 1 in this stub, whereas the generated MAVLink class sets it to
     * the message id (148), so a Java-serialized instance from one class version does not
     * deserialize as the other.
     */
    private static final long serialVersionUID = 1L;

    public long capabilities;
    public long flight_sw_version;
    public long middleware_sw_version;
    public long os_sw_version;
    public long board_version;
    public short[] flight_custom_version = new short[8];
    public short[] middleware_custom_version = new short[8];
    public short[] os_custom_version = new short[8];
    public int vendor_id;
    public int product_id;
    public long uid;
    // extension fields (MAVLink 2 only)
    public short[] uid2 = new short[18];

    public msg_autopilot_version() {
        super(MAVLINK_MSG_ID_AUTOPILOT_VERSION);
    }

    @Override
    protected void fields(FieldCodec c) {
        capabilities = c.u64("capabilities", capabilities);
        uid = c.u64("uid", uid);
        flight_sw_version = c.u32("flight_sw_version", flight_sw_version);
        middleware_sw_version = c.u32("middleware_sw_version", middleware_sw_version);
        os_sw_version = c.u32("os_sw_version", os_sw_version);
        board_version = c.u32("board_version", board_version);
        vendor_id = c.u16("vendor_id", vendor_id);
        product_id = c.u16("product_id", product_id);
        flight_custom_version = c.u8a("flight_custom_version", flight_custom_version, 8);
        middleware_custom_version = c.u8a("middleware_custom_version", middleware_custom_version, 8);
        os_custom_version = c.u8a("os_custom_version", os_custom_version, 8);
        c.extensions();
        uid2 = c.u8a("uid2", uid2, 18);
    }
}
