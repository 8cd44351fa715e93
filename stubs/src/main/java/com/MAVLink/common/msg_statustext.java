// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message STATUSTEXT (id 253). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_statustext extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_STATUSTEXT = 253;
    public static final int MAVLINK_CRC_EXTRA = 83;
    private static final long serialVersionUID = 1L;

    public short severity;
    public String text = "";
    // extension fields (MAVLink 2 only)
    public int id;
    public short chunk_seq;

    public msg_statustext() {
        super(MAVLINK_MSG_ID_STATUSTEXT);
    }

    @Override
    protected void fields(FieldCodec c) {
        severity = c.u8("severity", severity);
        text = c.chars("text", text, 50);
        c.extensions();
        id = c.u16("id", id);
        chunk_seq = c.u8("chunk_seq", chunk_seq);
    }
}
