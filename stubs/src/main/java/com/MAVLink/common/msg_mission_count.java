// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message MISSION_COUNT (id 44). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_mission_count extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_COUNT = 44;
    public static final int MAVLINK_CRC_EXTRA = 221;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int count;
    // extension fields (MAVLink 2 only)
    public short mission_type;
    public long opaque_id;

    public msg_mission_count() {
        super(MAVLINK_MSG_ID_MISSION_COUNT);
    }

    @Override
    protected void fields(FieldCodec c) {
        count = c.u16("count", count);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        c.extensions();
        mission_type = c.u8("mission_type", mission_type);
        opaque_id = c.u32("opaque_id", opaque_id);
    }
}
