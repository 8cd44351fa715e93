package org.britevel.services.android.impl.core.enums;

/**
 * The stage of a long-running vehicle exchange (log list, log download, file removal).
 */
public enum ProfilesStateEnum {
    STATUS_START,
    STATUS_PROGRESS,
    STATUS_END,
    STATUS_TIMEOUT,
    STATUS_ERR
}
