// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.Messages;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One generic field codec. Each message lists its fields once, in wire order, as
 * {@code x = c.u16("x", x);} and this class either writes them, reads them, derives the
 * CRC_EXTRA / base length from the layout, or renders them as text, depending on the mode.
 * Fields after {@link #extensions()} are MAVLink 2 extensions: not part of CRC_EXTRA, not sent in v1.
 */
public final class FieldCodec {
    private enum Mode { WRITE, READ, SIGNATURE, DESCRIBE }

    private final Mode mode;
    private final MAVLinkPayload buf;
    private final boolean baseOnly;
    private boolean inExtensions;
    private int crc = MAVLinkCRC.CRC_INIT;
    private int baseLength;
    private final StringBuilder text;

    private FieldCodec(Mode mode, MAVLinkPayload buf, boolean baseOnly, StringBuilder text) {
        this.mode = mode;
        this.buf = buf;
        this.baseOnly = baseOnly;
        this.text = text;
    }

    static FieldCodec writer(MAVLinkPayload p, boolean includeExtensions) {
        return new FieldCodec(Mode.WRITE, p, !includeExtensions, null);
    }

    static FieldCodec reader(MAVLinkPayload p) {
        p.resetIndex();
        return new FieldCodec(Mode.READ, p, false, null);
    }

    static FieldCodec signature(String messageName) {
        FieldCodec c = new FieldCodec(Mode.SIGNATURE, null, false, null);
        c.crc = MAVLinkCRC.crc_accumulate(messageName + " ", c.crc);
        return c;
    }

    static FieldCodec describer(StringBuilder sb) {
        return new FieldCodec(Mode.DESCRIBE, null, false, sb);
    }

    /** CRC_EXTRA derived from the declared layout (SIGNATURE mode only). */
    int crcExtra() {
        return (crc & 0xFF) ^ (crc >> 8);
    }

    int baseLength() {
        return baseLength;
    }

    /** Marks the start of the extension fields. */
    public void extensions() {
        inExtensions = true;
    }

    /** Handles SIGNATURE/DESCRIBE; returns true when the caller must neither read nor write. */
    private boolean meta(String type, String name, int size, int count) {
        if (mode == Mode.SIGNATURE) {
            if (!inExtensions) {
                crc = MAVLinkCRC.crc_accumulate(type + " " + name + " ", crc);
                if (count > 0) crc = MAVLinkCRC.crc_accumulate(count, crc);
                baseLength += size * Math.max(count, 1);
            }
            return true;
        }
        if (mode == Mode.DESCRIBE) {
            text.append(' ').append(name).append(':');
            return true;
        }
        return false;
    }

    private boolean skipWrite() {
        return inExtensions && baseOnly;
    }

    private boolean reading() {
        return mode == Mode.READ;
    }

    private void show(Object v) {
        text.append(v);
    }

    public short u8(String n, short v) {
        if (meta("uint8_t", n, 1, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getUnsignedByte();
        if (!skipWrite()) buf.putByte(v);
        return v;
    }

    public byte i8(String n, byte v) {
        if (meta("int8_t", n, 1, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getByte();
        if (!skipWrite()) buf.putByte(v);
        return v;
    }

    public int u16(String n, int v) {
        if (meta("uint16_t", n, 2, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getUnsignedShort();
        if (!skipWrite()) buf.putShort(v);
        return v;
    }

    public short i16(String n, short v) {
        if (meta("int16_t", n, 2, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getShort();
        if (!skipWrite()) buf.putShort(v);
        return v;
    }

    public long u32(String n, long v) {
        if (meta("uint32_t", n, 4, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getUnsignedInt();
        if (!skipWrite()) buf.putInt(v);
        return v;
    }

    public int i32(String n, int v) {
        if (meta("int32_t", n, 4, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getInt();
        if (!skipWrite()) buf.putInt(v);
        return v;
    }

    /** uint64 carried in a Java long (values above 2^63 appear negative). */
    public long u64(String n, long v) {
        if (meta("uint64_t", n, 8, 0)) { if (text != null) show(Long.toUnsignedString(v)); return v; }
        if (reading()) return buf.getLong();
        if (!skipWrite()) buf.putLong(v);
        return v;
    }

    public long i64(String n, long v) {
        if (meta("int64_t", n, 8, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getLong();
        if (!skipWrite()) buf.putLong(v);
        return v;
    }

    public float f32(String n, float v) {
        if (meta("float", n, 4, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getFloat();
        if (!skipWrite()) buf.putFloat(v);
        return v;
    }

    public double f64(String n, double v) {
        if (meta("double", n, 8, 0)) { if (text != null) show(v); return v; }
        if (reading()) return buf.getDouble();
        if (!skipWrite()) buf.putDouble(v);
        return v;
    }

    /** uint8_t[count] as short[]; reading reuses the array when it already has the right length. */
    public short[] u8a(String n, short[] v, int count) {
        if (meta("uint8_t", n, 1, count)) { if (text != null) show(Arrays.toString(v)); return v; }
        if (reading()) {
            short[] out = (v != null && v.length == count) ? v : new short[count];
            for (int i = 0; i < count; i++) out[i] = buf.getUnsignedByte();
            return out;
        }
        if (!skipWrite()) for (int i = 0; i < count; i++) buf.putByte(v != null && i < v.length ? v[i] : 0);
        return v;
    }

    public float[] f32a(String n, float[] v, int count) {
        if (meta("float", n, 4, count)) { if (text != null) show(Arrays.toString(v)); return v; }
        if (reading()) {
            float[] out = (v != null && v.length == count) ? v : new float[count];
            for (int i = 0; i < count; i++) out[i] = buf.getFloat();
            return out;
        }
        if (!skipWrite()) for (int i = 0; i < count; i++) buf.putFloat(v != null && i < v.length ? v[i] : 0f);
        return v;
    }

    /** char[count] carried as a String: written NUL-padded/truncated, read up to the first NUL. */
    public String chars(String n, String v, int count) {
        if (meta("char", n, 1, count)) { if (text != null) show(v); return v; }
        if (reading()) {
            byte[] raw = new byte[count];
            int end = count;
            for (int i = 0; i < count; i++) {
                raw[i] = buf.getByte();
                if (raw[i] == 0 && end == count) end = i;
            }
            return new String(raw, 0, end, StandardCharsets.UTF_8);
        }
        if (!skipWrite()) {
            byte[] b = v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < count; i++) buf.putByte(i < b.length ? b[i] : 0);
        }
        return v;
    }
}
