package com.galbedex.tower.basekit.utils.file;

import java.io.File;

/**
 * Bare names of the files in the data directories; null when a directory cannot be read.
 */
public class FileList {

    public static String[] getParametersFileList() {
        return list(DirectoryPath.getParametersPath());
    }

    public static String[] getWaypointFileList() {
        return list(DirectoryPath.getWaypointsPath());
    }

    public static String[] getTLogFileList() {
        return list(DirectoryPath.getTLogsPath());
    }

    private static String[] list(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.list((d, name) -> new File(d, name).isFile());
    }
}
