package com.raltatix.android.client.utils;

import java.util.Locale;

/**
 * Hex text to bytes and back (upper-case hex, two digits per byte).
 */
public class String2ByteArrayUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private String2ByteArrayUtils() {
    }

    /**
     * "A9 01ff" → {0xA9, 0x01, 0xFF}. Blanks are skipped; an odd count of digits reads as if a
     * leading 0 were there. Null gives an empty array.
     */
    public static byte[] hex2Bytes(String hex) {
        if (hex == null) return new byte[0];
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) digits = "0" + digits;
        final byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** {0xA9, 0x01} → "A901"; null for null. */
    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) return null;
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String byte2Hex(byte b) {
        return String.valueOf(HEX[(b >> 4) & 0x0F]) + HEX[b & 0x0F];
    }

    /** The low byte of the value as two digits, so -1 gives "FF". */
    public static String int2Hex(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }

    /** An 8-bit number as two digits. */
    public static String numToHex8(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }

    /** The byte read unsigned (0..255). */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }
}
