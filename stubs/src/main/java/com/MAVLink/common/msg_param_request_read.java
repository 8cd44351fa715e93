// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message PARAM_REQUEST_READ (id 20). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_param_request_read extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_REQUEST_READ = 20;
    public static final int MAVLINK_CRC_EXTRA = 214;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public String param_id = "";
    public short param_index;

    public msg_param_request_read() {
        super(MAVLINK_MSG_ID_PARAM_REQUEST_READ);
    }

    @Override
    protected void fields(FieldCodec c) {
        param_index = c.i16("param_index", param_index);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        param_id = c.chars("param_id", param_id, 16);
    }
}
