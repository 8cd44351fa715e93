// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message MISSION_ACK (id 47). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_mission_ack extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_ACK = 47;
    public static final int MAVLINK_CRC_EXTRA = 153;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public short type;
    // extension fields (MAVLink 2 only)
    public short mission_type;
    public long opaque_id;

    public msg_mission_ack() {
        super(MAVLINK_MSG_ID_MISSION_ACK);
    }

    @Override
    protected void fields(FieldCodec c) {
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        type = c.u8("type", type);
        c.extensions();
        mission_type = c.u8("mission_type", mission_type);
        opaque_id = c.u32("opaque_id", opaque_id);
    }
}
