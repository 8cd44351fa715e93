/*
 * Holds one eagerly built instance whose PhotoTakeParameters object is shared. Screens read that
 * object and ParameterSettingFragment writes its public fields directly, so a change is seen
 * everywhere at once. The enums carry the numbers behind a photo mode and a delay.
 */
package org.britevel.android.fragments.video.x30.control;

import android.app.Application;

/**
 * Settings of the X30 gimbal camera, shared by its screens; set up once at app start.
 */
public class GlobalSetting {

    private static final GlobalSetting INSTANCE = new GlobalSetting();

    private Application application;

    private final PhotoTakeParameters photoTakeParameters = new PhotoTakeParameters();

    public static GlobalSetting GetInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public PhotoTakeParameters getPhotoTakeParameters() {
        return photoTakeParameters;
    }

    /** How the shoot button takes photos; chosen in ParameterSettingFragment. */
    public static class PhotoTakeParameters {
        public PhotoMode mode = PhotoMode.SINGLE;
        /**
         * Burst size used with CONTINUOUS; the default 3 matches the dialog's first burst row.
         */
        public int snapshotCount = 3;
        public DelayTime time = DelayTime.S3;

        public PhotoMode getMode() {
            return mode;
        }

        public int getSnapshotCount() {
            return snapshotCount;
        }

        public DelayTime getTime() {
            return time;
        }
    }

    public enum PhotoMode {
        SINGLE(0), CONTINUOUS(1), DELAY(2);

        private final int index;

        PhotoMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum DelayTime {
        /**
         * Values are seconds; ParameterSettingFragment lists them in this declaration order, so
         * reordering moves the dialog rows.
         */
        S3(3), S5(5), S10(10);

        private final int time;

        DelayTime(int time) {
            this.time = time;
        }

        public int getTime() {
            return time;
        }
    }
}
