/*
 * Serves as the base activity that hands subclasses the application, its preferences and drone
 * connect and disconnect hooks. onCreate fetches those objects and registers with EventBus when
 * the class has an @Subscribe method. The activity listens for the API only between onStart and
 * onStop. Each API connection registers a local receiver for the drone state and reports the
 * current state at once, and an API disconnect removes that receiver.
 */
package org.britevel.android.activities.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatix.services.android.lib.drone.attribute.AttributeEvent;

import org.britevel.android.BriteVelApp;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens: reaches the application and its drone, follows the drone's
 * connection state, and registers with EventBus the screens that have @Subscribe methods.
 */
public abstract class SuperUI extends AppCompatActivity implements BriteVelApp.ApiListener {

    /**
     * Set in onCreate, so it is null before super.onCreate returns in a subclass.
     */
    protected BriteVelApp dpApp;
    protected BriteVelPrefs mAppPrefs;
    private LocalBroadcastManager broadcastManager;

    /**
     * Any action other than STATE_CONNECTED counts as a disconnect. The filter built in
     * onApiConnected admits only the two state actions.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AttributeEvent.STATE_CONNECTED.equals(intent.getAction())) {
                onDroneConnected();
            } else {
                onDroneDisconnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application class to be BriteVelApp.
        dpApp = (BriteVelApp) getApplication();
        mAppPrefs = dpApp.getBriteVelPrefs();
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // The isRegistered check keeps EventBus from being handed the same object twice.
        if (hasSubscriberMethods(getClass()) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus refuses a subscriber without @Subscribe methods, so only screens with one register.
     */
    static boolean hasSubscriberMethods(Class<?> type) {
        // Walks up the superclass chain, stopping before Object, so a subclass also counts when a
        // base class declares the @Subscribe method. getDeclaredMethods includes private methods.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeApiListener in onStop, so API callbacks reach only a started screen.
        dpApp.addApiListener(this);
    }

    @Override
    protected void onStop() {
        dpApp.removeApiListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onApiConnected() {
        IntentFilter filter = new IntentFilter(AttributeEvent.STATE_CONNECTED);
        filter.addAction(AttributeEvent.STATE_DISCONNECTED);
        broadcastManager.registerReceiver(connectionReceiver, filter);
        // A broadcast sent before the receiver was registered is missed, so the current state is
        // pushed once here.
        if (dpApp.getDrone().isConnected()) {
            onDroneConnected();
        } else {
            onDroneDisconnected();
        }
    }

    @Override
    public void onApiDisconnected() {
        broadcastManager.unregisterReceiver(connectionReceiver);
    }

    protected void onDroneConnected() {
        // Rebuilds the options menu for the new state. Subclasses override both hooks and should
        // call super to keep this.
        invalidateOptionsMenu();
    }

    protected void onDroneDisconnected() {
        invalidateOptionsMenu();
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Connects to the drone when it is not connected, and disconnects it otherwise.
     */
    public void toggleDroneConnection() {
        if (dpApp.getDrone().isConnected()) {
            dpApp.disconnectFromDrone();
        } else {
            dpApp.connectToDrone();
        }
    }
}
