/*
 * Converts an audio file, or text spoken by the platform text-to-speech engine, into an MP3 file
 * that uses the static export settings. startM2M queues a ConvertTask on a single-thread executor.
 * The task decodes track 0 with MediaExtractor and MediaCodec into a temporary .pcm file beside
 * the destination, converting sample width and channel count as it writes. It then encodes that
 * whole file into the destination and deletes the PCM. startT2M initialises TextToSpeech, checks
 * the language and synthesizes the text to a sibling file, and once that utterance is done it
 * passes the file to startM2M. Task results are posted to DEDelegate through a handler, while
 * text-to-speech failures call decodeFail directly from their callbacks.
 */
package org.britevel.android.utils.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raltatix.android.client.utils.FileUtils;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.LibKit;
import com.galbedex.tower.basekit.utils.common.ToastShow;
import com.zlw.main.recorderlib.recorder.mp3.Mp3Encoder;
import com.zlw.main.recorderlib.utils.ByteUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.britevel.android.R;
import org.britevel.android.utils.FileUtilsPlus;

public class DecodeEngine {

    /**
     * Timeouts in microseconds for dequeueInputBuffer and dequeueOutputBuffer, so each wait lasts
     * at most 1 ms and the decode loop keeps rechecking its stop flag.
     */
    private final static long TimeOut_Us_In = 1000L;
    private final static long TimeOut_Us_Out = 1000L;
    private final static String TAG = DecodeEngine.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two throttled progress posts during decoding.
     */
    private final static int OneSecond = 1000;
    /**
     * Codes handed to DEDelegate.decodeFail; ERROR_OTHER is used for any language-check status
     * that the switch in startT2M doesn't list.
     */
    public final static int ERROR_EMPTY_SRC_PATH = 1;
    public final static int ERROR_EMPTY_SRC_FILE = 2;
    public final static int ERROR_EMPTY_TEXT = 3;
    public final static int ERROR_INIT_TTS = 4;
    public final static int ERROR_TTS_DISABLE = 5;//检测到tts引擎未安装
    public final static int ERROR_CONVERT_TEXT = 6;//文字转码错误
    public final static int ERROR_CONVERT_PCM = 7;//源文件转码错误
    public final static int ERROR_CONVERT_MP3 = 8;//mp3转码错误
    public final static int ERROR_OTHER = -1;//其他错误

    /**
     * Shared by every instance: ExportByteNumber and ExportChannelNumber drive the PCM conversion,
     * and the channel count and ExportSampleRate are also given to Mp3Encoder.init.
     */
    public static int ExportChannelNumber = 1;//导出单声道
    public static int ExportByteNumber = 2;//导出2字节pcm编码
    public static int ExportSampleRate = 8000;//8000hz采样率
    public static boolean isBigEnding = false;//大小端设置
    public static boolean isDeNoise = true;
    /**
     * Latest queued task, kept for stopLastConvert; a new startM2M replaces this reference without
     * stopping an earlier task, which still runs first on the single thread.
     */
    private ConvertTask convertTask;
    private ExecutorService singleThreadPool;
    private Context mContext;
    /**
     * Current engine; startT2M and the rebuild branch shut down the previous one before assigning
     * a new one.
     */
    private TextToSpeech mTTS;


