/*
 * Decodes audio files into raw decoder output using the platform MediaExtractor and MediaCodec,
 * then joins the results. merge calls decodeMusic once per file. decodeMusic opens the file,
 * checks that track 0 is audio and configures a decoder, then hands both objects to getDecodeData.
 * getDecodeData runs the feed-and-drain loop and releases them. Any failure along that path yields
 * null for that file, and merge leaves that file out.
 */
package org.britevel.android.utils.sound;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.galbedex.tower.basekit.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SoundMergeUtils {

    // 解码并合成多个音频文件
    public static byte[] merge(List<File> fileList) {
        // Files that fail to decode come back as null and are skipped, so the result may cover
        // fewer files than were given; an empty list, or one where every file fails, yields a
        // zero-length array.
        List<byte[]> list = new ArrayList<>();
        for (File file : fileList) {
            byte[] data = decodeMusic(file.getPath());
            if (data != null) {
                list.add(data);
            }
        }

        // 求解码后数据总长度
        int total_length = 0;
        for (byte[] b : list) {
            total_length += b.length;
        }

        // The decoded arrays are joined byte for byte, with nothing between them and no format
        // conversion; for example, decoded sizes of 4 and 6 bytes give a 10-byte array, with the
        // second file starting at offset 4.
        byte[] mergeBytes = new byte[total_length];

        // 合并解码后的数据
        int pos = 0; // 记录当前位置指针
        for (byte[] b : list) {
            System.arraycopy(b, 0, mergeBytes, pos, b.length);
            pos += b.length;
        }
        return mergeBytes;
    }

    /**
     * Returns the decoded bytes of track 0 of the file at path, or null when the source cannot be
     * opened, the track is not audio, or the decoder cannot be created or configured. On the
     * success path the extractor and codec are not released here; getDecodeData takes them over
     * and releases them.
     */
    public static byte[] decodeMusic(String path) {
        MediaExtractor mExtractor = new MediaExtractor();
        try {
            // If opening by path throws, the same file is retried through a file descriptor; the
            // method gives up only when both attempts fail.
            mExtractor.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                try (FileInputStream fis = new FileInputStream(path)) {
                    mExtractor.setDataSource(fis.getFD());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.INSTANCE.test("设置解码音频文件路径错误");
                mExtractor.release();
                return null;
            }
        }

        // Only track 0 is examined and decoded, so a file whose first track is not audio is
        // rejected by the MIME check below. Sample rate, channel count and duration are only
        // logged, with defaults when a key is missing.
        MediaFormat mediaFormat = mExtractor.getTrackFormat(0);
        int sampleRate = 44100 ;
        if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        int chanel = 1;
        if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            chanel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        long duration = 0;
        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
        String mime = "";
        if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
            mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        }
        LogUtils.INSTANCE.test("歌曲信息Track info: mime:" + mime + " 采样率sampleRate:" + sampleRate + " channels:" + chanel
                + " duration:" + duration);
        // check if it's an audio track
        if (TextUtils.isEmpty(mime) || !mime.startsWith("audio/")) {
            LogUtils.INSTANCE.test("解码文件不是音频文件mime:" + mime);
            mExtractor.release();
            return null;
        }

        // A format reported as audio/ffmpeg is relabelled audio/mpeg in both the local string and
        // the format, so the decoder is looked up and configured as an MPEG audio decoder.
        if (mime.equals("audio/ffmpeg")) {
            mime = "audio/mpeg";
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
        }
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(mime);
            // No output surface is given, so decoded data is delivered through the codec's output
            // buffers, which getDecodeData reads.
            mediaCodec.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            LogUtils.INSTANCE.test("解码器configure出错");
            // The codec is released only if it was created before the exception; the extractor is
            // released on this path in either case.
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            mExtractor.release();
            return null;
        }
        return getDecodeData(mExtractor, mediaCodec);
    }

    /**
     * Starts the codec, selects track 0, then loops feeding samples and collecting output until
     * end of stream. Returns all output bytes in order, or null if any call in the loop throws. In
     * both cases the codec is stopped and released and the extractor released, so neither can be
     * reused by the caller.
     */
    public static byte[] getDecodeData(MediaExtractor mExtractor, MediaCodec mediaCodec) {
        //获取输出参数的位宽
        MediaFormat format = mediaCodec.getOutputFormat();
        int bitWidth = 0;
        if (format.containsKey("bit-width")) {
            bitWidth = format.getInteger("bit-width");
        }
        int pcmBytes = bitWidth / 8;
        mediaCodec.start();
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        // The track must be selected before readSampleData returns samples from it.
        mExtractor.selectTrack(0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long timeoutUs = 100L;
        boolean isEOF = false;
        // 到达输入末尾时沿用上一个采样时间
        long presentationTimeUs = 0L;
        byte[] decodeData = null;
        ByteArrayOutputStream decodedStream = new ByteArrayOutputStream();
        boolean failed = false;
        // Each pass feeds at most one sample and drains at most one output buffer. The loop ends
        // when an output buffer carries the end-of-stream flag, or on a decoding error.
        while (true) {
            try {
                // Once end of input has been queued, no further input buffers are requested; the
                // loop keeps running only to drain the remaining output.
                int inIndex = isEOF ? -1 : mediaCodec.dequeueInputBuffer(timeoutUs);
                if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = mExtractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged end-of-stream is queued instead, reusing the previous sample's time.
                    if (sampleSize < 0) {
                        isEOF = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = mExtractor.getSampleTime();
                    }
                    mediaCodec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, isEOF ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!isEOF) {
                        mExtractor.advance();
                    }
                }
                // Other negative results, such as a timeout or a format change, just start the
                // next pass; the same 100-microsecond timeout applies to both input and output
                // waits.
                int outIndex = mediaCodec.dequeueOutputBuffer(info, timeoutUs);
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                    continue;
                }
                if (outIndex < 0) {
                    continue;
                }
                ByteBuffer buffer = outputBuffers[outIndex];
                // Each output buffer's bytes are appended to decodedStream, so the array returned
                // holds all drained buffers in order.
                decodeData = new byte[info.size];
                buffer.get(decodeData);
                decodedStream.write(decodeData, 0, decodeData.length);
                buffer.clear();
                // Released without rendering, which hands the buffer back to the codec so it can
                // be filled again.
                mediaCodec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } catch (Exception e) {
                LogUtils.INSTANCE.test("getDecodeData异常" + e);
                failed = true;
                break;
            }
        }
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
        return failed ? null : decodedStream.toByteArray();
    }
}
