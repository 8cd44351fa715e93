package org.britevel.android.model;

/**
 * What happened to a file in the file list: type is FileListDialog.LIST_FILE_SELECTED, _RENAMED
 * or _DELETE.
 */
public class FileOperateEvent {
    public int type;
    public String fullFileName;
    public String simpleFileName;

    public FileOperateEvent(int type, String fullFileName, String simpleFileName) {
        this.type = type;
        this.fullFileName = fullFileName;
        this.simpleFileName = simpleFileName;
    }
}
