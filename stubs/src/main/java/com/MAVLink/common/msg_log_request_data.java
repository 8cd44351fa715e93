// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message LOG_REQUEST_DATA (id 119). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_log_request_data extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_LOG_REQUEST_DATA = 119;
    public static final int MAVLINK_CRC_EXTRA = 116;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int id;
    public long ofs;
    public long count;

    public msg_log_request_data() {
        super(MAVLINK_MSG_ID_LOG_REQUEST_DATA);
    }

    @Override
    protected void fields(FieldCodec c) {
        ofs = c.u32("ofs", ofs);
        count = c.u32("count", count);
        id = c.u16("id", id);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
