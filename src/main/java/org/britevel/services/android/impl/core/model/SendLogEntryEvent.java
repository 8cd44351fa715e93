package org.britevel.services.android.impl.core.model;

import org.britevel.services.android.impl.core.enums.ProfilesStateEnum;
import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum;

/**
 * EventBus event: progress of a log list refresh or a log download (index out of count; for a
 * download the bytes received out of the log's size).
 */
public class SendLogEntryEvent {

    public ProfilesTypeEnum mExecType;
    public ProfilesStateEnum mExecStatus;
    public int index;
    public int count;
    public String filename;

    public SendLogEntryEvent(ProfilesTypeEnum execType, ProfilesStateEnum execStatus, int index, int count, String filename) {
        this.mExecType = execType;
        this.mExecStatus = execStatus;
        this.index = index;
        this.count = count;
        this.filename = filename;
    }
}