    public DecodeEngine(Context context) {
        // Only the application context is kept, so the engine holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The executor is recreated when destroy has shut it down, and any old destination file is
     * removed before the task is queued.
     */
    public void startM2M(String path, String destination, DEDelegate listener) {
        if (singleThreadPool == null || singleThreadPool.isShutdown()) {
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        File distFile = new File(destination);
        if (distFile.exists()) {
            distFile.delete();
        }
        convertTask = new ConvertTask(path, destination, listener);
        singleThreadPool.execute(convertTask);
    }

    /**
     * Empty text fails at once with isSetupError false; every later failure in this chain reports
     * true.
     */
    public void startT2M(FragmentActivity context, String text, String destination, DEDelegate listener) {
        if (TextUtils.isEmpty(text)) {
            listener.decodeFail(ERROR_EMPTY_TEXT, false);
            return;
        }
        if (mTTS != null) {
            mTTS.shutdown();
        }
        mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int initStatus) {
                // The check result picks the path: install prompt, rebuild with the returned
                // engine, init failure, or synthesis when the language is usable.
                FileUtilsPlus.checkTTSLanguageAvailable(mTTS, initStatus, false, new FileUtilsPlus.OnCheckTTSListener() {
                    @Override
                    public void onCheckResult(int status, String engine, String lang) {
                        switch (status) {
                            case FileUtilsPlus.TTS_ERROR_NEED_INSTALL://未安装tts引擎,要求安装tts
                                FileUtilsPlus.showInstallTTSDialog(context);
                                listener.decodeFail(ERROR_TTS_DISABLE, true);
                                break;
                            case FileUtilsPlus.TTS_ERROR_NEED_REBUILD://使用指定引擎重新初始化tts
                                if (mTTS != null) {
                                    mTTS.shutdown();
                                }
                                // Rebuilds the engine with the engine name from the check; only a
                                // SUCCESS init with an assigned engine goes on to set the language
                                // and convert.
                                mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                    @Override
                                    public void onInit(int status) {
                                        if (mTTS == null || status != TextToSpeech.SUCCESS) {
                                            ToastShow.INSTANCE.showLongMsg(R.string.message_tip_tts_install_init_err);
                                            listener.decodeFail(ERROR_INIT_TTS, true);
                                            return;
                                        }
                                        FileUtilsPlus.setTTSLanguage(mTTS);
                                        convertText(text, destination, listener);
                                    }
                                }, engine);
                                break;
                            case FileUtilsPlus.TTS_INIT_ERROR:
                                listener.decodeFail(ERROR_INIT_TTS, true);
                                break;
                            case FileUtilsPlus.TTS_SUCCESS://语言可用
                                convertText(text, destination, listener);
                                break;
                            default:
                                listener.decodeFail(ERROR_OTHER, true);
                                break;
                        }

                    }
                });

            }
        });
    }

    /**
     * Tags the synthesis request, so the progress listener reacts only to done or error events for
     * this request.
     */
    private final static String PERIODIC_STATUS_UTTERANCE_ID = "periodic_status_utterance_to_mp3";

    /**
     * Synthesizes text into a file derived from destination by renameFileExtension, then, on done,
     * runs that file through startM2M so it is decoded and re-encoded into destination.
     */
    private void convertText(String text, String destination, DEDelegate listener) {
        String textPath = FileUtils.renameFileExtension(destination, ".text.mp3");
        if (mTTS != null) {
            mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    printLogger(TAG, "文字转MP3---开始:文件路径:" + textPath + "，目标文件:" + destination);
                }

                @Override
                public void onDone(String utteranceId) {
                    printLogger(TAG, "文字转MP3---保存成功:文件路径:" + textPath + "，目标文件:" + destination);
                    if (PERIODIC_STATUS_UTTERANCE_ID.equals(utteranceId)) {
                        startM2M(textPath, destination, listener);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    printLogger(TAG, "文字转MP3---保存失败:输出流异常，文件路径:" + textPath + "，目标文件:" + destination);
                    if (PERIODIC_STATUS_UTTERANCE_ID.equals(utteranceId)) {
                        ToastShow.INSTANCE.showLongMsg(R.string.message_tip_tts_install_to_mp3_err);
                        listener.decodeFail(ERROR_CONVERT_TEXT, true);
                    }
                }
            });
            // Removes the previous synthesized file before synthesizeToFile writes a new one at
            // the same path.
            FileUtils.deleteFile(new File(textPath));
            HashMap<String, String> map = new HashMap<>();
            // The utterance id is passed in the params map so the listener callbacks can match it.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, PERIODIC_STATUS_UTTERANCE_ID);
            mTTS.synthesizeToFile(text, map, textPath);
        } else {
            ToastShow.INSTANCE.showLongMsg(R.string.message_tip_tts_install_init_err);
            listener.decodeFail(ERROR_TTS_DISABLE, true);
        }
    }

    /**
     * Clears the task's flag so the decode loop exits at its next check; run then reaches isFail
     * and reports ERROR_CONVERT_PCM, or ERROR_CONVERT_MP3 if stopped during encoding.
     */
    public void stopLastConvert() {
        if (convertTask != null) {
            convertTask.finish();
        }
    }

    /**
     * shutdownNow interrupts the worker thread, which isStartedRunning treats as a stop; the
     * executor and engine are dropped so later calls build new ones.
     */
    public void destroy() {
        stopLastConvert();
        if (singleThreadPool != null) {
            singleThreadPool.shutdownNow();
            singleThreadPool = null;
        }
        if (mTTS != null) {
            mTTS.shutdown();
            mTTS = null;
        }
    }

    /**
     * isStarted is true from construction until success, failure or stop; the decode loop polls
     * it, and finish acts only while it is still true.
     */
    private class ConvertTask implements Runnable {
        private final AtomicBoolean isStarted = new AtomicBoolean(false);
        private final AudioPara mAudioPara = new AudioPara();
        private long decodeNoticeTime;
        private final String pcmPath;
        private final String srcPath;
        private final String destPath;
        private final DEDelegate mListener;

        ConvertTask(String path, String destination, DEDelegate listener) {
            this.mListener = listener;
            srcPath = path;
            destPath = destination;
            // Intermediate PCM file next to the destination, written by convertPcm and read back
            // whole by convertMp3.
            pcmPath = FileUtils.renameFileExtension(destPath, ".pcm");
            isStarted.set(true);
        }

        @Override
        public void run() {
            File srcFile = new File(srcPath);
            printLogger(TAG, "开始转码:" + srcPath + "，大小:" + srcFile.length() + "，目标文件:" + destPath);

            // srcFile.length() in the log above is 0 for a missing file; the existence check is
            // what ends the run.
            if (!srcFile.exists()) {
                notifyFail(ERROR_EMPTY_SRC_FILE);
                return;
            }
            // Pipeline order: decode to PCM, then encode to MP3; isFail stops at the first step
            // that fails or finds the task stopped.
            FileUtils.deleteFile(new File(destPath));

            //2、解码数据，转码为pcm
            if (isFail(convertPcm(), ERROR_CONVERT_PCM)) {
                return;
            }

            //3、lame转码为mp3
            if (isFail(convertMp3(), ERROR_CONVERT_MP3)) {
                return;
            }

            // The PCM file is deleted only on success; failure paths leave it in place.
            FileUtils.deleteFile(new File(pcmPath));
            notifySuccess();
            isStarted.set(false);
        }

        /**
         * An interrupt turns into a permanent stop, because once the flag is cleared nothing sets
         * it again.
         */
        private boolean isStartedRunning() {
            if (Thread.currentThread().isInterrupted()) {
                isStarted.set(false);
            }
            return isStarted.get();
        }

        /**
         * Failure or stop both remove the destination and report the given code; e.g. convertPcm
         * returning true after finish() still yields ERROR_CONVERT_PCM.
         */
        private boolean isFail(boolean isSuccess, int errorCode) {
            if (!isSuccess || !isStartedRunning()) {
                FileUtils.deleteFile(new File(destPath));
                notifyFail(errorCode);
                return true;
            }
            return false;
        }

        /**
         * Does nothing after success, because notifySuccess clears the flag first, so a finished
         * destination file is never deleted here.
         */
        void finish() {
            if (isStarted.get()) {
                isStarted.set(false);
                FileUtils.deleteFile(new File(destPath));
                printLogger(TAG, "中断转码:" + destPath);
            }
        }

        //1、MediaExtractor转码pcm
        private boolean convertPcm() {
            // Tries the path first, then falls back to the file descriptor of a FileInputStream.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(srcPath);
            } catch (Exception epath) {
                epath.printStackTrace();
                try (FileInputStream fis = new FileInputStream(srcPath)) {
                    extractor.setDataSource(fis.getFD());
                } catch (Exception epfd) {
                    epfd.printStackTrace();
                    printLogger(TAG, "设置解码音频文件路径错误:" + epfd.getMessage());
                    return false;
                }
            }

            //记录音频文件的码率等信息
            MediaFormat format = extractor.getTrackFormat(0);
            // Only track 0 is read; readTrackInfo true also records duration and mime, which
            // isInvalid then checks and may rewrite.
            mAudioPara.reset(format, true);
            if (mAudioPara.isInvalid(format)) {
                extractor.release();
                return false;
            }

            MediaCodec codec = null;
            try {
                // The decoder is chosen by the recorded mime; on failure both the codec and the
                // extractor are released before returning false.
                codec = MediaCodec.createDecoderByType(mAudioPara.mime);
                codec.configure(format, null, null, 0);
            } catch (Exception e2) {
                printLogger(TAG, "解码器configure出错:" + e2.getMessage());
                if (codec != null) {
                    codec.release();
                }
                extractor.release();
                return false;
            }
            //初始化结束
            //开始转码
            startDecodeData(extractor, codec, mAudioPara, pcmPath);
            //完成转码
            try {
                // stop can throw after the loop has broken on an IllegalStateException; it is
                // logged and release still runs. convertPcm returns true even when decoding
                // stopped early, and isFail detects the stop.
                codec.stop();
            } catch (IllegalStateException e) {
                printLogger(TAG, "codec stop err:" + e.getMessage());
            }
            codec.release();
            extractor.release();
            return true;
        }

        /**
         * 1、MediaCodeC转码
         */
        private void startDecodeData(MediaExtractor extractor, MediaCodec codec, AudioPara mAudioPara, String path) {
            // Uses the buffer-array API: the indices returned by dequeue select entries in these
            // arrays, and the output array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
            codec.start();
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            // The track must be selected before readSampleData returns its samples.
            extractor.selectTrack(0);

            // start decoding
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // If the stream is null, decoded chunks are skipped but the loop still drains the
            // codec.
            BufferedOutputStream bufferedOutputStream = AudioEncodeUtil.getBufferedOutputStreamFromFile(path);
            // Holds the time of the last queued sample; the loop ends on stop, on an output buffer
            // flagged END_OF_STREAM, or once this passes the track duration.
            long presentationTimeUs = 0;
            // 出现异常时记录日志并继续下一轮循环
            while (isStartedRunning() && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                    && presentationTimeUs <= mAudioPara.duration) {
                // Throttled to at most one post per second; see notifyProgress below.
                notifyProgress(path, presentationTimeUs, mAudioPara.duration);

                //输入ByteBuffer
                try {
                    //得到可用的输入缓冲区的索引
                    //这里直接传TIMEOUT_US，微妙
                    int inputBufferIndex = codec.dequeueInputBuffer(TimeOut_Us_In);

                    //拿到用来存放数据的buffer
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];

                        //采集数据到buffer
                        int chunkSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor has no more samples; queuing an
                        // empty END_OF_STREAM buffer lets the decoder drain and later flag its
                        // last output, which ends the loop.
                        if (chunkSize < 0) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            //数据达到buffer
                            presentationTimeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(inputBufferIndex, 0, chunkSize, presentationTimeUs, 0);
                            // Moves the extractor to the next sample only after the current one
                            // was queued.
                            extractor.advance();
                        }
                    }
                } catch (Exception e) {
                    printLogger(TAG, "getDecodeData异常" + e.getMessage());
                    // When the input step throws, draining output is skipped for this pass and the
                    // next pass retries input. An IllegalStateException means the codec can no
                    // longer work, so the task is stopped.
                    if (e instanceof IllegalStateException) {
                        isStarted.set(false);
                        break;
                    }
                    continue;
                }

                //读取ByteBuffer获取数据
                int outputBufferIndex;
                byte[] chunkPCM;

                try {
                    outputBufferIndex = codec.dequeueOutputBuffer(info, TimeOut_Us_Out);
                    if (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                        // Copies info.size bytes out of the output buffer.
                        chunkPCM = new byte[info.size];

                        //拿到数据取出
                        outputBuffer.get(chunkPCM);
                        outputBuffer.clear();
                        // The buffer goes back to the codec before conversion and writing, so the
                        // decoder can reuse it.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        if (chunkPCM.length > 0 && bufferedOutputStream != null && presentationTimeUs >= 0) {
                            // First the sample width is converted from the decoded byteNumber to
                            // ExportByteNumber, then the channel count from the decoded count to
                            // ExportChannelNumber at the new width.
                            byte[] byteConverted = AudioEncodeUtil.convertByteNumber(mAudioPara.byteNumber, ExportByteNumber, chunkPCM);
                            byte[] channelConverted = AudioEncodeUtil.convertChannelNumber(mAudioPara.channel, ExportChannelNumber, ExportByteNumber, byteConverted);
                            printLogger(TAG, "写入pcm数据：" + channelConverted.length);
                            try {
                                bufferedOutputStream.write(channelConverted);
                            } catch (Exception es) {
                                printLogger(TAG, "输出解压音频数据异常" + es.getMessage());
                                // A write error stops the loop; convertPcm still returns true, and
                                // isFail then reports the stop.
                                isStarted.set(false);
                            }
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Updates only rate, channels and sample width from the decoder's real
                        // output (readTrackInfo false), so later chunks convert correctly;
                        // duration and mime stay from the track.
                        mAudioPara.reset(codec.getOutputFormat(), false);
                        printLogger(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + codec.getOutputFormat());
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The old array no longer matches the codec's indices, so it is fetched
                        // again.
                        codecOutputBuffers = codec.getOutputBuffers();
                        printLogger(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED [AudioDecoder]output buffers have changed.");
                    } else {
                        printLogger(TAG, "error [AudioDecoder] dequeueOutputBuffer returned " + outputBufferIndex);
                    }
                } catch (Exception e2) {
                    printLogger(TAG, "getDecodeData异常" + e2.getMessage());
                }
            }
            // Closing flushes the buffered PCM data to the file before convertMp3 reads it.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ioe) {
                    printLogger(TAG, "关闭bufferedOutputStream异常" + ioe.getMessage());
                }
            }
            // Posts 100 after the loop in every case, including after a stop.
            notifyProgress(path, 100);
        }

        /**
         * Reads the whole PCM file into memory, turns it into shorts and encodes it in one encode
         * call plus a flush; Mp3Encoder is closed in finally whether or not writing worked.
         */
        private boolean convertMp3() {
            byte[] pcmBuffer = FileUtils.getFileByteBuffer(new File(pcmPath));
            if (pcmBuffer == null) {
                return false;
            }
            printLogger(TAG, "读取pcm数据流，大小为：" + pcmBuffer.length);
            boolean success = false;
            // The input rate is mAudioPara.sampleRate, which an output format change may have
            // updated during decoding.
            Mp3Encoder.init(mAudioPara.sampleRate, ExportChannelNumber, ExportSampleRate, 8);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(new File(destPath));
                // The same short array is passed as both channel arguments.
                short[] buffer = ByteUtils.toShorts(pcmBuffer);
                // The output buffer is as long as the PCM byte count; bytesRead is the number of
                // encoded bytes placed in it.
                byte[] mp3buffer = new byte[pcmBuffer.length];
                int bytesRead = Mp3Encoder.encode(buffer, buffer, buffer.length, mp3buffer);
                if (bytesRead > 0) {
                    fileOutputStream.write(mp3buffer, 0, bytesRead);
                }
                printLogger(TAG, "lame编码，大小为：" + bytesRead + "，缓存大小为：" + mp3buffer.length);
                // flush reuses mp3buffer for any encoded bytes still held by the encoder.
                bytesRead = Mp3Encoder.flush(mp3buffer);
                printLogger(TAG, "录制完毕，大小为：" + bytesRead + "，缓存大小为：" + mp3buffer.length);
                if (bytesRead > 0) {
                    fileOutputStream.write(mp3buffer, 0, bytesRead);
                }
                // Set only when no IOException occurred while writing.
                success = true;
            } catch (IOException e) {
                printLogger(TAG, "close bufferedOutputStream err:" + e.getMessage());
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        printLogger(TAG, "close fileOutputStream err:" + e.getMessage());
                    }
                }
                Mp3Encoder.close();
            }
            return success;
        }

        private void notifySuccess() {
            // The flag is cleared before posting, so a later finish() leaves the finished
            // destination file alone.
            isStarted.set(false);
            // Callbacks are posted through the LibKit handler instead of running on the worker
            // thread.
            LibKit.INSTANCE.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.decodeSuccess(destPath);
                    }
                }
            });
            printLogger(TAG, "转码成功:" + destPath);
        }

        /**
         * Task failures always report isSetupError false, unlike the text-to-speech setup path.
         */
        private void notifyFail(final int errCode) {
            isStarted.set(false);
            LibKit.INSTANCE.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.decodeFail(errCode, false);
                    }
                }
            });
            printLogger(TAG, "转码失败:" + destPath);
        }

        private void notifyProgress(final String path, final int progress) {
            LibKit.INSTANCE.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.decodeProgress(new File(path), mAudioPara, progress);
                    }
                }
            });
        }

        /**
         * The first call always posts because decodeNoticeTime starts at 0. Example: curPts
         * 2,500,000 of a 10,000,000 µs duration gives 2,500,000*100/10,000,000 = 25. isInvalid
         * rejects a zero duration before this division, and the loop guard keeps curPts at or
         * below it.
         */
        private void notifyProgress(String path, long curPts, long totalDuration) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - decodeNoticeTime > OneSecond) {
                notifyProgress(path, (int) ((curPts * NormalMaxProgress) / totalDuration));
                decodeNoticeTime = nowTime;
            }
        }

    }

    /**
     * Scale for progress values, so decoding reports 0 to 100.
     */
    private final static int NormalMaxProgress = 100;

    /**
     * Only decodeFail must be implemented; the success and progress callbacks have empty defaults.
     */
    public interface DEDelegate {
        default void decodeSuccess() {
        }

        /**
         * Called with the converted file; forwards to decodeSuccess() unless overridden.
         */
        default void decodeSuccess(String path) {
            decodeSuccess();
        }

        /**
         * isSetupError is true for failures raised inside the text-to-speech callbacks, and false
         * for empty text and for task failures.
         */
        void decodeFail(int code, boolean isSetupError);

        /**
         * Receives the PCM file being written and the live AudioPara instance, whose fields can
         * change when the decoder's output format changes.
         */
        default void decodeProgress(File file, AudioPara mAudioPara, int progress) {
        }
    }

    /**
     * The tag argument is not used; every message goes to LogUtils.INSTANCE.test.
     */
    private void printLogger(String tag, String msg) {
        LogUtils.INSTANCE.test(msg);
    }

    /**
     * 音频的相关参数信息
     */
    public class AudioPara {
        /**
         * Defaults stay in place when a format lacks a key; byteNumber is always overwritten by
         * reset, because its switch sets a value in every case.
         */
        int channel = 2;
        int sampleRate = 44100;
        int byteNumber = 16;
        long duration = 0L;//微妙单位
        String mime = "";

        public AudioPara reset(MediaFormat format, boolean readTrackInfo) {
            // Each value keeps its previous content when the key is missing, so a later partial
            // output format only changes what it carries.
            sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
            channel = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channel;
            // A missing encoding counts as 16-bit; 8-bit maps to 1 byte, float to 4, and anything
            // else to 2.
            int pcmBit = format.containsKey(MediaFormat.KEY_PCM_ENCODING) ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
            switch (pcmBit) {
                case AudioFormat.ENCODING_PCM_8BIT:
                    byteNumber = 1;
                    break;
                case AudioFormat.ENCODING_PCM_FLOAT:
                    byteNumber = 4;
                    break;
                default:
                    byteNumber = 2;
                    break;
            }
            // Only the track format carries duration and mime reliably, so decoder output formats
            // leave them untouched.
            if (readTrackInfo) {
                duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : duration;
                mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : mime;
            }
            return this;
        }

        /**
         * Rejects a non-audio mime or a duration that isn't positive; as a side effect it rewrites
         * "audio/ffmpeg" to MPEG in both the field and the format that configure receives next.
         */
        public boolean isInvalid(MediaFormat format) {
            if (TextUtils.isEmpty(mime) || !mime.startsWith("audio/")) {
                printLogger(TAG, "解码文件不是音频文件mime:" + mime);
                return true;
            }
            if (mime.equals("audio/ffmpeg")) {
                mime = MediaFormat.MIMETYPE_AUDIO_MPEG;
                format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
            }
            if (duration <= 0) {
                printLogger(TAG, "音频文件duration为" + duration);
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            // Log text listing the current values of every field.
            return "歌曲信息Track info:" +
                    "{channel=" + channel +
                    ", sampleRate=" + sampleRate +
                    ", byteNumber=" + byteNumber +
                    ", duration=" + duration +
                    ", mime='" + mime + '\'' +
                    '}';
        }
    }
}
