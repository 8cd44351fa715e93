// Stand-in (stubs/): recorder library state holder (com.zlw.main.recorderlib.recorder.RecordHelper).
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState { IDLE, RECORDING, PAUSE, STOP, FINISH }
}
