/*
 * Runs the main flight screen. It builds a flight data fragment, a widgets list in the action
 * drawer and a telemetry toolbar, colours the toolbar icon by drone connection state, and toggles
 * the drone connection two seconds after creation. When the GPS RTK preference is on, it sets up
 * the RTCM correction SDK from stored account info and asks it to authenticate. A 201 auth result
 * starts the SDK on a new thread. GGA sentences from the event bus go to the SDK, and RTCM data
 * delivered to onData goes to the drone through VehicleApi. Notification events re-run the
 * registration, and onDestroy cancels the pending connect, disconnects, shuts down speech and
 * stops the SDK.
 */
package org.britevel.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.raltatix.android.client.Drone;
import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.model.AbstractCommandListener;
import com.raltatix.services.android.lib.model.SendGPSGPGGAEvent;
import com.qxwz.sdk.configs.AccountInfo;
import com.qxwz.sdk.configs.SDKConfig;
import com.qxwz.sdk.core.CapInfo;
import com.qxwz.sdk.core.IRtcmSDKCallback;
import com.qxwz.sdk.core.RtcmSDKManager;
import com.qxwz.sdk.types.KeyType;
import com.galbedex.routelib.utils.AppRouterUtils;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.LibKit;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.fragments.FlightDataFragment;
import org.britevel.android.fragments.WidgetsListFragment;
import org.britevel.android.fragments.actionbar.ActionBarTelemFragment;
import org.britevel.android.model.NotificationEvent;
import org.britevel.android.model.QXInfo;
import org.britevel.android.utils.FileUtilsPlus;
import org.britevel.android.utils.Utils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the RTCM SDK callbacks (onData, onStatus, onAuth, onStart) because registerQX passes
 * this activity to setRtcmSDKCallback.
 */
public class FlightActivity extends DrawerNavigationUI implements IRtcmSDKCallback{
    private static final String TAG = "qxwz";
    /**
     * Created by initTTS during onCreate and shut down and nulled in onDestroy; the init listener
     * reads this field to check language availability.
     */
    private TextToSpeech tts;
    @Override
    protected void onDroneConnected() {
        super.onDroneConnected();
        // mConnectIcon is assigned in onCreate, so the null check covers a connection callback
        // that runs before that assignment.
        if (mConnectIcon != null){
            mConnectIcon.setBackgroundResource(R.drawable.tool_bar_css);
        }
    }

