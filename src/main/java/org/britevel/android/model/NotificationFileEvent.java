package org.britevel.android.model;

/**
 * A file the user picked: the picker's request code and the file's path.
 */
public class NotificationFileEvent {
    public int requestCode;
    public String path;
}
