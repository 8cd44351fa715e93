package org.britevel.android.enums;

/**
 * Camera fitted with the H16 controller on the first device picker (NONE for the other pages).
 */
public enum SupportCameraEnum {
    NONE,
    TOPXGUN,
    ZINGTO
}
