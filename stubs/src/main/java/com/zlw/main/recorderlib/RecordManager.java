// Stand-in (stubs/): recorder library entry (com.zlw.main.recorderlib.RecordManager); the microphone is a device stand-in.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Microphone stand-in: a recording is silence as long as the time between start and stop, at the
 * configured sample rate; stop writes it to a file in the record directory and reports the file.
 */
public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    private RecordConfig recordConfig = new RecordConfig();
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private long startTime;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        recordConfig.setFormat(format);
    }

    public void changeRecordConfig(RecordConfig config) {
        recordConfig = config;
    }

    public void changeRecordDir(String dir) {
        recordConfig.setRecordDir(dir);
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        if (stateListener != null) stateListener.onStateChange(RecordHelper.RecordState.RECORDING);
    }

    public void stop() {
        if (startTime == 0) return;
        long millis = System.currentTimeMillis() - startTime;
        startTime = 0;
        File dir = new File(recordConfig.getRecordDir());
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + "." + recordConfig.getFormat().name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes one zero byte per sample with no header, whatever the format or encoding, so
            // 16000 Hz over 2500 ms gives 40000 bytes; the library writes recorded audio, with a
            // WAV header for WAV.
            out.write(new byte[(int) (recordConfig.getSampleRate() * millis / 1000)]);
        } catch (IOException e) {
            if (stateListener != null) stateListener.onError(e.getMessage());
            return;
        }
        if (stateListener != null) stateListener.onStateChange(RecordHelper.RecordState.FINISH);
        if (resultListener != null) resultListener.onResult(file);
    }
}
