package org.britevel.services.android.impl.core.enums;

/**
 * Which long-running vehicle exchange a progress report belongs to.
 */
public enum ProfilesTypeEnum {
    NONE,
    LOG_REFRESH,
    LOG_DOWNLOAD,
    FTP_REMOVE_DIRECTORY_1_LIST,
    FTP_REMOVE_DIRECTORY_2_DELETE
}
