// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message SET_MODE (id 11). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_set_mode extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SET_MODE = 11;
    public static final int MAVLINK_CRC_EXTRA = 89;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short base_mode;
    public long custom_mode;

    public msg_set_mode() {
        super(MAVLINK_MSG_ID_SET_MODE);
    }

    @Override
    protected void fields(FieldCodec c) {
        custom_mode = c.u32("custom_mode", custom_mode);
        target_system = c.u8("target_system", target_system);
        base_mode = c.u8("base_mode", base_mode);
    }
}
