package org.britevel.android.model;

import org.britevel.services.android.impl.core.enums.ProfilesStateEnum;

/**
 * Progress of a flight-log load shown by the playback screen: status, position and total.
 */
public class TLogDragEventLoadProgress {
    public ProfilesStateEnum status;
    public int pos;
    public int max;

    public TLogDragEventLoadProgress(ProfilesStateEnum status, int pos, int max) {
        this.status = status;
        this.pos = pos;
        this.max = max;
    }
}
