package org.britevel.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.raltatix.services.android.lib.drone.property.VehicleMode;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * The installed version code, or 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The system language as a tag such as "zh-CN" or "en-US".
     */
    public static String getLanguageEnv() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getVehicleModeLabel(VehicleMode vehicleMode) {
        return vehicleMode.getLabel();
    }

    /**
     * True when the fragment can no longer touch its views: not added, detached or without an
     * activity.
     */
    public static boolean isFragmentException(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.getActivity() == null;
    }

    /**
     * The app's external cache folder (the internal one when there is no external storage).
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return dir.getAbsolutePath();
    }
}
