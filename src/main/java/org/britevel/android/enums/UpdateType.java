package org.britevel.android.enums;

/**
 * What a firmware-update page updates, where it decides the link (the remote controller has its
 * own on H16).
 */
public enum UpdateType {
    NONE,
    REMOTE_CONTROL
}
