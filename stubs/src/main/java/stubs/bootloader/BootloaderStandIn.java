// Stand-in (stubs/): a flight controller's PX4 bootloader reached over loopback UDP. Answers
// GET_SYNC, GET_DEVICE, CHIP_ERASE, PROG_MULTI, GET_CRC and REBOOT with INSYNC + OK (INSYNC +
// INVALID for anything else) and keeps the image it is programmed with.
package stubs.bootloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class BootloaderStandIn {
    static final int INSYNC = 0x12, EOC = 0x20, OK = 0x10, INVALID = 0x13;
    static final int GET_SYNC = 0x21, GET_DEVICE = 0x22, CHIP_ERASE = 0x23, PROG_MULTI = 0x27, GET_CRC = 0x29, REBOOT = 0x30;

    public final int boardId;
    public final int blRev = 5;
    private final byte[] flash;
    private int programmed;
    private final DatagramSocket socket;
    private final int replyPort;
    private volatile boolean running = true;
    /** Set when a MAVLink reboot request or any bootloader command arrived. */
    public volatile boolean inBootloader;
    public volatile boolean rebooted;

    /** Listens on loopback port, answers to replyPort. */
    public BootloaderStandIn(int port, int replyPort, int boardId, int flashSize) throws IOException {
        this.boardId = boardId;
        this.replyPort = replyPort;
        flash = new byte[flashSize];
        Arrays.fill(flash, (byte) 0xFF);
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    break;
                }
                byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
                if (reply.length == 0) continue;
                try {
                    socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), replyPort));
                } catch (IOException ignored) {
                }
            }
        }, "BootloaderStandIn");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    /** The bytes programmed so far. */
    public synchronized byte[] image() {
        return Arrays.copyOf(flash, programmed);
    }

    synchronized byte[] answer(byte[] in) {
        if ((in[0] & 0xFF) == 0xFD) { // MAVLink 2 frame: the reboot-to-bootloader command
            inBootloader = true;
            return new byte[0];
        }
        if ((in[in.length - 1] & 0xFF) != EOC) return new byte[] {INSYNC, INVALID};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (in[0] & 0xFF) {
            case GET_SYNC:
                inBootloader = true;
                break;
            case GET_DEVICE:
                // In the PX4 bootloader, GET_DEVICE also answers parameter 3 with the board
                // revision and parameter 5 with the vector area. This stub answers only 1, 2 and
                // 4, and gives INSYNC + INVALID for 3 and 5.
                int v = in[1] == 1 ? blRev : in[1] == 2 ? boardId : in[1] == 4 ? flash.length : -1;
                if (v == -1) return new byte[] {INSYNC, INVALID};
                out.write(v);
                out.write(v >> 8);
                out.write(v >> 16);
                out.write(v >> 24);
                break;
            case CHIP_ERASE:
                Arrays.fill(flash, (byte) 0xFF);
                programmed = 0;
                break;
            case PROG_MULTI:
                int len = in[1] & 0xFF;
                if (len % 4 != 0 || len + 3 != in.length || programmed + len > flash.length) return new byte[] {INSYNC, INVALID};
                System.arraycopy(in, 2, flash, programmed, len);
                programmed += len;
                break;
            case GET_CRC:
                int crc = 0;
                for (byte b : flash) {
                    crc ^= b & 0xFF;
                    for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
                }
                out.write(crc);
                out.write(crc >> 8);
                out.write(crc >> 16);
                out.write(crc >> 24);
                break;
            case REBOOT:
                // The PX4 bootloader answers INSYNC + OK to REBOOT and then boots the application,
                // so it no longer answers bootloader commands. This stub only sets the flag and
                // keeps answering.
                rebooted = true;
                break;
            default:
                return new byte[] {INSYNC, INVALID};
        }
        out.write(INSYNC);
        out.write(OK);
        return out.toByteArray();
    }
}
