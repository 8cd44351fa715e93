// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message LOG_ENTRY (id 118). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_log_entry extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_LOG_ENTRY = 118;
    public static final int MAVLINK_CRC_EXTRA = 56;
    private static final long serialVersionUID = 1L;

    public int id;
    public int num_logs;
    public int last_log_num;
    public long time_utc;
    public long size;

    public msg_log_entry() {
        super(MAVLINK_MSG_ID_LOG_ENTRY);
    }

    @Override
    protected void fields(FieldCodec c) {
        time_utc = c.u32("time_utc", time_utc);
        size = c.u32("size", size);
        id = c.u16("id", id);
        num_logs = c.u16("num_logs", num_logs);
        last_log_num = c.u16("last_log_num", last_log_num);
    }
}
