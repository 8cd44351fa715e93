/*
 * Converts raw little-endian PCM byte buffers between 8-bit and 16-bit samples and between mono
 * and stereo, and opens a buffered stream for writing a file. The two converters work on their
 * own, so a caller can chain them in either order. Each returns its input array itself when the
 * formats already match or the pair is one it does not handle, so a result may be the caller's own
 * buffer.
 */
package org.britevel.android.utils.sound;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM helpers for DecodeEngine: sample width and channel count conversion (little-endian).
 */
public class AudioEncodeUtil {

    /**
     * Creates any missing parent folders first so a new path can be opened, and returns null
     * instead of throwing when the file cannot be opened, so callers must check the result.
     */
    public static BufferedOutputStream getBufferedOutputStreamFromFile(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts samples of srcBytes bytes to dstBytes bytes (1 = unsigned 8-bit, 2 = signed 16-bit).
     */
    public static byte[] convertByteNumber(int srcBytes, int dstBytes, byte[] src) {
        if (srcBytes == dstBytes) return src;
        if (srcBytes == 1 && dstBytes == 2) {
            byte[] out = new byte[src.length * 2];
            for (int i = 0; i < src.length; i++) {
                // Moves the unsigned 8-bit value around zero and scales it to 16 bits: 0x80 gives
                // 0, 0xFF gives 127 << 8 = 32512, 0x00 gives -32768.
                int v = ((src[i] & 0xFF) - 128) << 8;
                // The low byte is written first (little-endian) and is always 0 here.
                out[2 * i] = (byte) v;
                out[2 * i + 1] = (byte) (v >> 8);
            }
            return out;
        }
        if (srcBytes == 2 && dstBytes == 1) {
            byte[] out = new byte[src.length / 2];
            for (int i = 0; i < out.length; i++) {
                // Keeps only the high byte of each 16-bit sample and shifts it back to unsigned: a
                // high byte of -128 gives 0, 0 gives 128, and 127 gives 255.
                out[i] = (byte) (src[2 * i + 1] + 128);
            }
            return out;
        }
        return src;
    }

    /**
     * Converts between mono and stereo: stereo to mono averages the two channels, mono to stereo
     * copies the sample to both.
     */
    public static byte[] convertChannelNumber(int srcChannels, int dstChannels, int byteNumber, byte[] src) {
        if (srcChannels == dstChannels) return src;
        if (srcChannels == 2 && dstChannels == 1) {
            byte[] out = new byte[src.length / 2];
            // Steps one stereo frame (two samples) at a time and skips a partial frame at the end;
            // the output index is half the input index, so the 16-bit frame at i = 4 is written at
            // 2.
            for (int i = 0; i + 2 * byteNumber <= src.length; i += 2 * byteNumber) {
                int o = i / 2;
                if (byteNumber == 1) {
                    out[o] = (byte) (((src[i] & 0xFF) + (src[i + 1] & 0xFF)) / 2);
                } else {
                    // Rebuilds the signed left sample from its two bytes; the short cast restores
                    // the sign.
                    int l = (short) ((src[i] & 0xFF) | (src[i + 1] << 8));
                    int r = (short) ((src[i + 2] & 0xFF) | (src[i + 3] << 8));
                    // For example, l = 1000 and r = -3000 give m = -1000.
                    int m = (l + r) / 2;
                    out[o] = (byte) m;
                    out[o + 1] = (byte) (m >> 8);
                }
            }
            return out;
        }
        if (srcChannels == 1 && dstChannels == 2) {
            byte[] out = new byte[src.length * 2];
            for (int i = 0; i + byteNumber <= src.length; i += byteNumber) {
                // The sample at i goes to 2i for the first channel and to 2i + byteNumber for the
                // second.
                System.arraycopy(src, i, out, 2 * i, byteNumber);
                System.arraycopy(src, i, out, 2 * i + byteNumber, byteNumber);
            }
            return out;
        }
        return src;
    }
}