    @Override
    protected void onDroneDisconnected() {
        super.onDroneDisconnected();

        if (mConnectIcon != null){
            mConnectIcon.setBackgroundResource(R.drawable.tool_bar_red);
        }

    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();
        if (flightData != null){
            flightData.onDrawerClosed();
        }
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
        if (flightData != null){
            flightData.onDrawerOpened();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed auto-connect from the LibKit singleton handler, which outlives this
        // activity, so the toggle cannot fire after destruction.
        LibKit.INSTANCE.getHandler().removeCallbacks(autoConnectTask);

        Drone drone = dpApp.getDrone();
        if (drone != null && drone.isConnected()) {
            // Close the connection to the drone.
            dpApp.disconnectFromDrone();
        }
        // Stopping before shutdown ends any speech in progress, and nulling the field keeps later
        // code from using a shut-down engine.
        if (tts!=null){
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Stops the SDK with the same id 1 passed to start, then releases its resources.
        RtcmSDKManager.getInstance().stop(1);
        RtcmSDKManager.getInstance().cleanup();

    }

    /**
     * Bundle key under which onSaveInstanceState stores whether the action drawer was open;
     * onCreate reads it back.
     */
    private static final String EXTRA_IS_ACTION_DRAWER_OPENED = "extra_is_action_drawer_opened";
    private static final boolean DEFAULT_IS_ACTION_DRAWER_OPENED = true;


    private FlightDataFragment flightData;
    private View mConnectIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to landscape before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_flight);
        // The permission request is asynchronous, so setup below continues without waiting for the
        // user's answer.
        requestPermissions();
        final FragmentManager fm = getSupportFragmentManager();

        mConnectIcon = findViewById(R.id.actionbar_toolbar_icon);


        // Add the flight data fragment
        flightData = (FlightDataFragment) fm.findFragmentById(R.id.flight_data_container);
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only when the container is empty; otherwise a second copy would be
        // stacked.
        if (flightData == null) {
            final Bundle args = new Bundle();
            args.putBoolean("extra_show_action_drawer_toggle", true);
            flightData = new FlightDataFragment();
            flightData.setArguments(args);
            fm.beginTransaction().add(R.id.flight_data_container, flightData).commit();
        }

        // Add the widgets list fragment
        final int actionDrawerId = getActionDrawerId();
        final WidgetsListFragment widgetsList = (WidgetsListFragment) fm.findFragmentById(actionDrawerId);
        if (widgetsList == null) {
            final WidgetsListFragment newList = new WidgetsListFragment();
            fm.beginTransaction().add(actionDrawerId, newList).commit();
        }

        // A fresh start has no saved state and opens the drawer by default; after recreation the
        // saved value wins, and a missing key also falls back to true.
        final boolean isActionDrawerOpened = savedInstanceState == null
                ? DEFAULT_IS_ACTION_DRAWER_OPENED
                : savedInstanceState.getBoolean(EXTRA_IS_ACTION_DRAWER_OPENED, DEFAULT_IS_ACTION_DRAWER_OPENED);
        if (isActionDrawerOpened) {
            openActionDrawer();
        }
        AppRouterUtils.INSTANCE.checkUpdateVersion();
        registerQX();
        initTTS();
        autoConnect();
    }

