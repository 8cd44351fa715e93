// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message PARAM_VALUE (id 22). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_param_value extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_VALUE = 22;
    public static final int MAVLINK_CRC_EXTRA = 220;
    private static final long serialVersionUID = 1L;

    public String param_id = "";
    public float param_value;
    public short param_type;
    public int param_count;
    public int param_index;

    public msg_param_value() {
        super(MAVLINK_MSG_ID_PARAM_VALUE);
    }

    @Override
    protected void fields(FieldCodec c) {
        param_value = c.f32("param_value", param_value);
        param_count = c.u16("param_count", param_count);
        param_index = c.u16("param_index", param_index);
        param_id = c.chars("param_id", param_id, 16);
        param_type = c.u8("param_type", param_type);
    }
}
