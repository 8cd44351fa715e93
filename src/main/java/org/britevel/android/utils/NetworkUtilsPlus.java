package org.britevel.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Device and network descriptions attached to crash reports.
 */
public class NetworkUtilsPlus {

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), app " + Utils.getAppVersionCode(context);
    }

    /**
     * The active network's type and state; with detail, also its extra info and roaming.
     */
    public static String getNetworkInfo(Context context, boolean detail) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) return "none";
        String text = info.getTypeName() + " " + info.getState();
        if (detail) {
            text += ", extra " + info.getExtraInfo() + ", roaming " + info.isRoaming();
        }
        return text;
    }
}
