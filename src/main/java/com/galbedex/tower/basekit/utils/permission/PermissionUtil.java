/*
 * Static helpers that sort requested permissions by their current state on an Activity. Each
 * finder loops over the names and checks checkSelfPermission. The never-ask-again variants also
 * consult shouldShowRequestPermissionRationale: a denied permission with no rationale to show
 * counts as never-ask-again, and a denied one with a rationale counts as askable again. The
 * toString overloads turn a set of permissions into a short comma-separated label.
 */
package com.galbedex.tower.basekit.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * API 23 is where runtime permissions and Activity.checkSelfPermission begin, so the finders
     * below depend on this level.
     */
    public static boolean isOverMarshmallow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Works with the framework android.app.Fragment, not the androidx one; any other object yields
     * null.
     */
    public static Activity getActivity(Object context) {
        if (context instanceof Fragment)
            return ((Fragment) context).getActivity();

        else if (context instanceof Activity)
            return (Activity) context;

        return null;
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    public static List<String> findNeverAskAgainPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission that was never requested also has no rationale to show, so it is
            // counted here as well.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !activity.shouldShowRequestPermissionRationale(permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    public static List<String> findDeniedPermissionWithoutNeverAskAgain(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && activity.shouldShowRequestPermissionRationale(permission))
                deniedPermissions.add(permission);
        }
        return deniedPermissions;
    }

    /**
     * Returns true at the first permanently denied entry; an empty list gives false.
     */
    public static boolean hasNeverAskAgainPermission(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static String toString(List<String> permissions) {
        // A null or empty list gives an empty string; otherwise the list is converted to an array
        // and passed to the array overload.
        return permissions == null || permissions.isEmpty() ? "" : toString(permissions.toArray(new String[permissions.size()]));
    }

    public static String toString(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return "";
        }
        // Comma-separated names without the "android.permission." prefix
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            // Strips the prefix, so ["android.permission.CAMERA",
            // "android.permission.READ_EXTERNAL_STORAGE"] becomes "CAMERA,READ_EXTERNAL_STORAGE"
            // once the trailing comma is removed.
            builder.append(permission.replaceFirst("android.permission.", ""));
            builder.append(",");
        }
        // Drops the trailing comma; the earlier length check guarantees at least one comma exists.
        builder.deleteCharAt(builder.length() - 1);
        String result = builder.toString();
        builder.delete(0, builder.length());
        return result;
    }
}
