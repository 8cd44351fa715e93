// Stand-in (stubs/): LAME MP3 encoder of the recorder library (com.zlw.main.recorderlib.recorder.mp3.Mp3Encoder); an engine stand-in.
package com.zlw.main.recorderlib.recorder.mp3;

/**
 * Encoder stand-in: resamples the 16-bit samples from the input rate to the output rate and keeps
 * the high byte of each, so the "MP3" is 8-bit PCM of the right length.
 */
public class Mp3Encoder {

    private static int inSampleRate = 8000;
    private static int outSampleRate = 8000;

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        Mp3Encoder.inSampleRate = inSampleRate;
        Mp3Encoder.outSampleRate = outSampleRate;
    }

    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int out = (int) ((long) samples * outSampleRate / Math.max(1, inSampleRate));
        out = Math.min(out, mp3buf.length);
        for (int i = 0; i < out; i++) {
            int src = (int) ((long) i * inSampleRate / outSampleRate);
            mp3buf[i] = (byte) (left[Math.min(src, samples - 1)] >> 8);
        }
        return out;
    }

    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
