// Stand-in (stubs/): FPV link SDK byte queue (com.galbedex.fpvlibrary.usb.FiFo).
package com.galbedex.fpvlibrary.usb;

/**
 * A bounded ring buffer of bytes.
 */
public class FiFo {
    private final byte[] buffer;
    private int head;
    private int size;

    public FiFo(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized int write(byte[] data, int length) {
        int n = Math.min(length, buffer.length - size);
        for (int i = 0; i < n; i++) {
            buffer[(head + size + i) % buffer.length] = data[i];
        }
        size += n;
        return n;
    }

    public synchronized int read(byte[] out, int length) {
        int n = Math.min(length, size);
        for (int i = 0; i < n; i++) {
            out[i] = buffer[(head + i) % buffer.length];
        }
        head = (head + n) % buffer.length;
        size -= n;
        return n;
    }
}
