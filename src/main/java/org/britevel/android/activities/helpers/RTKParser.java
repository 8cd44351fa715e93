/*
 * Scans an incoming byte stream one byte at a time and recognises two frame kinds. One is a '$'
 * frame whose header matches GPS_STR and which runs up to byte 0x0d; the other is an 'f' frame
 * whose header matches CMD_STR and ends in a single add or delete byte. A state counter advances
 * by one for each matched header byte, so the state constants must stay consecutive and in step
 * with the table offsets. Completed frames come back from rtk_parse_char as RTKEvent objects, and
 * every other call returns null. State persists between calls, so bytes must be fed in stream
 * order.
 */
package org.britevel.android.activities.helpers;

import com.galbedex.tower.basekit.utils.LogUtils;

import java.io.Serializable;

public class RTKParser {
    private static final String TAG = RTKParser.class.getSimpleName();

    /**
     * Current position in the header match; each of the two runs of consecutive constants below is
     * indexed by subtracting the first state of that run.
     */
    private int mRTKState = RTK_PARSE_STATE_IDLE;
    private final static int RTK_PARSE_STATE_IDLE = 0;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$ = 1;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$G = 2;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$GN = 3;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$GNG = 4;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$GNGG = 5;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$GNGGA = 6;
    private final static int RTK_PARSE_STATE_GOT_HEAD_$GNGGA_OK = 7;
    private final static int RTK_PARSE_STATE_GOT_HEAD_F = 8;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FE = 9;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FEN = 10;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENG = 11;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGY = 12;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYI = 13;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYIN = 14;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYING = 15;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGD = 16;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDI = 17;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIA = 18;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIAN = 19;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZ = 20;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI = 21;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_ = 22;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_BB = 23;
    private final static int RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_OK = 24;

    private static final int CMD_STR[] = {0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3a, 0xBB, 0x02};
    private static final int GPS_STR[] = {0x47, 0x4E, 0x47, 0x47, 0x41, 0x2C};

    private static final int BUF_MAX_INDEX = 127;

    /**
     * Holds the bytes of the frame being collected; mReadLen is the index of the last byte stored,
     * not a count, so a frame holds mReadLen + 1 bytes and at most 128.
     */
    private byte mReadBuffer[] = new byte[BUF_MAX_INDEX + 1];
    private int mReadLen = 0;

    public RTKParser() {

    }