    /**
     * Request necessary permission
     */
    private void requestPermissions(){
        ActivityCompat.requestPermissions(
                FlightActivity.this,
                new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                         Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                },
                0
        );
    }

    @Override
    protected void onToolbarLayoutChange(int newLeft, int newTop, int newRight, int newBottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Adjust the shadow of the action bar fragment.
        if (flightData != null){
            // Hands over the toolbar's new bottom edge so the flight data fragment can place the
            // action bar shadow; the old bounds are not used.
            flightData.updateActionbarShadow(newBottom);
        }
    }

    /**
     * Add the toolbar action bar fragment to the activity.
     */
    @Override
    protected void addToolbarFragment() {
        final int actionBarTelemId = getToolbarId();
        final FragmentManager fm = getSupportFragmentManager();
        // Same find-before-add check as in onCreate, so recreation does not add a second telemetry
        // fragment to the toolbar container.
        if (fm.findFragmentById(actionBarTelemId) == null) {
            final ActionBarTelemFragment newTelem = new ActionBarTelemFragment();
            fm.beginTransaction().add(actionBarTelemId, newTelem).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_ACTION_DRAWER_OPENED, isActionDrawerOpened());
    }

    @Override
    protected int getNavigationDrawerMenuItemId() {
        return R.id.navigation_flight_data;
    }

    @Override
    protected int getToolbarId() {
        return R.id.actionbar_toolbar;
    }

    @Override
    protected boolean enableMissionMenus() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Context context = getApplicationContext();
        final int versionCode = Utils.getAppVersionCode(context);
        final int prevVersionCode = mAppPrefs.getSavedAppVersionCode();
        // Saves the running version code only when it is newer than the stored one. For example,
        // stored 5 and current 6 updates the preference, while an equal or lower value leaves it
        // unchanged.
        if (versionCode > prevVersionCode) {

            mAppPrefs.updateSavedAppVersionCode(context);
        }
    }

    /**
     * Kept in a field so onDestroy can remove this same instance from the handler.
     */
    private Runnable autoConnectTask;

    /**
     * 延时自动连接
     */
    private void autoConnect() {
        autoConnectTask = new Runnable() {
            @Override
            public void run() {
                toggleDroneConnection();
            }
        };
        // Calls toggleDroneConnection once, 2000 ms after onCreate schedules it.
        LibKit.INSTANCE.getHandler().postDelayed(autoConnectTask, 2000L);
    }

    /**
     * Reads the window x position of the first child of the drawer frame's second child. It sets
     * the drawer's bottom margin to the status bar height only when that x is at or left of the
     * action bar width. For example, x 40 with width 56 applies the margin, and x 80 does not.
     */
    private void updateActionDrawerBottomMargin(int actionbarWidth, int statusbarHeight) {

        final ViewGroup actionDrawerFrame = (ViewGroup) getActionDrawer();
        final ViewGroup actionDrawerContainer = (ViewGroup) actionDrawerFrame.getChildAt(1);
        final View view = actionDrawerContainer.getChildAt(0);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        if (x <= actionbarWidth) { // only if the view overlaps the actionbar.
            updateActionDrawerBottomMargin(statusbarHeight);
        }
    }

    private int getActionDrawerBottomMargin() {
        final ViewGroup actionDrawerFrame = (ViewGroup) getActionDrawer();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionDrawerFrame.getLayoutParams();
        return params.bottomMargin;
    }

    private void updateActionDrawerBottomMargin(int bottomMargin) {
        final ViewGroup actionDrawerFrame = (ViewGroup) getActionDrawer();
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionDrawerFrame.getLayoutParams();
        params.bottomMargin = bottomMargin;
        // Changing the margin on the existing layout params has no visible effect until
        // requestLayout schedules a new layout pass.
        actionDrawerFrame.requestLayout();
    }

    private void resetActionDrawerBottomMargin() {
        // getDimension returns pixels as a float and the cast truncates, so 12.75 becomes 12.
        int margin = (int) getResources().getDimension(R.dimen.action_drawer_margin_bottom);
        updateActionDrawerBottomMargin(margin);
    }

    /**
     * Called by the SDK with each RTCM correction packet, and the type argument is not used. The
     * bytes go unchanged to the current drone. Each listener outcome is only logged, so a failed
     * or timed-out send is not retried.
     */
    @Override
    public void onData(int type, byte[] data) {
        LogUtils.INSTANCE.setCrashLogE(this, "rtcm data received, data length is " + data.length);

        VehicleApi.getApi(dpApp.getDrone()).sendRTCM(data, new AbstractCommandListener() {
            @Override
            public void onSuccess() {
                LogUtils.INSTANCE.test("onSuccess");
            }

            @Override
            public void onError(int i) {
                LogUtils.INSTANCE.test("onError");
            }

            @Override
            public void onTimeout() {
                LogUtils.INSTANCE.test("onTimeout");
            }
        });

    }

    @Override
    public void onStatus(int code) {
        LogUtils.INSTANCE.d(TAG, "status changed to " + code);
    }

    @Override
    public void onAuth(int code, List<CapInfo> list) {
        // 201: authentication passed
        if (code == 201) {
            LogUtils.INSTANCE.test("auth successfully.");
            for (CapInfo capInfo : list) {
                LogUtils.INSTANCE.test("capInfo:" + capInfo.toString());
            }

            new Thread() {
                @Override
                public void run() {
                    RtcmSDKManager.getInstance().start(1);
                }
            }.start();
        } else {
            LogUtils.INSTANCE.test("failed to auth, code is " + code);

        }
    }

    /**
     * Set in onStart and cleared in registerQX when RTK is disabled.
     */
    private boolean isStart = false;

    @Override
    public void onStart(int code, int timeout) {

        isStart = true;

        // 101: start succeeded
        if (code == 101) {
            LogUtils.INSTANCE.test("start successfully.");
            isStart = true;
        } else {
            LogUtils.INSTANCE.test("failed to start, code is " + code);

        }
    }

    /**
     * Despite its name this runs on an event bus background thread. It drops events while RTK is
     * disabled and otherwise forwards the GGA sentence to the SDK.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(SendGPSGPGGAEvent event) {
        if(event == null || !enableGpsRTK) return;
        LogUtils.INSTANCE.d("onEventMainThread", System.currentTimeMillis() + "");
        LogUtils.INSTANCE.test(event.gga);
        RtcmSDKManager.getInstance().sendGga(event.gga);
    }

    private boolean isFiristRegisterQX = false;
    /**
     * Copy of the RTK preference, refreshed by each registerQX call and read by the GGA handler to
     * decide whether to forward.
     */
    private boolean enableGpsRTK = false;

    /**
     * Re-reads the RTK preference and publishes it to CacheHelper. When RTK is disabled it stops
     * the SDK and returns; when it is enabled but no account info is stored it returns without
     * initialising. Otherwise it builds an access-key account config from the stored info,
     * registers this activity as the callback, initialises the SDK and requests authentication,
     * whose result comes back through that callback.
     */
    private void registerQX() {
        enableGpsRTK = dpApp.getBriteVelPrefs().enableGpsRTK();
        CacheHelper.INSTANCE.setEnableGpsRTK(enableGpsRTK);
        if (!enableGpsRTK) {
            isStart = false;
            RtcmSDKManager.getInstance().stop(1);
            return;
        }
        QXInfo info = dpApp.getBriteVelPrefs().getQXInfo();
        if (info == null) {
            return;
        }
        SDKConfig.Builder builder = SDKConfig.builder()
                .setAccountInfo(
                        AccountInfo.builder()
                                .setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_AK)
                                .setKey(info.appkey)
                                .setSecret(info.appSecret)
                                .setDeviceId(info.deviceID)
                                .setDeviceType(info.deviceType).build()
                ).setRtcmSDKCallback(this);
        RtcmSDKManager.getInstance().init(builder.build());
        RtcmSDKManager.getInstance().auth();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FlightActivity.class);
        // CLEAR_TASK together with NEW_TASK ends the existing task and makes this activity the
        // root of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationEvent event) {
        if (event == null) {
            return;
        }
        // An RTK on/off change re-runs registration as is. Changed account info first stops the
        // running SDK, so init and auth start from a stopped session. Other ids are ignored.
        switch (event.id) {

            case "org.britevel.android.ACTION_RTK_UPDATE":
                registerQX();
                break;
            case "org.britevel.android.ACTION_RTK_INFO_UPDATE":
                RtcmSDKManager.getInstance().stop(1);
                isFiristRegisterQX = false;
                registerQX();
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back sends the whole task to the background instead of finishing, so this key never
            // triggers onDestroy and its teardown of the connection and SDK.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only successful results whose request code lies in the inclusive file-request
        // range, passing the code along. Cancelled results and other codes stop here after the
        // superclass has seen them.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode >= FileUtilsPlus.REQUEST_FILE_CONTENT_IMPORT_QX && requestCode <= FileUtilsPlus.REQUEST_FILE_CONTENT_UPDATE_RECEIVER) {
            FileUtilsPlus.notificationFileEvent(data,requestCode);
        }
    }


    /**
     * Builds the engine on the LibKit context. When it reports its init status the language check
     * runs, and the only outcome acted on is TTS_ERROR_NEED_INSTALL, which shows an install dialog
     * over this activity.
     */
    private void initTTS(){
//初始化TextToSpeech对象
        tts = new TextToSpeech(LibKit.INSTANCE.getContext(), new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status){
             // 判断是否转化成功
                FileUtilsPlus.checkTTSLanguageAvailable(tts, status, false, new FileUtilsPlus.OnCheckTTSListener() {
                    @Override
                    public void onCheckResult(int state, String logInfo, String messageStr) {
                        switch (state) {
                            // -3: no TTS engine installed
                            case FileUtilsPlus.TTS_ERROR_NEED_INSTALL:
                                FileUtilsPlus.showInstallTTSDialog(FlightActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }


}
