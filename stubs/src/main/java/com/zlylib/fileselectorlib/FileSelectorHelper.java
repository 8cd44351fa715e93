// Stand-in (stubs/): file picker library set-up (com.zlylib.fileselectorlib.FileSelectorHelper).
package com.zlylib.fileselectorlib;

import android.content.Context;

public class FileSelectorHelper {

    private static final FileSelectorHelper INSTANCE = new FileSelectorHelper();

    private Context context;

    public static FileSelectorHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
