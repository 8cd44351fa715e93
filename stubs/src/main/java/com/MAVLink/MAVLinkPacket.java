// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink;

import com.MAVLink.Messages.MAVLinkCRC;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;
import java.io.Serializable;

/** One MAVLink frame: header fields plus payload. Encodes v1 (0xFE) or v2 (0xFD) frames. */
public class MAVLinkPacket implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MAVLINK_STX_MAVLINK1 = 0xFE;
    public static final int MAVLINK_STX_MAVLINK2 = 0xFD;
    public static final int MAVLINK_IFLAG_SIGNED = 0x01;
    public static final int MAVLINK_SIGNATURE_LEN = 13;

    public int len;
    public int incompatFlags;
    public int compatFlags;
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public boolean isMavlink2;
    /** Checksum as received (parser) or as last encoded. */
    public int crc;
    public final MAVLinkPayload payload = new MAVLinkPayload();

    public MAVLinkPacket(int payloadLength, boolean isMavlink2) {
        this.len = payloadLength;
        this.isMavlink2 = isMavlink2;
    }

    public MAVLinkPacket(int payloadLength) {
        this(payloadLength, true);
    }

    /** Header bytes after the STX byte, as covered by the checksum. */
    private byte[] header(int length, int iflags) {
        if (isMavlink2) {
            return new byte[] {(byte) length, (byte) iflags, (byte) compatFlags,
                    (byte) seq, (byte) sysid, (byte) compid,
                    (byte) msgid, (byte) (msgid >> 8), (byte) (msgid >> 16)};
        }
        return new byte[] {(byte) length, (byte) seq, (byte) sysid, (byte) compid, (byte) msgid};
    }

    /** X.25 checksum over header (minus STX), payload and the message's CRC_EXTRA. */
    static int checksum(byte[] header, byte[] payload, int length, int crcExtra) {
        int c = MAVLinkCRC.crc_accumulate(header, 0, header.length, MAVLinkCRC.CRC_INIT);
        c = MAVLinkCRC.crc_accumulate(payload, 0, length, c);
        return MAVLinkCRC.crc_accumulate(crcExtra, c);
    }

    /**
     * Serialises the frame. v2 drops trailing zero payload bytes (keeping at least one), v1 needs
     * msgid < 256. Throws IllegalStateException for a msgid without a known CRC_EXTRA.
     */
    public byte[] encodePacket() {
        int extra = MAVLinkRegistry.crcExtra(msgid);
        if (extra < 0) throw new IllegalStateException("unknown MAVLink msgid " + msgid);
        if (!isMavlink2 && msgid > 0xFF) throw new IllegalStateException("msgid " + msgid + " needs MAVLink 2");
        byte[] data = payload.getData();
        int n = Math.min(len, payload.size());
        if (isMavlink2) {
            while (n > 1 && data[n - 1] == 0) n--;
        }
        // No signing on send: the signed flag is cleared because no signature is appended.
        byte[] hdr = header(n, incompatFlags & ~MAVLINK_IFLAG_SIGNED);
        crc = checksum(hdr, data, n, extra);
        byte[] out = new byte[1 + hdr.length + n + 2];
        out[0] = (byte) (isMavlink2 ? MAVLINK_STX_MAVLINK2 : MAVLINK_STX_MAVLINK1);
        System.arraycopy(hdr, 0, out, 1, hdr.length);
        System.arraycopy(data, 0, out, 1 + hdr.length, n);
        out[out.length - 2] = (byte) crc;
        out[out.length - 1] = (byte) (crc >> 8);
        return out;
    }

    /** Decodes the payload into the matching msg_ class, or null for an unknown msgid. */
    public MAVLinkMessage unpack() {
        MAVLinkMessage m = MAVLinkRegistry.create(msgid);
        if (m == null) return null;
        m.sysid = sysid;
        m.compid = compid;
        m.isMavlink2 = isMavlink2;
        m.unpack(payload);
        return m;
    }

    /** Checksum this packet's header and payload should carry (used by the parser). */
    int expectedCrc() {
        int extra = MAVLinkRegistry.crcExtra(msgid);
        if (extra < 0) return -1;
        return checksum(header(len, incompatFlags), payload.getData(), len, extra);
    }
}
