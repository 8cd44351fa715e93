package com.raltatix.android.client.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galbedex.tower.basekit.utils.BaseDirectoryPath;
import com.galbedex.tower.basekit.utils.common.LibKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers: names, delete and rename, reading a whole file, sharing a file, and the files the
 * loudspeaker sends. FileUtilsPlus extends it.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    protected FileUtils() {
    }

    /** "a/b/log.bin" → "a/b/log"; a name without a dot is returned as is. */
    public static String getFilenameWithoutExtension(String fileName) {
        if (fileName == null) return null;
        final int dot = fileName.lastIndexOf('.');
        final int slash = fileName.lastIndexOf(File.separatorChar);
        return dot > slash ? fileName.substring(0, dot) : fileName;
    }

    /** The path with its extension replaced, e.g. ("a/x.mp3", ".pcm") → "a/x.pcm". */
    public static String renameFileExtension(String path, String newExtension) {
        return getFilenameWithoutExtension(path) + newExtension;
    }

    /** Deletes a file or a folder with its contents; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return true;
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    public static boolean renameFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) return false;
        return new File(oldPath).renameTo(new File(newPath));
    }

    /** The whole file, or null when it is null, missing or unreadable. */
    public static byte[] getFileByteBuffer(File file) {
        if (file == null || !file.isFile()) return null;
        final byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            return null;
        }
    }

    /**
     * Where the loudspeaker's converted audio is written: one file for a picked MP3 (true), one
     * for text read out (false).
     */
    public static String getSendMp3FilePath(boolean fromMp3) {
        final File dir = new File(BaseDirectoryPath.getPrivateDataPath(LibKit.INSTANCE.getContext()), "Sound");
        dir.mkdirs();
        return new File(dir, fromMp3 ? "send_mp3.mp3" : "send_text.mp3").getAbsolutePath();
    }

    public static void shareFile(Activity activity, String title, String path) {
        share(activity, title, path, "*/*");
    }

    /** Shares a downloaded dataflash log. */
    public static void shareDLogFile(Activity activity, String title, String path) {
        share(activity, title, path, "application/octet-stream");
    }

    private static void share(Activity activity, String title, String path, String mimeType) {
        if (activity == null || path == null) return;
        final File file = new File(path);
        if (!file.isFile()) return;
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // No FileProvider declared for this path.
            uri = Uri.fromFile(file);
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
