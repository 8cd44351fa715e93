// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message RADIO_STATUS (id 109). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_radio_status extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RADIO_STATUS = 109;
    public static final int MAVLINK_CRC_EXTRA = 185;
    private static final long serialVersionUID = 1L;

    public short rssi;
    public short remrssi;
    public short txbuf;
    public short noise;
    public short remnoise;
    public int rxerrors;
    public int fixed;

    public msg_radio_status() {
        super(MAVLINK_MSG_ID_RADIO_STATUS);
    }

    @Override
    protected void fields(FieldCodec c) {
        rxerrors = c.u16("rxerrors", rxerrors);
        fixed = c.u16("fixed", fixed);
        rssi = c.u8("rssi", rssi);
        remrssi = c.u8("remrssi", remrssi);
        txbuf = c.u8("txbuf", txbuf);
        noise = c.u8("noise", noise);
        remnoise = c.u8("remnoise", remnoise);
    }
}
