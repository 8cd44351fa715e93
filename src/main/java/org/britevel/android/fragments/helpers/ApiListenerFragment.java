/*
 * Keeps the application and its local broadcast manager from onAttach, and registers as an API
 * listener from onStart until onStop.
 */
package org.britevel.android.fragments.helpers;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltatix.android.client.Drone;

import org.britevel.android.BriteVelApp;
import org.britevel.android.utils.unit.UnitManager;
import org.britevel.android.utils.unit.providers.length.LengthUnitProvider;
import org.britevel.android.utils.unit.providers.speed.SpeedUnitProvider;

/**
 * A fragment that uses the drone API: it registers with the application while it is started.
 */
public abstract class ApiListenerFragment extends Fragment implements BriteVelApp.ApiListener {

    private BriteVelApp dpApp;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dpApp = (BriteVelApp) activity.getApplication();
        broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getDrone returns null instead of reaching the application.
        dpApp = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onAttach having set dpApp, which happens before onStart.
        dpApp.addApiListener(this);
    }

    @Override
    public void onStop() {
        // Removed before the base class stops, mirroring the registration made after the base
        // class starts.
        dpApp.removeApiListener(this);
        super.onStop();
    }

    protected Drone getDrone() {
        return dpApp == null ? null : dpApp.getDrone();
    }

    protected LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    protected LengthUnitProvider getLengthUnitProvider() {
        // Looks up the unit system on each call, so a changed unit setting applies to the next
        // value.
        return UnitManager.getUnitSystem(getContext()).getLengthUnitProvider();
    }

    protected SpeedUnitProvider getSpeedUnitProvider() {
        return UnitManager.getUnitSystem(getContext()).getSpeedUnitProvider();
    }
}
