package org.britevel.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.galbedex.routelib.utils.AppRouterUtils;
import com.galbedex.routelib.utils.UserRouterUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;

/**
 * The launcher: a flavor with users signs in first; otherwise the first screen follows the
 * remote-controller model.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CacheHelper.INSTANCE.getNeedUser()) {
            UserRouterUtils.INSTANCE.start2LoginByFirst(this);
        } else {
            AppRouterUtils.INSTANCE.startFirstScreen(this);
        }
    }
}
