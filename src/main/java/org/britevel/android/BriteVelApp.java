package org.britevel.android;

import android.app.Application;

import com.galbedex.routelib.utils.UserRouterUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.raltatix.android.client.Drone;
import com.raltatix.services.android.lib.drone.connection.ConnectionParameter;

import org.britevel.android.utils.AppInitUtil;
import org.britevel.android.utils.prefs.BriteVelPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts the libraries, holds the drone and the preferences, and tells its
 * ApiListeners that the drone API is there.
 */
public class BriteVelApp extends Application {

    /**
     * Screens and fragments that use the drone API register here while they are started.
     */
    public interface ApiListener {
        void onApiConnected();

        void onApiDisconnected();
    }

    private final List<ApiListener> apiListeners = new ArrayList<>();
    private Drone drone;
    private BriteVelPrefs briteVelPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitUtil.initApp(this);
        AppInitUtil.initThirdSDK(this);
        briteVelPrefs = BriteVelPrefs.getInstance(this);
        drone = new Drone(this);
    }

    public Drone getDrone() {
        return drone;
    }

    public BriteVelPrefs getBriteVelPrefs() {
        return briteVelPrefs;
    }

    /**
     * The drone lives in this process, so a listener gets the API as soon as it registers.
     */
    public void addApiListener(ApiListener listener) {
        if (listener != null && !apiListeners.contains(listener)) {
            apiListeners.add(listener);
            listener.onApiConnected();
        }
    }

    public void removeApiListener(ApiListener listener) {
        if (listener != null && apiListeners.remove(listener)) {
            listener.onApiDisconnected();
        }
    }

    /**
     * Connects over the link the preferences select (the device picker writes the type). A flavor
     * with users also reports the drone's status to the server while it is connected.
     */
    public void connectToDrone() {
        if (CacheHelper.INSTANCE.getNeedUser()) {
            UserRouterUtils.INSTANCE.startDroneStatusService(this);
        }
        drone.connect(new ConnectionParameter(briteVelPrefs.getConnectionParameterType(),
                briteVelPrefs.getConnectionHost(), briteVelPrefs.getUdpServerPort()));
    }

    public void disconnectFromDrone() {
        drone.disconnect();
        if (CacheHelper.INSTANCE.getNeedUser()) {
            UserRouterUtils.INSTANCE.disConnectDroneStatusService(this);
        }
    }
}
