/*
 * Checks MAVLink messages end to end. Each message is packed and encoded to bytes, fed byte by
 * byte through a Parser, unpacked, and compared field by field. One parser takes a v2 position
 * frame, a v2 status text and a v1 heartbeat in turn and must count three packets. A frame with
 * one flipped payload byte must yield nothing and raise the CRC error count, and each registered
 * message id's declared CRC extra must equal the one computed from its field layout.
 */
package com.MAVLink;

import static org.junit.Assert.*;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_statustext;
import com.MAVLink.enums.MAV_AUTOPILOT;
import com.MAVLink.enums.MAV_TYPE;
import com.MAVLink.minimal.msg_heartbeat;
import org.junit.Test;

/** Round trips through the stubs/ MAVLink stand-in: pack, encode, parse, unpack. */
public class MAVLinkFrameTest {

    /**
     * Returns the last complete packet the parser produced from these bytes, or null if none
     * passed, as with a bad checksum. The & 0xFF mask hands bytes over as 0 to 255 instead of
     * negative values.
     */
    private static MAVLinkPacket feed(Parser parser, byte[] frame) {
        MAVLinkPacket out = null;
        for (byte b : frame) {
            MAVLinkPacket p = parser.mavlink_parse_char(b & 0xFF);
            if (p != null) out = p;
        }
        return out;
    }

    private static msg_global_position_int position() {
        msg_global_position_int m = new msg_global_position_int();
        m.sysid = 1; m.compid = 1;
        m.time_boot_ms = 4_000_000_000L; // above Integer.MAX_VALUE: uint32 must survive
        m.lat = 225_000_000; m.lon = -1_141_234_567; m.alt = 120_500; m.relative_alt = 30_250;
        m.vx = -150; m.vy = 20; m.vz = 3;
        m.hdg = 0; // trailing zeros get truncated in v2 and zero-extended on unpack
        return m;
    }

    @Test
    public void framesRoundTrip() {
        Parser parser = new Parser();
        msg_global_position_int in = (msg_global_position_int) feed(parser, position().pack().encodePacket()).unpack();
        assertEquals(4_000_000_000L, in.time_boot_ms);
        assertEquals(225_000_000, in.lat);
        assertEquals(-1_141_234_567, in.lon);
        assertEquals(30_250, in.relative_alt);
        assertEquals(-150, in.vx);
        assertEquals(1, in.sysid);

        msg_statustext text = new msg_statustext();
        text.severity = 4;
        text.text = "PreArm: Compass not calibrated";
        byte[] frame = text.pack().encodePacket();
        // A v2 frame with the full 51-byte status text payload would take 12 bytes of header and
        // checksum plus 51. A shorter frame shows that the unused trailing text bytes were
        // dropped.
        assertTrue("v2 payload truncated", frame.length < 12 + 51);
        msg_statustext st = (msg_statustext) feed(parser, frame).unpack();
        assertEquals("PreArm: Compass not calibrated", st.text);
        assertEquals(4, st.severity);

        msg_heartbeat hb = new msg_heartbeat();
        // Clearing isMavlink2 makes pack produce a v1 frame, which the next assert confirms
        // through its first byte.
        hb.isMavlink2 = false;
        hb.type = MAV_TYPE.MAV_TYPE_QUADROTOR; hb.autopilot = MAV_AUTOPILOT.MAV_AUTOPILOT_ARDUPILOTMEGA; hb.base_mode = 0x81; hb.custom_mode = 5; hb.mavlink_version = 3;
        byte[] v1 = hb.pack().encodePacket();
        assertEquals(MAVLinkPacket.MAVLINK_STX_MAVLINK1, v1[0] & 0xFF);
        MAVLinkPacket p = feed(parser, v1);
        assertFalse(p.isMavlink2);
        msg_heartbeat hbIn = (msg_heartbeat) p.unpack();
        assertEquals(0x81, hbIn.base_mode);
        assertEquals(5L, hbIn.custom_mode);
        assertEquals(2, hbIn.type);
        // The count is three because all three frames went through this one parser.
        assertEquals(3, parser.receivedPacketCount);
    }

    @Test
    public void corruptedFrameIsDropped() {
        byte[] frame = position().pack().encodePacket();
        frame[12] ^= 0x01; // a payload byte (v2 header is 10 bytes)
        Parser parser = new Parser();
        assertNull(feed(parser, frame));
        // The single corrupted frame must count as exactly one CRC error.
        assertEquals(1, parser.crcErrorCount);
    }

    @Test
    public void crcExtrasMatchDeclaredLayouts() {
        // The message name is the assertion label, so a mismatch between a message's field layout
        // and the registry's table names the message that differs.
        for (int id : MAVLinkRegistry.knownIds()) {
            MAVLinkMessage m = MAVLinkRegistry.create(id);
            assertEquals(m.name(), MAVLinkRegistry.crcExtra(id), m.computeCrcExtra());
        }
    }
}
