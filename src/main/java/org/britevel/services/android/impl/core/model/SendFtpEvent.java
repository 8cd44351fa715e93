package org.britevel.services.android.impl.core.model;

import org.britevel.services.android.impl.core.enums.ProfilesStateEnum;
import org.britevel.services.android.impl.core.enums.ProfilesTypeEnum;

/**
 * EventBus event: progress of removing the vehicle's log files; err holds a message on
 * STATUS_ERR (may be null).
 */
public class SendFtpEvent {

    public ProfilesTypeEnum mExecType;
    public ProfilesStateEnum mExecStatus;
    public int index;
    public int count;
    public String filename;
    public String err;

    public SendFtpEvent(ProfilesTypeEnum execType, ProfilesStateEnum execStatus, int index, int count, String filename, String err) {
        this.mExecType = execType;
        this.mExecStatus = execStatus;
        this.index = index;
        this.count = count;
        this.filename = filename;
        this.err = err;
    }
}
