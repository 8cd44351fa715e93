// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message MISSION_ITEM (id 39). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_mission_item extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_ITEM = 39;
    public static final int MAVLINK_CRC_EXTRA = 254;
    /**
     * serialVersionUID is fixed at 1 in this stub, whereas the generated MAVLink class sets it to
     * the message id (39), so serialized instances do not match across the two.
     */
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int seq;
    public short frame;
    public int command;
    public short current;
    public short autocontinue;
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float x;
    public float y;
    public float z;
    // extension fields (MAVLink 2 only)
    public short mission_type;

    public msg_mission_item() {
        super(MAVLINK_MSG_ID_MISSION_ITEM);
    }

    @Override
    protected void fields(FieldCodec c) {
        param1 = c.f32("param1", param1);
        param2 = c.f32("param2", param2);
        param3 = c.f32("param3", param3);
        param4 = c.f32("param4", param4);
        x = c.f32("x", x);
        y = c.f32("y", y);
        z = c.f32("z", z);
        seq = c.u16("seq", seq);
        command = c.u16("command", command);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        frame = c.u8("frame", frame);
        current = c.u8("current", current);
        autocontinue = c.u8("autocontinue", autocontinue);
        c.extensions();
        mission_type = c.u8("mission_type", mission_type);
    }
}
