// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message COMMAND_LONG (id 76). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_command_long extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
    public static final int MAVLINK_CRC_EXTRA = 152;
    /**
     * serialVersionUID is fixed at 1 in this stub, whereas the generated MAVLink class sets it to
     * the message id (76).
     */
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int command;
    public short confirmation;
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float param5;
    public float param6;
    public float param7;

    public msg_command_long() {
        super(MAVLINK_MSG_ID_COMMAND_LONG);
    }

    @Override
    protected void fields(FieldCodec c) {
        param1 = c.f32("param1", param1);
        param2 = c.f32("param2", param2);
        param3 = c.f32("param3", param3);
        param4 = c.f32("param4", param4);
        param5 = c.f32("param5", param5);
        param6 = c.f32("param6", param6);
        param7 = c.f32("param7", param7);
        command = c.u16("command", command);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        confirmation = c.u8("confirmation", confirmation);
    }
}
