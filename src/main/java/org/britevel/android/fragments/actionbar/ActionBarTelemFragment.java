/*
 * Keeps the action-bar telemetry strip in step with the vehicle: a broadcast receiver maps each
 * vehicle or preference event to one refresh method, and each refresh reads the current attribute
 * from the drone and hands it to the base class's Base or Empty renderers. The receiver is
 * registered in onApiConnected, after every field is refreshed once so the bar starts from current
 * state, and is unregistered in onApiDisconnected. When isTelemClickable() is true, the home and
 * flight-mode items open selection dialogs, and a chosen flight mode is applied only after a
 * yes/no confirmation. Remote controller signal arrives separately through the D2dListener
 * callback, between onResume and onPause.
 */
package org.britevel.android.fragments.actionbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.raltatix.android.client.Drone;
import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.property.Altitude;
import com.raltatix.services.android.lib.drone.property.Battery;
import com.raltatix.services.android.lib.drone.property.Gps;
import com.raltatix.services.android.lib.drone.property.Home;
import com.raltatix.services.android.lib.drone.property.Signal;
import com.raltatix.services.android.lib.drone.property.State;
import com.raltatix.services.android.lib.drone.property.VehicleMode;
import com.raltatix.services.android.lib.gcs.returnToMe.ReturnToMeState;
import com.raltatix.services.android.lib.util.MathUtils;
import com.galbedex.tower.basekit.utils.LogUtils;

import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SelectionListDialog;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.helpers.D2dControllerHelper;
import org.britevel.android.utils.Utils;

public class ActionBarTelemFragment extends ActionBarBaseFragment implements D2dControllerHelper.D2dListener {


    /**
     * Static, so one filter is shared by every instance; an action must be added here to reach
     * onReceive, and each of these fifteen actions has a case in the switch below.
     */
    private static final IntentFilter eventFilter = new IntentFilter();

