// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message COMMAND_ACK (id 77). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_command_ack extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    public static final int MAVLINK_CRC_EXTRA = 143;
    private static final long serialVersionUID = 1L;

    public int command;
    public short result;
    // extension fields (MAVLink 2 only)
    public short progress;
    public int result_param2;
    public short target_system;
    public short target_component;

    public msg_command_ack() {
        super(MAVLINK_MSG_ID_COMMAND_ACK);
    }

    @Override
    protected void fields(FieldCodec c) {
        command = c.u16("command", command);
        result = c.u8("result", result);
        c.extensions();
        progress = c.u8("progress", progress);
        result_param2 = c.i32("result_param2", result_param2);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
