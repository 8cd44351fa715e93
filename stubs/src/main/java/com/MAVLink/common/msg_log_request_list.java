// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message LOG_REQUEST_LIST (id 117). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_log_request_list extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_LOG_REQUEST_LIST = 117;
    public static final int MAVLINK_CRC_EXTRA = 128;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int start;
    public int end;

    public msg_log_request_list() {
        super(MAVLINK_MSG_ID_LOG_REQUEST_LIST);
    }

    @Override
    protected void fields(FieldCodec c) {
        start = c.u16("start", start);
        end = c.u16("end", end);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
