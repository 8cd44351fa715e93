// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message LOG_ERASE (id 121). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_log_erase extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_LOG_ERASE = 121;
    public static final int MAVLINK_CRC_EXTRA = 237;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;

    public msg_log_erase() {
        super(MAVLINK_MSG_ID_LOG_ERASE);
    }

    @Override
    protected void fields(FieldCodec c) {
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
