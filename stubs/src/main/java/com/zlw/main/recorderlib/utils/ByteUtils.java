// Stand-in (stubs/): recorder library byte helpers (com.zlw.main.recorderlib.utils.ByteUtils).
package com.zlw.main.recorderlib.utils;

public class ByteUtils {

    /** Little-endian byte pairs to shorts. */
    public static short[] toShorts(byte[] src) {
        short[] out = new short[src.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((src[2 * i] & 0xFF) | (src[2 * i + 1] << 8));
        }
        return out;
    }
}
