// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message SERIAL_CONTROL (id 126). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_serial_control extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SERIAL_CONTROL = 126;
    public static final int MAVLINK_CRC_EXTRA = 220;
    private static final long serialVersionUID = 1L;

    public short device;
    public short flags;
    public int timeout;
    public long baudrate;
    public short count;
    public short[] data = new short[70];
    // extension fields (MAVLink 2 only)
    public short target_system;
    public short target_component;

    public msg_serial_control() {
        super(MAVLINK_MSG_ID_SERIAL_CONTROL);
    }

    @Override
    protected void fields(FieldCodec c) {
        baudrate = c.u32("baudrate", baudrate);
        timeout = c.u16("timeout", timeout);
        device = c.u8("device", device);
        flags = c.u8("flags", flags);
        count = c.u8("count", count);
        data = c.u8a("data", data, 70);
        c.extensions();
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
    }
}
