// Stand-in (stubs/): app self-update library (update.UpdateAppUtils, io.github.teprinciple:updateapputils).
package update;

import android.content.Context;

/**
 * The library downloads and installs new app versions; here it only keeps the app context its
 * update dialogs would use. App updates are not offered on this host.
 */
public class UpdateAppUtils {

    private static Context context;

    public static void init(Context context) {
        UpdateAppUtils.context = context.getApplicationContext();
    }
}
