// Stand-in (stubs/): FPV link SDK H.264 decoder (com.galbedex.fpvlibrary.video.FPVVideoClient).
package com.galbedex.fpvlibrary.video;

/**
 * Decoder stand-in: while playing it takes the raw H.264 byte stream, splits it at the Annex-B
 * start codes and, for each picture NAL unit, hands the renderer a blank I420 frame of the current
 * size; it decodes no pixels.
 */
public class FPVVideoClient {

    public interface Delegate {
        void resetView();

        void renderI420(byte[] frame, int width, int height);

        void setVideoSize(int width, int height);

        void onSnapshotListener(String fileName);

        void onStopRecordListener(String fileName);
    }

    private Delegate delegate;
    private volatile boolean playing;
    private long receivedBytes;
    private int frames;
    private int zeros;
    private boolean afterStartCode;
    private int width = 640;
    private int height = 480;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startPlayback() {
        playing = true;
        Delegate d = delegate;
        if (d != null) {
            d.resetView();
            d.setVideoSize(width, height);
        }
    }

    public void stopPlayback() {
        playing = false;
    }

    public synchronized void received(byte[] bytes, int off, int size) {
        if (!playing || bytes == null) return;
        receivedBytes += size;
        for (int i = off; i < off + size && i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (afterStartCode) {
                afterStartCode = false;
                int type = b & 0x1F;
                if (type == 1 || type == 5) {
                    frames++;
                    Delegate d = delegate;
                    if (d != null) d.renderI420(new byte[width * height * 3 / 2], width, height);
                }
            }
            if (b == 0) {
                zeros++;
            } else {
                afterStartCode = b == 1 && zeros >= 2;
                zeros = 0;
            }
        }
    }

    public synchronized long getReceivedBytes() {
        return receivedBytes;
    }

    public synchronized int getFrames() {
        return frames;
    }

    public void captureSnapshot(String path, String name) {
        Delegate d = delegate;
        if (d != null && playing) d.onSnapshotListener(path == null ? "snapshot.jpg" : path);
    }
}
