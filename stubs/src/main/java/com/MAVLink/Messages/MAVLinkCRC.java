// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.Messages;

/** X.25 CRC-16 (CRC-16/MCRF4XX: poly 0x1021 reflected, init 0xFFFF, no final xor) as used by MAVLink. */
public final class MAVLinkCRC {
    public static final int CRC_INIT = 0xFFFF;

    private MAVLinkCRC() {
    }

    /** Folds one byte into the running crc; returns the new 16-bit crc. */
    public static int crc_accumulate(int b, int crc) {
        int tmp = (b ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    public static int crc_accumulate(byte[] data, int off, int len, int crc) {
        for (int i = 0; i < len; i++) {
            crc = crc_accumulate(data[off + i], crc);
        }
        return crc;
    }

    /** Accumulates the bytes of an ASCII string (used for CRC_EXTRA derivation). */
    public static int crc_accumulate(String s, int crc) {
        for (int i = 0; i < s.length(); i++) {
            crc = crc_accumulate(s.charAt(i), crc);
        }
        return crc;
    }
}
