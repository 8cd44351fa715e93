// Stand-in (stubs/): PictureSelector's option builder (com.luck.picture.lib, v2 API). The
// options are accepted; the pick itself goes to the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;

public class PictureSelectionModel {
    private final Activity activity;
    private String mimeType = "image/*";

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel maxSelectNum(int value) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int value) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int value) {
        return this;
    }

    public PictureSelectionModel selectionMode(int value) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean value) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean value) {
        return this;
    }

    public PictureSelectionModel imageFormat(String value) {
        mimeType = value;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean value) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean value) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean value) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean value) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean value) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean value) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean value) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean value) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int value) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean value) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean value) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean value) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean value) {
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean value) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
