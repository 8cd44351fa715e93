// Stand-in (stubs/): PictureSelector's selection-mode constants (com.luck.picture.lib, v2 API).
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
}
