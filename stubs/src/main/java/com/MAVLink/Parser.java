// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink;

/**
 * Byte-at-a-time MAVLink v1/v2 frame parser. Feed every received byte to
 * {@link #mavlink_parse_char(int)}; it returns a packet once a whole frame with a valid checksum
 * has arrived, null otherwise. Bad frames are dropped and counted. Not thread-safe: one per stream.
 */
public class Parser {
    private enum State { IDLE, HEADER, PAYLOAD, CRC1, CRC2, SIGNATURE }

    /** Frames returned to the caller. */
    public int receivedPacketCount;
    /** Frames dropped because the checksum did not match. */
    public int crcErrorCount;
    /** Frames dropped because the msgid is unknown (its checksum cannot be checked). */
    public int unknownMessageCount;
    /** v2 frames dropped because they carry incompatibility flags this parser does not support. */
    public int incompatFlagDropCount;

    private State state = State.IDLE;
    private boolean v2;
    private final int[] header = new int[9];
    private int headerPos;
    private int crcLow;
    private int signatureLeft;
    private MAVLinkPacket packet;

    public MAVLinkPacket mavlink_parse_char(int c) {
        c &= 0xFF;
        switch (state) {
            case IDLE:
                if (c == MAVLinkPacket.MAVLINK_STX_MAVLINK2 || c == MAVLinkPacket.MAVLINK_STX_MAVLINK1) {
                    v2 = c == MAVLinkPacket.MAVLINK_STX_MAVLINK2;
                    headerPos = 0;
                    state = State.HEADER;
                }
                return null;
            case HEADER:
                header[headerPos++] = c;
                if (headerPos == (v2 ? 9 : 5)) startPacket();
                return null;
            case PAYLOAD:
                packet.payload.add(c);
                if (packet.payload.size() == packet.len) state = State.CRC1;
                return null;
            case CRC1:
                crcLow = c;
                state = State.CRC2;
                return null;
            case CRC2:
                return finishFrame(crcLow | (c << 8));
            case SIGNATURE:
                if (--signatureLeft > 0) return null;
                state = State.IDLE;
                return packet == null ? null : deliver();
            default:
                state = State.IDLE;
                return null;
        }
    }

    private void startPacket() {
        packet = new MAVLinkPacket(header[0], v2);
        if (v2) {
            packet.incompatFlags = header[1];
            packet.compatFlags = header[2];
            packet.seq = header[3];
            packet.sysid = header[4];
            packet.compid = header[5];
            packet.msgid = header[6] | (header[7] << 8) | (header[8] << 16);
        } else {
            packet.seq = header[1];
            packet.sysid = header[2];
            packet.compid = header[3];
            packet.msgid = header[4];
        }
        state = packet.len > 0 ? State.PAYLOAD : State.CRC1;
    }

    private MAVLinkPacket finishFrame(int received) {
        state = State.IDLE;
        packet.crc = received;
        int expected = packet.expectedCrc();
        if (expected < 0) {
            unknownMessageCount++;
            boolean signed = (packet.incompatFlags & MAVLinkPacket.MAVLINK_IFLAG_SIGNED) != 0;
            packet = null;
            if (signed) {
                signatureLeft = MAVLinkPacket.MAVLINK_SIGNATURE_LEN;
                state = State.SIGNATURE;
            }
            return null;
        }
        if (expected != received) {
            crcErrorCount++;
            packet = null;
            return null;
        }
        if ((packet.incompatFlags & ~MAVLinkPacket.MAVLINK_IFLAG_SIGNED) != 0) {
            incompatFlagDropCount++;
            packet = null;
            return null;
        }
        if ((packet.incompatFlags & MAVLinkPacket.MAVLINK_IFLAG_SIGNED) != 0) {
            // Signature (link id, timestamp, signature) is skipped, not verified.
            signatureLeft = MAVLinkPacket.MAVLINK_SIGNATURE_LEN;
            state = State.SIGNATURE;
            return null;
        }
        return deliver();
    }

    private MAVLinkPacket deliver() {
        MAVLinkPacket p = packet;
        packet = null;
        receivedPacketCount++;
        return p;
    }
}
