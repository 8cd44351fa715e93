package com.galbedex.tower.basekit.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Roots of the data folders, without a trailing "/": the shared one on external storage and the
 * app-private one.
 */
public class BaseDirectoryPath {

    public static String getPublicDataPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/BriteVel";
    }

    public static String getPrivateDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
