// Stand-in (stubs/): replacement for the generated MAVLink Java classes; own code.
package com.MAVLink.Messages;

import com.MAVLink.MAVLinkPacket;
import java.io.Serializable;
import java.util.Locale;

/**
 * Base of every msg_xxx class. Subclasses declare their fields once, in wire order, in
 * {@link #fields(FieldCodec)}; packing, unpacking, CRC_EXTRA derivation and toString share it.
 */
public abstract class MAVLinkMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Sender ids used by {@link #pack()}; defaults identify a ground station (255/190). */
    public int sysid = 255;
    public int compid = 190;
    public final int msgid;
    /** Frame version produced by {@link #pack()}; set from the packet on receive. */
    public boolean isMavlink2 = true;

    protected MAVLinkMessage(int msgid) {
        this.msgid = msgid;
    }

    /** Lists every field in wire order: base fields sorted by type size, then extensions. */
    protected abstract void fields(FieldCodec c);

    /** Builds a packet (seq 0; the link sets {@code packet.seq} before encoding). */
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket(0, isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = msgid;
        fields(FieldCodec.writer(packet.payload, isMavlink2));
        packet.len = packet.payload.size();
        return packet;
    }

    /** Fills the fields from a payload; missing (truncated) trailing bytes read as zero. */
    public void unpack(MAVLinkPayload payload) {
        fields(FieldCodec.reader(payload));
    }

    /** Message name as in the XML, e.g. "GLOBAL_POSITION_INT". */
    public String name() {
        String n = getClass().getSimpleName();
        return (n.startsWith("msg_") ? n.substring(4) : n).toUpperCase(Locale.ROOT);
    }

    /** CRC_EXTRA computed from the declared layout (name, base field types/names, array sizes). */
    public int computeCrcExtra() {
        FieldCodec c = FieldCodec.signature(name());
        fields(c);
        return c.crcExtra();
    }

    /** Payload length without extensions (the MAVLink 1 length). */
    public int baseLength() {
        FieldCodec c = FieldCodec.signature(name());
        fields(c);
        return c.baseLength();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MAVLINK_MSG_ID_").append(name())
                .append(" - sysid:").append(sysid).append(" compid:").append(compid);
        fields(FieldCodec.describer(sb));
        return sb.toString();
    }
}