    static {
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.BATTERY_UPDATED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.GPS_POSITION");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.GPS_COUNT");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.GPS_FIX");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.SIGNAL_UPDATED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.STATE_VEHICLE_MODE");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.TYPE_UPDATED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.ALTITUDE_UPDATED");
        eventFilter.addAction("org.britevel.android.ACTION_PREF_HDOP_UPDATE");
        eventFilter.addAction("org.britevel.android.ACTION_PREF_UNIT_SYSTEM_UPDATE");
        eventFilter.addAction("org.britevel.android.action.PREF_RETURN_TO_ME_UPDATED");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.RETURN_TO_ME_STATE_UPDATE");
        eventFilter.addAction("com.raltatix.services.android.lib.attribute.event.HOME_UPDATED");
    }

    /**
     * Only dispatches; every update method reads fresh values from the drone rather than from the
     * intent extras.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fragment that is no longer attached to an activity gets no updates, so no view
            // work is done after detach.
            if (getActivity() == null || intent == null)
                return;

            final String action = intent.getAction();
            switch (action) {
                // The home item shows distance to home plus the return-to-me state in the current
                // unit system, so a change to any of these five inputs triggers the same refresh.
                case "org.britevel.android.action.PREF_RETURN_TO_ME_UPDATED":
                case "com.raltatix.services.android.lib.attribute.event.RETURN_TO_ME_STATE_UPDATE":
                case "com.raltatix.services.android.lib.attribute.event.GPS_POSITION":
                case "com.raltatix.services.android.lib.attribute.event.HOME_UPDATED":
                case "org.britevel.android.ACTION_PREF_UNIT_SYSTEM_UPDATE":
                    updateHomeTelem(intent);
                    break;

                // Visibility changes first, then every field is refreshed; on connect the fields
                // show live values.
                case "com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED":
                    showTelemBar();
                    updateAllTelem(intent);
                    break;

                // On disconnect each update method sees isConnected() as false and renders its
                // empty or null state.
                case "com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    hideTelemBar();
                    updateAllTelem(intent);
                    break;

                case "com.raltatix.services.android.lib.attribute.event.STATE_VEHICLE_MODE":
                case "com.raltatix.services.android.lib.attribute.event.TYPE_UPDATED":
                    updateFlightModeTelem(intent);
                    break;

                case "com.raltatix.services.android.lib.attribute.event.GPS_COUNT":
                case "com.raltatix.services.android.lib.attribute.event.GPS_FIX":
                // An HDOP preference change re-renders the GPS item even though no vehicle data
                // changed.
                case "org.britevel.android.ACTION_PREF_HDOP_UPDATE":
                    updateGpsTelem(intent);
                    break;

                case "com.raltatix.services.android.lib.attribute.event.SIGNAL_UPDATED":
                    updateSignalTelem(intent);
                    break;

                case "com.raltatix.services.android.lib.attribute.event.BATTERY_UPDATED":
                    updateBatteryTelem(intent);
                    break;

                case "com.raltatix.services.android.lib.attribute.event.ALTITUDE_UPDATED":
                    updateAltitudeTelem(intent);
                    break;

            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If telemetry is not clickable no listeners are attached, so taps on these items do
        // nothing.
        if (isTelemClickable()) {
            homeTelem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dialog listener is passed, so this fragment does not react to the
                    // selection; the adapter receives the drone and preferences.
                    SelectionListDialog.newInstanceAndShow(getChildFragmentManager(), "Return to home type", new ReturnToHomeAdapter(getActivity(), getDrone(), appPrefs), null);
                }
            });
            flightModeTelem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drone is captured when the dialog opens, and that same instance is
                    // checked and commanded when the user confirms.
                    final Drone drone = getDrone();
                    SelectionListDialog.newInstanceAndShow(getChildFragmentManager(), "Flight modes selection", new FlightModeAdapter(getActivity(), drone), new BaseDialogFragment.DialogFragmentListener() {
                        @Override
                        public void onDialogYes(String dialogTag, Object item, int which) {
                            if (item instanceof VehicleMode) {
                                VehicleMode vehicleMode = (VehicleMode) item;
                                // Copied into a final local so the nested confirmation listener
                                // can capture it.
                                final VehicleMode setVehicleMode = vehicleMode;
                                String setVehicleModeStr = Utils.getVehicleModeLabel(setVehicleMode);
                                // Ask for confirmation before switching the flight mode
                                SupportYesNoDialog.newInstanceAndShow(getActivity(), "",
                                        setVehicleModeStr,
                                        null,
                                        new BaseDialogFragment.DialogFragmentListener() {
                                            @Override
                                            public void onDialogNo(String dialogTag, boolean isCancelled) {

                                            }

                                            @Override
                                            public void onDialogYes(String dialogTag, Object tag, int position) {
                                                // Connection is checked again at confirmation time
                                                // because the link can drop while the dialogs are
                                                // open; if it has dropped, confirming does nothing.
                                                if (drone.isConnected())
                                                    VehicleApi.getApi(drone).setVehicleMode(setVehicleMode);
                                            }

                                        });
                            }
                        }

                        @Override
                        public void onDialogNo(String dialogTag, boolean isCancelled) {

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        // The bar starts hidden on every start and is shown only by onApiConnected or a
        // STATE_CONNECTED event with a connected drone.
        hideTelemBar();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts controller signal callbacks to this listener while the fragment is resumed;
        // onPause stops them, so the two must stay paired.
        D2dControllerHelper.INSTANCE.startH16Signal(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        D2dControllerHelper.INSTANCE.stopH16Signal();
    }

    @Override
    public void onApiConnected() {
        // Sets the initial visibility from the current link state, because a connect event sent
        // before registration would not be received.
        if (getDrone().isConnected()) {
            showTelemBar();
        } else {
            hideTelemBar();
        }
        // A null intent is fine here because none of the update methods read their intent
        // argument.
        updateAllTelem(null);
        // Registered only after the initial refresh; onApiDisconnected unregisters it, so the two
        // calls must stay balanced.
        getBroadcastManager().registerReceiver(eventReceiver, eventFilter);

        LogUtils.INSTANCE.test("onApiConnected");
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
        LogUtils.INSTANCE.test("onApiDisconnected");
    }


    /**
     * Refreshes each item in turn; each call works on its own and reads the drone directly.
     */
    private void updateAllTelem(Intent intent) {
        updateFlightModeTelem(intent);
        updateSignalTelem(intent);
        updateGpsTelem(intent);
        updateHomeTelem(intent);
        updateBatteryTelem(intent);
        updateAltitudeTelem(intent);
    }

    /**
     * Picks the renderer style from the open-source-drone preference; the data source is the same
     * in both cases.
     */
    @Override
    protected void updateBatteryTelem(Intent intent) {
        // Battery display type depends on whether an open source drone is used
        if (appPrefs.getOpenSourceDrone()) {
            updateImageBatteryTelem(BAR_SHOW_TYPE_TOWER);
        } else {
            updateImageBatteryTelem(BAR_SHOW_TYPE_MX_BAT);
        }
    }

    /**
     * A disconnected drone and a missing battery attribute both show the empty battery view;
     * otherwise discharge, remaining, current and voltage are passed in that order.
     */
    private void updateImageBatteryTelem(int type) {
        final Drone drone = getDrone();
        if (!drone.isConnected()) {
            updateBatteryTelemEmpty();
        } else {
            final Battery droneBattery = drone.getAttribute("com.raltatix.services.android.lib.attribute.BATTERY");
            if (droneBattery == null) {
                updateBatteryTelemEmpty();
                return;
            }
            updateBatteryTelemBase(type,
                    droneBattery.getBatteryDischarge(),
                    droneBattery.getBatteryRemain(),
                    droneBattery.getBatteryCurrent(),
                    droneBattery.getBatteryVoltage());
        }
    }

    @Override
    protected void updateFlightModeTelem(Intent intent) {
        Drone drone = getDrone();
        boolean isConnected = drone.isConnected();
        // The State attribute is read before the connection check, but it is used only when
        // connected; null shows no flight mode.
        State vehicleState = drone.getAttribute("com.raltatix.services.android.lib.attribute.STATE");
        if (!isConnected) {
            updateFlightModeTelemBase(null);
        } else {
            updateFlightModeTelemBase(vehicleState.getVehicleMode());
        }
    }

    @Override
    protected void updateSignalTelem(Intent intent) {
        Drone drone = getDrone();
        Signal signal = drone.getAttribute("com.raltatix.services.android.lib.attribute.SIGNAL");
        // Shows the empty view if the drone is disconnected or the signal is invalid; otherwise
        // the Signal object carries the data and the int argument is 0.
        if (!drone.isConnected() || !signal.isValid()) {
            updateSignalTelemEmpty();
        } else {
            updateSignalTelemBase(BAR_SHOW_TYPE_TOWER, signal, 0);
        }
    }

    @Override
    protected void updateHomeTelem(Intent intent) {
        final Drone drone = getDrone();
        if (!drone.isConnected()) {
            updateHomeTelemBase(null, 0);
        } else {
            final Gps droneGps = drone.getAttribute("com.raltatix.services.android.lib.attribute.GPS");
            final Home droneHome = drone.getAttribute("com.raltatix.services.android.lib.attribute.HOME");

            // Distance is meaningful only if both the vehicle position and the home position are
            // valid; otherwise the base gets a null distance and state 0.
            if (!droneGps.isValid() || !droneHome.isValid()) {
                updateHomeTelemBase(null, 0);
            } else {
                // The return-to-me state code is passed along with the distance so the base can
                // show both together.
                ReturnToMeState data = drone.getAttribute("com.raltatix.services.android.lib.attribute.RETURN_TO_ME_STATE");
                int state = data.getState();

                // Horizontal distance only, with altitude ignored; it is then boxed into the
                // user's length unit, which is why a unit-system preference change refreshes this
                // item.
                double distanceToHome = MathUtils.getDistance2D(droneHome.getCoordinate(),
                        droneGps.getPosition());
                updateHomeTelemBase(getLengthUnitProvider().boxBaseValueToTarget(distanceToHome), state);
            }
        }
    }


    @Override
    protected void updateAltitudeTelem(Intent intent) {
        Drone drone = getDrone();
        Altitude altitude = drone.getAttribute("com.raltatix.services.android.lib.attribute.ALTITUDE");
        // With no altitude attribute the method returns without clearing, so the last shown values
        // remain. This item does not check the connection, unlike the others.
        if (altitude == null) {
            return;
        }
        // Passes relative, GPS and HUD altitude in that order.
        updateAltitudeTelemBase(altitude.getRelativeAlt(), altitude.getAltitudeGps(),
                altitude.getAltitudeHud());
    }

    @Override
    protected void updateGpsTelem(Intent intent) {
        Drone drone = getDrone();
        // A disconnected drone is rendered as a null Gps, leaving the base to show the empty GPS
        // state.
        if (!drone.isConnected()) {
            updateGpsTelemBase(null);
        } else {
            final Gps droneGps = drone.getAttribute("com.raltatix.services.android.lib.attribute.GPS");
            updateGpsTelemBase(droneGps);
        }
    }

    // Signal strength reported by the remote controller
    @Override
    public void onControllerH6SignalChanged(int value) {
        // The controller signal goes through the same base renderer as vehicle signal, but with
        // the H16 type, a null Signal and the raw value.
        updateSignalTelemBase(BAR_SHOW_TYPE_H16_SIG, null, value);
    }
}
