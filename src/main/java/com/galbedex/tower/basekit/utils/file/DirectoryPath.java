/*
 * Builds the folder paths the app uses for its data. Parameters, waypoints, maps and tlogs sit
 * under the root from getPublicDataPath(), while logcat and crash logs sit under the root from
 * getPrivateDataPath(context). Each path ends in a slash, so a file name can be appended directly.
 */
package com.galbedex.tower.basekit.utils.file;

import android.content.Context;

import com.galbedex.tower.basekit.utils.BaseDirectoryPath;

public class DirectoryPath extends BaseDirectoryPath {

    //参数
    public static String getParametersPath(){
        return getPublicDataPath() +"/Parameters/";
    }

    //航点
    public static String getWaypointsPath() {
        return getPublicDataPath() + "/Waypoints/";
    }

    //地图
    public static String getMapsPath() {
        return getPublicDataPath() + "/Maps/";
    }

    //logcat
    public static String getLogCatPath(Context context) {
        return getPrivateDataPath(context) + "/LogCat/";
    }
    //crash
    public static String getCrashLogPath(Context context) {
        return getPrivateDataPath(context) + "/crash_log/";
    }
    //tlog
    public static String getTLogsPath() {
        return getPublicDataPath() + "/tlogs/";
    }
    
}
