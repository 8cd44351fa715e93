// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message REQUEST_DATA_STREAM (id 66). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_request_data_stream extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_REQUEST_DATA_STREAM = 66;
    public static final int MAVLINK_CRC_EXTRA = 148;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public short req_stream_id;
    public int req_message_rate;
    public short start_stop;

    public msg_request_data_stream() {
        super(MAVLINK_MSG_ID_REQUEST_DATA_STREAM);
    }

    @Override
    protected void fields(FieldCodec c) {
        req_message_rate = c.u16("req_message_rate", req_message_rate);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        req_stream_id = c.u8("req_stream_id", req_stream_id);
        start_stop = c.u8("start_stop", start_stop);
    }
}
