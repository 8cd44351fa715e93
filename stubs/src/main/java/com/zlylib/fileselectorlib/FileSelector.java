// Stand-in (stubs/): file picker library entry point (com.zlylib.fileselectorlib.FileSelector).
package com.zlylib.fileselectorlib;

import androidx.appcompat.app.AppCompatActivity;

public class FileSelector {

    public static SelectCreator from(AppCompatActivity activity) {
        return new SelectCreator(activity);
    }
}
