// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.common;

import com.MAVLink.Messages.FieldCodec;
import com.MAVLink.Messages.MAVLinkMessage;

/** MAVLink message RC_CHANNELS_OVERRIDE (id 70). Fields in declaration order; wire order is in {@link #fields}. */
public class msg_rc_channels_override extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE = 70;
    public static final int MAVLINK_CRC_EXTRA = 124;
    private static final long serialVersionUID = 1L;

    public short target_system;
    public short target_component;
    public int chan1_raw;
    public int chan2_raw;
    public int chan3_raw;
    public int chan4_raw;
    public int chan5_raw;
    public int chan6_raw;
    public int chan7_raw;
    public int chan8_raw;
    // extension fields (MAVLink 2 only)
    public int chan9_raw;
    public int chan10_raw;
    public int chan11_raw;
    public int chan12_raw;
    public int chan13_raw;
    public int chan14_raw;
    public int chan15_raw;
    public int chan16_raw;
    public int chan17_raw;
    public int chan18_raw;

    /**
     * Unlike the generated MAVLink class, this stub has only a no-argument constructor: there is
     * no constructor that takes a MAVLinkPacket and decodes it, and no MAVLINK_MSG_LENGTH
     * constant.
     */
    public msg_rc_channels_override() {
        super(MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE);
    }

    @Override
    protected void fields(FieldCodec c) {
        chan1_raw = c.u16("chan1_raw", chan1_raw);
        chan2_raw = c.u16("chan2_raw", chan2_raw);
        chan3_raw = c.u16("chan3_raw", chan3_raw);
        chan4_raw = c.u16("chan4_raw", chan4_raw);
        chan5_raw = c.u16("chan5_raw", chan5_raw);
        chan6_raw = c.u16("chan6_raw", chan6_raw);
        chan7_raw = c.u16("chan7_raw", chan7_raw);
        chan8_raw = c.u16("chan8_raw", chan8_raw);
        target_system = c.u8("target_system", target_system);
        target_component = c.u8("target_component", target_component);
        c.extensions();
        chan9_raw = c.u16("chan9_raw", chan9_raw);
        chan10_raw = c.u16("chan10_raw", chan10_raw);
        chan11_raw = c.u16("chan11_raw", chan11_raw);
        chan12_raw = c.u16("chan12_raw", chan12_raw);
        chan13_raw = c.u16("chan13_raw", chan13_raw);
        chan14_raw = c.u16("chan14_raw", chan14_raw);
        chan15_raw = c.u16("chan15_raw", chan15_raw);
        chan16_raw = c.u16("chan16_raw", chan16_raw);
        chan17_raw = c.u16("chan17_raw", chan17_raw);
        chan18_raw = c.u16("chan18_raw", chan18_raw);
    }
}
