// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message LOG_DATA (id 120). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_log_data extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_LOG_DATA = 120;
    public static final int MAVLINK_CRC_EXTRA = 134;
    private static final long serialVersionUID = 1L;

    public int id;
    public long ofs;
    public short count;
    public short[] data = new short[90];

    public msg_log_data() {
        super(MAVLINK_MSG_ID_LOG_DATA);
    }

    @Override
    protected void fields(FieldCodec c) {
        ofs = c.u32("ofs", ofs);
        id = c.u16("id", id);
        count = c.u8("count", count);
        data = c.u8a("data", data, 90);
    }
}
