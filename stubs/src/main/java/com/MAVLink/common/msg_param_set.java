// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message PARAM_SET (id 23). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_param_set extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_SET = 23;
    public static final int MAVLINK_CRC_EXTRA = 168;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public String param_id = "";
    public float param_value;
    public short param_type;

    public msg_param_set() {
        super(MAVLINK_MSG_ID_PARAM_SET);
    }

    @Override
    protected void fields(FieldCodec c) {
        param_value = c.f32("param_value", param_value);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        param_id = c.chars("param_id", param_id, 16);
        param_type = c.u8("param_type", param_type);
    }
}
