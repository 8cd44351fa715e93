package org.britevel.android.model;

/**
 * App-wide EventBus notice named by its id, e.g. "org.britevel.android.ACTION_RTK_INFO_UPDATE".
 */
public class NotificationEvent {
    public String id;

    public NotificationEvent(String id) {
        this.id = id;
    }
}
