// Stand-in (stubs/): PictureSelector's picked-file entry (com.luck.picture.lib, v2 API).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The stand-in does not crop: the cut file is the picked file. */
    public String getCutPath() {
        return path;
    }
}