    public RTKEvent rtk_parse_char(Byte data) {
        // Masks to 0..255 so that bytes above 0x7F compare equal to the table entries; for
        // example, byte -69 becomes 187 (0xBB).
        int c = (int)data & 0xFF;
        switch (mRTKState) {
            case RTK_PARSE_STATE_IDLE:
                if (c == 0x24)
                    //$
                    mRTKState = RTK_PARSE_STATE_GOT_HEAD_$;
                else if (c == 0x66)
                    //f
                    mRTKState = RTK_PARSE_STATE_GOT_HEAD_F;
                else {
                    // Any other byte outside a frame is logged and skipped, and the state stays
                    // idle.
                    LogUtils.INSTANCE.test(TAG +"#丢包00:"+c+"," + (char)c);
                    break;
                }
                // A new frame restarts the buffer with its first byte at index 0.
                mReadLen = 0;
                mReadBuffer[mReadLen] = (byte)c;
                break;
            case RTK_PARSE_STATE_GOT_HEAD_$:
            case RTK_PARSE_STATE_GOT_HEAD_$G:
            case RTK_PARSE_STATE_GOT_HEAD_$GN:
            case RTK_PARSE_STATE_GOT_HEAD_$GNG:
            case RTK_PARSE_STATE_GOT_HEAD_$GNGG:
            case RTK_PARSE_STATE_GOT_HEAD_$GNGGA:
                // Offset 0..5 picks the next GPS_STR entry; after the sixth match the state lands
                // on RTK_PARSE_STATE_GOT_HEAD_$GNGGA_OK, one past the run.
                if (c == GPS_STR[mRTKState - RTK_PARSE_STATE_GOT_HEAD_$]) {
                    mRTKState++;
                    // Past index 127, further bytes are dropped but matching continues, so an
                    // overlong frame still completes, truncated.
                    if (mReadLen < BUF_MAX_INDEX) {
                        mReadLen++;
                        mReadBuffer[mReadLen] = (byte) c;
                    }
                } else {
                    LogUtils.INSTANCE.test(TAG +"#丢包--GNGGA:"+c+"," + (char)c);
                    // The mismatched byte is not rechecked as a new frame start; it is consumed
                    // here.
                    mRTKState = RTK_PARSE_STATE_IDLE;
                }
                break;

            case RTK_PARSE_STATE_GOT_HEAD_$GNGGA_OK:
                // A '$' inside the payload abandons the current frame and returns to idle rather
                // than opening a new frame.
                if (c == 0x24) {
                    mRTKState = RTK_PARSE_STATE_IDLE;
                    LogUtils.INSTANCE.test(TAG +"#丢包--GNGGA_OK:"+c+"," + (char)c);
                    return null;
                } else if (c == 0x0d) {
                    mRTKState = RTK_PARSE_STATE_IDLE;
                    // The 0x0d terminator is not stored; a '$', six header bytes and a ten-byte
                    // payload give mReadLen 16 and a 17-byte event buffer.
                    byte[] buffer = new byte[mReadLen + 1];
                    System.arraycopy(mReadBuffer, 0, buffer, 0, mReadLen + 1);
                    mReadLen = 0;
                    return new RTKEvent(RTKEvent.CMD_TYPE_GNGGA, buffer);
                } else if (mReadLen < BUF_MAX_INDEX) {
                    mReadLen++;
                    mReadBuffer[mReadLen] = (byte) c;
                }
                break;
            case RTK_PARSE_STATE_GOT_HEAD_F:
            case RTK_PARSE_STATE_GOT_HEAD_FE:
            case RTK_PARSE_STATE_GOT_HEAD_FEN:
            case RTK_PARSE_STATE_GOT_HEAD_FENG:
            case RTK_PARSE_STATE_GOT_HEAD_FENGY:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYI:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYIN:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYING:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGD:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDI:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIA:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIAN:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZ:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_:
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_BB:
                // command header: 'f' followed by CMD_STR
                if (c == CMD_STR[mRTKState - RTK_PARSE_STATE_GOT_HEAD_F]) {
                    mRTKState++;
                    if (mReadLen < BUF_MAX_INDEX) {
                        mReadLen++;
                        mReadBuffer[mReadLen] = (byte) c;
                    }
                } else {
                    LogUtils.INSTANCE.test(TAG +"#丢包--feng:"+c+"," + (char)c);
                    mRTKState = RTK_PARSE_STATE_IDLE;
                }
                break;
            case RTK_PARSE_STATE_GOT_HEAD_FENGYINGDIANZI_OK:
                // Exactly one byte follows the command header, and the state resets whatever that
                // byte is; the resulting event carries no buffer.
                mRTKState = RTK_PARSE_STATE_IDLE;
                if (c == 0x2B) {
                    return new RTKEvent(RTKEvent.CMD_TYPE_ADD, null);
                } else if (c == 0x2D) {
                    return new RTKEvent(RTKEvent.CMD_TYPE_DEL, null);
                }else{
                    LogUtils.INSTANCE.test(TAG +"#丢包--feng ok:"+c+"," + (char)c);
                }
                break;
        }
        return null;

    }

    /**
     * Result of a completed frame: type tells which frame ended, and buffer holds the whole '$'
     * frame for CMD_TYPE_GNGGA and is null for the add and delete commands.
     */
    public static class RTKEvent implements Serializable {
        public final static int CMD_TYPE_GNGGA = 0;
        public final static int CMD_TYPE_ADD = 1;
        public final static int CMD_TYPE_DEL = 2;
        public int type = CMD_TYPE_GNGGA;
        public byte[] buffer;
        public RTKEvent(int type, byte[] buffer) {
            this.type = type;

            this.buffer = buffer;
        }

        public boolean isAdd(){
            return this.type == CMD_TYPE_ADD;
        }

        public boolean isDel(){
            return this.type == CMD_TYPE_DEL;
        }
    }
}
