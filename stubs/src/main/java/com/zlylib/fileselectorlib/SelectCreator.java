// Stand-in (stubs/): file picker library request builder (com.zlylib.fileselectorlib.SelectCreator).
package com.zlylib.fileselectorlib;

import android.app.Activity;
import android.content.Intent;

import com.zlylib.fileselectorlib.ui.FileSelectorActivity;

/**
 * Collects the picker's options and opens the picker for a result; the picked files come back
 * under FileSelectorActivity.EXTRA_RESULT_SELECTION as an ArrayList of EssFile.
 */
public class SelectCreator {

    private final Activity activity;
    private final Intent intent;
    private int requestCode;

    SelectCreator(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, FileSelectorActivity.class);
    }

    public SelectCreator setTilteBg(int colorRes) {
        intent.putExtra(FileSelectorActivity.EXTRA_TITLE_BG, colorRes);
        return this;
    }

    public SelectCreator isSingle() {
        intent.putExtra(FileSelectorActivity.EXTRA_SINGLE, true);
        return this;
    }

    public SelectCreator setFileTypes(String... fileTypes) {
        intent.putExtra(FileSelectorActivity.EXTRA_FILE_TYPES, fileTypes);
        return this;
    }

    public SelectCreator setSortType(int sortType) {
        intent.putExtra(FileSelectorActivity.EXTRA_SORT_TYPE, sortType);
        return this;
    }

    public SelectCreator requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, requestCode);
    }
}
