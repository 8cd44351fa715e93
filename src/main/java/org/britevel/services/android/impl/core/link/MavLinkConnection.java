package org.britevel.services.android.impl.core.link;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Parser;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A MAVLink byte stream to the vehicle. A read thread opens the link, parses what arrives and hands
 * each frame to the listener; a send thread writes the queued frames, so callers never do I/O.
 */
public abstract class MavLinkConnection {

    public interface Listener {
        void onConnectionOpened();

        /** Called on the read thread. */
        void onReceivePacket(MAVLinkPacket packet);

        /** The link could not be opened or broke; it is closed now. */
        void onConnectionFailed(String reason);
    }

    private final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private Listener listener;
    private Thread readThread;
    private Thread sendThread;
    private int sequence;

    protected abstract void openConnection() throws IOException;

    /** Blocks until bytes arrive; returns their count, or -1 at the end of the stream. */
    protected abstract int readDataBlock(byte[] buffer) throws IOException;

    protected abstract void sendBuffer(byte[] buffer) throws IOException;

    protected abstract void closeConnection();

    public void connect(Listener listener) {
        this.listener = listener;
        running = true;
        readThread = new Thread(this::readLoop, "MavLink-read");
        readThread.setDaemon(true);
        readThread.start();
    }

    public void disconnect() {
        running = false;
        closeConnection();
        if (readThread != null) readThread.interrupt();
        if (sendThread != null) sendThread.interrupt();
        sendQueue.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues a message; the sequence number is set here. */
    public synchronized void sendMessage(MAVLinkMessage message) {
        if (!running) return;
        MAVLinkPacket packet = message.pack();
        packet.seq = sequence;
        sequence = (sequence + 1) & 0xFF;
        sendQueue.offer(packet.encodePacket());
    }

    private void readLoop() {
        try {
            openConnection();
        } catch (IOException | RuntimeException e) {
            fail("open failed: " + e);
            return;
        }
        if (!running) {
            closeConnection();
            return;
        }
        sendThread = new Thread(this::sendLoop, "MavLink-send");
        sendThread.setDaemon(true);
        sendThread.start();
        listener.onConnectionOpened();

        final Parser parser = new Parser();
        final byte[] buffer = new byte[4096];
        try {
            while (running) {
                int count = readDataBlock(buffer);
                if (count < 0) break;
                for (int i = 0; i < count; i++) {
                    MAVLinkPacket packet = parser.mavlink_parse_char(buffer[i] & 0xFF);
                    if (packet != null) listener.onReceivePacket(packet);
                }
            }
            fail("link closed");
        } catch (IOException e) {
            fail("read failed: " + e);
        }
    }

    private void sendLoop() {
        while (running) {
            try {
                byte[] bytes = sendQueue.poll(200, TimeUnit.MILLISECONDS);
                if (bytes != null) sendBuffer(bytes);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // A frame that cannot go out now is dropped, as a radio would drop it.
            }
        }
    }

    private void fail(String reason) {
        if (!running) return;
        running = false;
        closeConnection();
        listener.onConnectionFailed(reason);
    }
}
