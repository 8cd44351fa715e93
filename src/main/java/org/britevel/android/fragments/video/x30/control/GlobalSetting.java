package org.britevel.android.fragments.video.x30.control;

import android.app.Application;

/**
 * Settings of the X30 gimbal camera, shared by its screens; set up once at app start.
 */
public class GlobalSetting {

    private static final GlobalSetting INSTANCE = new GlobalSetting();

    private Application application;

    public static GlobalSetting GetInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
