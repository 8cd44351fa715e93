// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.minimal;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message HEARTBEAT (id 0). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_heartbeat extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    public static final int MAVLINK_CRC_EXTRA = 50;
    private static final long serialVersionUID = 1L;

    public short type;
    public short autopilot;
    public short base_mode;
    public long custom_mode;
    public short system_status;
    public short mavlink_version;

    public msg_heartbeat() {
        super(MAVLINK_MSG_ID_HEARTBEAT);
    }

    @Override
    protected void fields(FieldCodec c) {
        custom_mode = c.u32("custom_mode", custom_mode);
        type = c.u8("type", type);
        autopilot = c.u8("autopilot", autopilot);
        base_mode = c.u8("base_mode", base_mode);
        system_status = c.u8("system_status", system_status);
        mavlink_version = c.u8("mavlink_version", mavlink_version);
    }
}
