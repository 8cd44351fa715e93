// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message MISSION_REQUEST_LIST (id 43). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_mission_request_list extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_REQUEST_LIST = 43;
    public static final int MAVLINK_CRC_EXTRA = 132;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    // extension fields (MAVLink 2 only)
    public short mission_type;

    public msg_mission_request_list() {
        super(MAVLINK_MSG_ID_MISSION_REQUEST_LIST);
    }

    @Override
    protected void fields(FieldCodec c) {
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        c.extensions();
        mission_type = c.u8("mission_type", mission_type);
    }
}
