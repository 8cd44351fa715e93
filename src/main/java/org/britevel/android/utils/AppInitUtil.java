/*
 * Starts the app's libraries at launch: initApp sets up the app's own kit, settings, router config
 * and controller helpers and fixes two cache values, while initThirdSDK starts routing, crash
 * reporting, optional push, the updater, the map coordinate type and the file selector.
 * initThirdSDK reads the needUser flag that initApp sets to false, so if initApp runs first, push
 * setup is skipped.
 */
package org.britevel.android.utils;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.galbedex.fpvlibrary.SDKInit;
import com.galbedex.routelib.utils.AppRouterUtils;
import com.galbedex.routelib.utils.UserRouterUtils;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.LibKit;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.proguard.ao;
import com.zlylib.fileselectorlib.FileSelectorHelper;

import org.britevel.android.fragments.video.x30.control.GlobalSetting;
import org.britevel.android.helpers.D2dControllerHelper;

import update.UpdateAppUtils;

/**
 * 初始化第三方库
 */
public class AppInitUtil {

    /**
     * 初始化第三方库的SDK
     */
    public static void initThirdSDK(Application application) {
        initARouter(application);
        initBugly(application);
        if (CacheHelper.INSTANCE.getNeedUser()) {
            UserRouterUtils.INSTANCE.initJPush(application, false);
        }
        UpdateAppUtils.init(application);
        //坐标转换设置
        SDKInitializer.setCoordType(CoordType.GCJ02);
        FileSelectorHelper.getInstance().init(application.getApplicationContext());
    }


    /**
     * app初始化第三方库
     */
    public static void initApp(Application application) {
        LibKit.INSTANCE.init(application);
        LibKit.INSTANCE.getHandler();
        GlobalSetting.GetInstance().init(application);
        AppRouterUtils.INSTANCE.initAppConfig();

        CacheHelper.INSTANCE.setNeedUser(false);
        CacheHelper.INSTANCE.setFlavor("CERES3");

        SDKInit.getInstance().init(true);
        D2dControllerHelper.INSTANCE.initD2dController(application);
    }


    public static void initARouter(Application application) {
        ARouter.init(application);
    }

    public static void initBugly(Application application) {
        // Device and network details are attached as crash-report user data before initCrashReport
        // is called at the end of this method.
        CrashReport.putUserData(application, "Device", NetworkUtilsPlus.getDeviceInfo(application));
        CrashReport.putUserData(application, "Network", NetworkUtilsPlus.getNetworkInfo(application, false));
        LogUtils.INSTANCE.setCrashReportListener(new LogUtils.CrashReportListener() {
            @Override
            public void onCrashLog(String tag, String title, String content, String throwableStr) {
                // A null throwable becomes an empty string so the log line never ends in "null";
                // otherwise the text gets a "----:" prefix to set it apart from the content.
                if (throwableStr == null) throwableStr = "";
                else throwableStr = "----:" + throwableStr;
                LogUtils.INSTANCE.test(tag + "----" + title + "----" + content + "---" + throwableStr);
                //上报
                ao.a(tag, title, content + throwableStr);
            }
        });
        // The final true argument turns on the crash reporter's debug mode.
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", true);
    }
}
