// Stand-in (stubs/): PictureSelector's MIME choices (com.luck.picture.lib, v2 API).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static String ofPNG() {
        return "image/png";
    }
}
