// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message PARAM_REQUEST_LIST (id 21). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_param_request_list extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_REQUEST_LIST = 21;
    public static final int MAVLINK_CRC_EXTRA = 159;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;

    public msg_param_request_list() {
        super(MAVLINK_MSG_ID_PARAM_REQUEST_LIST);
    }

    @Override
    protected void fields(FieldCodec c) {
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
