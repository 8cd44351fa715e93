/*
 * Describes one log by its id, file name and size, which are fixed at construction, plus a
 * download flag and a saved file path that change later through setters. getSizeStr picks B, KB or
 * MB by the size's magnitude. All five fields go through Parcel in the same order on both sides.
 */
package com.raltatix.services.android.lib.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One dataflash log on the vehicle (LOG_ENTRY), and where its downloaded copy is saved.
 */
public class LogEntry implements Parcelable {

    private final int id;
    private final String fileName;
    private final long size;
    private boolean loaded;
    private String saveFileName;

    public LogEntry(int id, String fileName, long size) {
        this.id = id;
        this.fileName = fileName;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    /**
     * The size as text in B, KB or MB, e.g. "1.5 MB".
     */
    public String getSizeStr() {
        // Units step at 1024, not 1000: 1000 bytes gives "1000 B", and 1536 gives "1.5 KB".
        if (size < 1024) {
            return size + " B";
        }
        // 1024 * 1024 is 1048576, so 3145728 bytes gives "3.0 MB". 1048575 stays in KB but prints
        // "1024.0 KB" because %.1f rounds.
        if (size < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * True once the log has been downloaded to saveFileName.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.fileName);
        dest.writeLong(this.size);
        dest.writeByte(this.loaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.saveFileName);
    }

    private LogEntry(Parcel in) {
        this.id = in.readInt();
        this.fileName = in.readString();
        this.size = in.readLong();
        this.loaded = in.readByte() != 0;
        // saveFileName may be null; readString returns null for a null that writeString wrote.
        this.saveFileName = in.readString();
    }

    public static final Parcelable.Creator<LogEntry> CREATOR = new Parcelable.Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel source) {
            return new LogEntry(source);
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
