package com.raltatix.android.client.utils.data.tlog;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Parser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a flight log (.tlog): for each packet an 8-byte big-endian timestamp in microseconds,
 * followed by the raw MAVLink frame.
 */
public class TLogParser {

    private final DataInputStream in;
    private final Parser parser = new Parser();

    public TLogParser(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * The next event of the log, or null at its end. A record whose frame fails its checksum or
     * names an unknown message is skipped; a record cut short ends the log.
     */
    public Event next() throws IOException {
        while (true) {
            final long timestampUs;
            final byte[] frame;
            try {
                timestampUs = in.readLong();
                int stx = in.readUnsignedByte();
                int len = in.readUnsignedByte();
                boolean v2 = stx == MAVLinkPacket.MAVLINK_STX_MAVLINK2;
                if (!v2 && stx != MAVLinkPacket.MAVLINK_STX_MAVLINK1) {
                    throw new IOException("Not a MAVLink frame at this record");
                }
                int incompatFlags = v2 ? in.readUnsignedByte() : 0;
                int signature = (incompatFlags & MAVLinkPacket.MAVLINK_IFLAG_SIGNED) != 0
                        ? MAVLinkPacket.MAVLINK_SIGNATURE_LEN : 0;
                int start = v2 ? 3 : 2;
                frame = new byte[(v2 ? 10 : 6) + len + 2 + signature];
                frame[0] = (byte) stx;
                frame[1] = (byte) len;
                frame[2] = (byte) incompatFlags;
                in.readFully(frame, start, frame.length - start);
            } catch (EOFException e) {
                return null;
            }
            MAVLinkPacket packet = null;
            for (byte b : frame) {
                packet = parser.mavlink_parse_char(b);
            }
            MAVLinkMessage message = packet == null ? null : packet.unpack();
            if (message != null) {
                return new Event(timestampUs / 1000, message);
            }
        }
    }

    public void close() throws IOException {
        in.close();
    }

    /**
     * One recorded MAVLink message and the time (ms) it was received.
     */
    public static class Event {
        private final long timestamp;
        private final MAVLinkMessage mavLinkMessage;

        public Event(long timestamp, MAVLinkMessage mavLinkMessage) {
            this.timestamp = timestamp;
            this.mavLinkMessage = mavLinkMessage;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public MAVLinkMessage getMavLinkMessage() {
            return mavLinkMessage;
        }
    }
}
