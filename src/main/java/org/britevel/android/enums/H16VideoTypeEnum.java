package org.britevel.android.enums;

/**
 * Which stream the H16 network video plays: the controller's own path or a user-entered one.
 */
public enum H16VideoTypeEnum {
    DEFAULT,
    CUSTOM
}
