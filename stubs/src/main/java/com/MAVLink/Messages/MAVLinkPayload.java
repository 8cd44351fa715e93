// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.Messages;

import java.io.Serializable;

/**
 * Little-endian payload buffer (max 255 bytes). Reads past {@link #size()} return zero, which gives
 * the MAVLink 2 zero-extension of truncated payloads for free.
 */
public final class MAVLinkPayload implements Serializable {
    public static final int MAX_PAYLOAD_SIZE = 255;
    private static final long serialVersionUID = 1L;

    private final byte[] data = new byte[MAX_PAYLOAD_SIZE];
    private int size;
    private int index;

    public int size() {
        return size;
    }

    /** The raw backing array; only the first {@link #size()} bytes are meaningful. */
    public byte[] getData() {
        return data;
    }

    public void resetIndex() {
        index = 0;
    }

    public void clear() {
        size = 0;
        index = 0;
    }

    /** Cuts the payload to {@code n} bytes (or extends it with zeros up to n). */
    public void setSize(int n) {
        if (n < 0 || n > MAX_PAYLOAD_SIZE) throw new IllegalArgumentException("payload size " + n);
        for (int i = size; i < n; i++) data[i] = 0;
        size = n;
    }

    // ---- writing (appends at the end) ----

    public void add(int b) {
        if (size >= MAX_PAYLOAD_SIZE) throw new IllegalStateException("MAVLink payload overflow");
        data[size++] = (byte) b;
    }

    private void putLE(long v, int bytes) {
        for (int i = 0; i < bytes; i++) add((int) (v >>> (8 * i)));
    }

    public void putByte(long v) { putLE(v, 1); }
    public void putShort(long v) { putLE(v, 2); }
    public void putInt(long v) { putLE(v, 4); }
    public void putLong(long v) { putLE(v, 8); }
    public void putFloat(float v) { putLE(Float.floatToIntBits(v), 4); }
    public void putDouble(double v) { putLE(Double.doubleToLongBits(v), 8); }

    // ---- reading (from the index, zero past the end) ----

    private int next() {
        int i = index++;
        return i < size ? data[i] & 0xFF : 0;
    }

    private long getLE(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) v |= ((long) next()) << (8 * i);
        return v;
    }

    public byte getByte() { return (byte) next(); }
    public short getUnsignedByte() { return (short) next(); }
    public short getShort() { return (short) getLE(2); }
    public int getUnsignedShort() { return (int) getLE(2); }
    public int getInt() { return (int) getLE(4); }
    public long getUnsignedInt() { return getLE(4); }
    public long getLong() { return getLE(8); }
    public float getFloat() { return Float.intBitsToFloat((int) getLE(4)); }
    public double getDouble() { return Double.longBitsToDouble(getLE(8)); }
}
