package org.britevel.android.utils.update;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Uploads a firmware image through the PX4 bootloader protocol over whatever link the delegate
 * sends on: sync, bootloader revision, board id, flash size, chip erase, programming in chunks,
 * CRC check over the whole flash, reboot. Each command ends with EOC; the bootloader answers
 * INSYNC + OK (after a 4-byte little-endian value for GET_DEVICE and GET_CRC). Any other answer
 * ends the upload in onError. Replies are fed in through dealData as they arrive.
 */
public class Uploader {

    public interface Delegate {
        void sendData(byte[] bytes);

        void onError();

        void onSuccess();

        void progress(int progress, String progressText);
    }

    public static final byte INSYNC = 0x12;
    public static final byte EOC = 0x20;
    public static final byte OK = 0x10;
    public static final byte FAILED = 0x11;
    public static final byte INVALID = 0x13;

    public static final byte GET_SYNC = 0x21;
    public static final byte GET_DEVICE = 0x22;
    public static final byte CHIP_ERASE = 0x23;
    public static final byte PROG_MULTI = 0x27;
    public static final byte GET_CRC = 0x29;
    public static final byte REBOOT = 0x30;

    public static final byte INFO_BL_REV = 1;
    public static final byte INFO_BOARD_ID = 2;
    public static final byte INFO_FLASH_SIZE = 4;

    /** Largest PROG_MULTI payload, a multiple of 4. */
    public static final int PROG_MULTI_MAX = 252;
    /** Bootloader revisions spoken here (GET_CRC needs 3 or later). */
    public static final int BL_REV_MIN = 3;
    public static final int BL_REV_MAX = 5;

    private enum Step { IDLE, SYNC, BL_REV, BOARD_ID, FLASH_SIZE, ERASE, PROGRAM, CRC, REBOOT }

    private Delegate delegate;
    private Firmware firmware;
    private Step step = Step.IDLE;
    private byte[] image;
    private int flashSize;
    private int offset;
    private int chunk;
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    /** Begins the upload; the bootloader must be listening on the link. */
    public synchronized void start() {
        reply.reset();
        offset = 0;
        image = firmware == null ? null : firmware.getImage();
        if (image == null) {
            fail();
            return;
        }
        step = Step.SYNC;
        send(GET_SYNC, EOC);
    }

    public synchronized void dealData(byte[] data, int size) {
        if (step == Step.IDLE || data == null) return;
        reply.write(data, 0, size);
        byte[] r = reply.toByteArray();
        boolean withValue = step == Step.BL_REV || step == Step.BOARD_ID || step == Step.FLASH_SIZE
                || step == Step.CRC;
        int need = withValue ? 6 : 2;
        if (withValue && r.length == 2 && r[0] == INSYNC && (r[1] == FAILED || r[1] == INVALID)) {
            fail();
            return;
        }
        if (r.length < need) return;
        reply.reset();
        reply.write(r, need, r.length - need);
        if (r[need - 2] != INSYNC || r[need - 1] != OK) {
            fail();
            return;
        }
        int value = withValue ? (r[0] & 0xFF) | (r[1] & 0xFF) << 8 | (r[2] & 0xFF) << 16 | (r[3] & 0xFF) << 24 : 0;
        switch (step) {
            case SYNC:
                step = Step.BL_REV;
                send(GET_DEVICE, INFO_BL_REV, EOC);
                break;
            case BL_REV:
                if (value < BL_REV_MIN || value > BL_REV_MAX) {
                    fail();
                    return;
                }
                step = Step.BOARD_ID;
                send(GET_DEVICE, INFO_BOARD_ID, EOC);
                break;
            case BOARD_ID:
                if (firmware.getBoardId() != -1 && firmware.getBoardId() != value) {
                    fail();
                    return;
                }
                step = Step.FLASH_SIZE;
                send(GET_DEVICE, INFO_FLASH_SIZE, EOC);
                break;
            case FLASH_SIZE:
                flashSize = value;
                if (image.length > flashSize) {
                    fail();
                    return;
                }
                step = Step.ERASE;
                send(CHIP_ERASE, EOC);
                break;
            case ERASE:
                step = Step.PROGRAM;
                sendChunk();
                break;
            case PROGRAM:
                offset += chunk;
                int percent = (int) (offset * 100L / image.length);
                if (delegate != null) delegate.progress(percent, percent + "%");
                if (offset < image.length) {
                    sendChunk();
                } else {
                    step = Step.CRC;
                    send(GET_CRC, EOC);
                }
                break;
            case CRC:
                if (value != crc(image, flashSize)) {
                    fail();
                    return;
                }
                step = Step.REBOOT;
                send(REBOOT, EOC);
                break;
            case REBOOT:
                step = Step.IDLE;
                if (delegate != null) delegate.onSuccess();
                break;
            default:
                break;
        }
    }

    private void sendChunk() {
        chunk = Math.min(PROG_MULTI_MAX, image.length - offset);
        byte[] cmd = new byte[chunk + 3];
        cmd[0] = PROG_MULTI;
        cmd[1] = (byte) chunk;
        System.arraycopy(image, offset, cmd, 2, chunk);
        cmd[chunk + 2] = EOC;
        send(cmd);
    }

    private void send(byte... bytes) {
        if (delegate != null) delegate.sendData(bytes);
    }

    private void fail() {
        step = Step.IDLE;
        if (delegate != null) delegate.onError();
    }

    /**
     * The bootloader's check value: CRC-32 (reflected polynomial 0xEDB88320) starting from 0 with
     * no final inversion, over the image and then 0xFF up to the flash size.
     */
    public static int crc(byte[] image, int flashSize) {
        byte[] flash = Arrays.copyOf(image, Math.max(flashSize, image.length));
        Arrays.fill(flash, image.length, flash.length, (byte) 0xFF);
        int crc = 0;
        for (byte b : flash) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
        }
        return crc;
    }
}
