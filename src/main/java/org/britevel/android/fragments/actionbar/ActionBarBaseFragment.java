/*
 * Drives a telemetry action bar: it inflates the bar layout, binds six WDActionBarView slots and
 * builds four popup windows that hold detail text for battery, signal, GPS and altitude.
 * Subclasses implement the abstract update methods, which turn incoming intents into calls to the
 * matching Base helpers. Those helpers format values, pick an icon by threshold and write both the
 * bar slot and its popup. An EventBus subscription stores the battery monitor type, which later
 * chooses the battery display branch and gates the battery popup. The battery, signal, altitude
 * and GPS helpers read their popup's content view, so onViewCreated must have run before any of
 * them.
 */
package org.britevel.android.fragments.actionbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raltatix.services.android.lib.drone.property.Gps;
import com.raltatix.services.android.lib.drone.property.Signal;
import com.raltatix.services.android.lib.drone.property.VehicleMode;
import com.galbedex.tower.basekit.model.NotificationBattMonitor;

import java.util.Locale;

import org.beyene.sius.unit.length.LengthUnit;
import org.britevel.android.R;
import org.britevel.android.fragments.helpers.ApiListenerFragmentSupportTLog;
import org.britevel.android.utils.Utils;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.WDActionBarView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ActionBarBaseFragment extends ApiListenerFragmentSupportTLog {


    /**
     * Placeholder text used by every empty branch; it stays null until onViewCreated loads it.
     */
    protected String emptyString;
    protected PopupWindow batteryPopup;
    protected PopupWindow signalPopup;
    protected PopupWindow gpsPopup;
    protected PopupWindow altitudePopup;
    protected WDActionBarView batteryTelem;
    protected WDActionBarView flightModeTelem;
    protected WDActionBarView signalTelem;
    protected WDActionBarView homeTelem;
    protected WDActionBarView altitudeTelem;
    protected WDActionBarView gpsTelem;
    protected BriteVelPrefs appPrefs;
    /**
     * Display type codes passed to the battery and signal helpers.
     */
    protected final static int BAR_SHOW_TYPE_EMPTY = 0;
    protected final static int BAR_SHOW_TYPE_TOWER = 1;
    /**
     * H16_SIG and MX_BAT share the value 2; the battery helper has no branch for 2 itself, so such
     * a call falls through to the battMonitor test.
     */
    protected final static int BAR_SHOW_TYPE_H16_SIG = 2;
    protected final static int BAR_SHOW_TYPE_MX_BAT = 2;
    /**
     * dBm magnitudes that bound the signal percentage: 105 or less reads 100%, and 135 or more
     * reads 0%.
     */
    private final int DBM_MIN = 105;
    private final int DBM_MAX = 135;
    /**
     * Last monitor type received from the bus; it is 0 until the first NotificationBattMonitor
     * arrives, and the value 4 enables the battery popup and the swapped percent and voltage
     * layout.
     */
    protected int battMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so events keep arriving while
        // the view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // parent itself.
        return inflater.inflate(R.layout.fragment_action_bar_telem, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getActivity().getApplicationContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final Drawable transparent = ContextCompat.getDrawable(context, android.R.color.transparent);

        // Prefs and the placeholder are set before any update helper can run, since those helpers
        // read both.
        this.appPrefs = BriteVelPrefs.getInstance(context);
        this.emptyString = getString(R.string.empty_content);

        batteryTelem = (WDActionBarView) view.findViewById(R.id.bar_battery);
        // Passing the bar root only supplies layout params; with false the popup view stays
        // detached and is owned by the PopupWindow.
        View batteryPopupView = layoutInflater.inflate(R.layout.popup_info_power, (ViewGroup) view, false);
        // The popup wraps its content, and the final true makes it focusable.
        batteryPopup = new PopupWindow(batteryPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        batteryPopup.setBackgroundDrawable(transparent);

        flightModeTelem = (WDActionBarView) view.findViewById(R.id.bar_flight_mode);

        signalTelem = (WDActionBarView) view.findViewById(R.id.bar_signal);
        View signalPopupView = layoutInflater.inflate(R.layout.popup_info_signal, (ViewGroup) view, false);
        signalPopup = new PopupWindow(signalPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        signalPopup.setBackgroundDrawable(transparent);

        homeTelem = (WDActionBarView) view.findViewById(R.id.bar_home);

        altitudeTelem = (WDActionBarView) view.findViewById(R.id.bar_altitude);
        gpsTelem = (WDActionBarView) view.findViewById(R.id.bar_gps);
        View gpsPopupView = layoutInflater.inflate(R.layout.popup_info_gps, (ViewGroup) view, false);
        gpsPopup = new PopupWindow(gpsPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gpsPopup.setBackgroundDrawable(transparent);

        View altitudePopupView = layoutInflater.inflate(R.layout.popup_info_altitude, (ViewGroup) view, false);
        altitudePopup = new PopupWindow(altitudePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        altitudePopup.setBackgroundDrawable(transparent);

        // The altitude popup opens on tap whatever isTelemClickable returns, unlike the other
        // three popups.
        altitudeTelem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altitudePopup.showAsDropDown(altitudeTelem);
            }
        });

        // A subclass that returns false leaves the battery, signal and GPS slots without tap
        // handlers.
        if (isTelemClickable()) {
            batteryTelem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The battery popup is only shown for battery monitor type 4
                    if (battMonitor == 4) {
                        batteryPopup.showAsDropDown(batteryTelem);
                    }
                }
            });

            signalTelem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signalPopup.showAsDropDown(signalTelem);
                }
            });

            gpsTelem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gpsPopup.showAsDropDown(gpsTelem);
                }
            });
        }

    }

    /**
     * getView is null before the view is created and after it is destroyed, so the call does
     * nothing then.
     */
    protected void showTelemBar() {
        final View rootView = getView();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the bar from layout instead of leaving blank space.
     */
    protected void hideTelemBar() {
        final View rootView = getView();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiConnected() {
        super.onApiConnected();
    }

    @Override
    public void onApiDisconnected() {
        super.onApiDisconnected();
    }

    protected abstract void updateBatteryTelem(Intent intent);

    protected abstract void updateFlightModeTelem(Intent intent);

    protected abstract void updateSignalTelem(Intent intent);

    protected abstract void updateHomeTelem(Intent intent);

    protected abstract void updateAltitudeTelem(Intent intent);

    protected abstract void updateGpsTelem(Intent intent);

    /**
     * Resets the battery slot and popup to placeholders with the empty circle icon; the zero
     * values are ignored by the empty branch.
     */
    protected void updateBatteryTelemEmpty() {
        updateBatteryTelemBase(BAR_SHOW_TYPE_EMPTY, 0d, 0d, 0d, 0d);
    }


    /**
     * For TOWER the bar shows "voltage/current" and the popup shows percent; otherwise, when
     * battMonitor is 4 the bar shows percent and the popup shows voltage, and any other monitor
     * shows voltage alone on the bar.
     */
    protected void updateBatteryTelemBase(int type, Double mAhDischarge, double batteryLevel, double current,
                                          double voltage) {
        final View rootView = batteryPopup.getContentView();
        final TextView bar_power_discharge = (TextView) rootView.findViewById(R.id.bar_power_discharge);
        final TextView bar_power_current = (TextView) rootView.findViewById(R.id.bar_power_current);
        final TextView bar_power_remain = (TextView) rootView.findViewById(R.id.bar_power_remain);


        final String voltageText;
        final int iconResId;
        // The empty branch writes discharge and current itself; the other branches write them
        // together after the inner if.
        if (type == BAR_SHOW_TYPE_EMPTY) {
            voltageText = emptyString;
            bar_power_discharge.setText("D: " + emptyString);
            bar_power_current.setText("C: " + emptyString);
            bar_power_remain.setText("R: " + emptyString);
            iconResId = R.drawable.ic_battery_circle_0_24dp;
        } else {
            if (type == BAR_SHOW_TYPE_TOWER) {
                bar_power_remain.setText(String.format(Locale.ENGLISH, "R: %2.0f %%", batteryLevel));
                voltageText = String.format(Locale.ENGLISH, "%2.1fV/%2.1f A", voltage, current);
                // Icons step by 12.5 points: 80 passes the 75 test and gets circle 6, 100 or more
                // gets circle 8, and anything under 12.5 (negatives included) gets circle 0.
                if (batteryLevel >= 100)
                    iconResId = R.drawable.ic_battery_circle_8_24dp;
                else if (batteryLevel >= 87.5)
                    iconResId = R.drawable.ic_battery_circle_7_24dp;
                else if (batteryLevel >= 75)
                    iconResId = R.drawable.ic_battery_circle_6_24dp;
                else if (batteryLevel >= 62.5)
                    iconResId = R.drawable.ic_battery_circle_5_24dp;
                else if (batteryLevel >= 50)
                    iconResId = R.drawable.ic_battery_circle_4_24dp;
                else if (batteryLevel >= 37.5)
                    iconResId = R.drawable.ic_battery_circle_3_24dp;
                else if (batteryLevel >= 25)
                    iconResId = R.drawable.ic_battery_circle_2_24dp;
                else if (batteryLevel >= 12.5)
                    iconResId = R.drawable.ic_battery_circle_1_24dp;
                else
                    iconResId = R.drawable.ic_battery_circle_0_24dp;
            } else if (battMonitor == 4) {
                // Image visibility is changed only here; the other branches leave it as it was.
                batteryTelem.setImageVisibility(View.VISIBLE);
                bar_power_remain.setText(String.format(Locale.ENGLISH, "R: %2.1fV", voltage, current));
                voltageText = String.format(Locale.ENGLISH, " %2.0f %%", batteryLevel);
                // Five coarser bands: 80 gets ic_battery_3, 95 or more gets ic_battery_4, and
                // under 25 gets ic_battery_0.
                if (batteryLevel >= 95)
                    iconResId = R.mipmap.ic_battery_4;
                else if (batteryLevel >= 75)
                    iconResId = R.mipmap.ic_battery_3;
                else if (batteryLevel >= 50)
                    iconResId = R.mipmap.ic_battery_2;
                else if (batteryLevel >= 25)
                    iconResId = R.mipmap.ic_battery_1;
                else
                    iconResId = R.mipmap.ic_battery_0;
            } else {
                bar_power_remain.setText(String.format(Locale.ENGLISH, "R: %2.0f %%", batteryLevel));
                voltageText = String.format(Locale.ENGLISH, "%2.1fV", voltage);
                if (batteryLevel >= 100)
                    iconResId = R.drawable.ic_battery_circle_8_24dp;
                else if (batteryLevel >= 87.5)
                    iconResId = R.drawable.ic_battery_circle_7_24dp;
                else if (batteryLevel >= 75)
                    iconResId = R.drawable.ic_battery_circle_6_24dp;
                else if (batteryLevel >= 62.5)
                    iconResId = R.drawable.ic_battery_circle_5_24dp;
                else if (batteryLevel >= 50)
                    iconResId = R.drawable.ic_battery_circle_4_24dp;
                else if (batteryLevel >= 37.5)
                    iconResId = R.drawable.ic_battery_circle_3_24dp;
                else if (batteryLevel >= 25)
                    iconResId = R.drawable.ic_battery_circle_2_24dp;
                else if (batteryLevel >= 12.5)
                    iconResId = R.drawable.ic_battery_circle_1_24dp;
                else
                    iconResId = R.drawable.ic_battery_circle_0_24dp;
            }
            // A null discharge shows the placeholder, which is why the parameter is a boxed
            // Double.
            bar_power_discharge.setText(mAhDischarge == null ? "D: " + emptyString : "D: " + electricChargeToString(mAhDischarge));
            bar_power_current.setText(String.format(Locale.ENGLISH, "C: %2.1f A", current));

        }

        // update() re-applies the popup's size so a showing popup fits the new text.
        batteryPopup.update();
        batteryTelem.setValue(voltageText, iconResId);
    }


    /**
     * Values of 1000 or more in magnitude switch to amp-hours: 2500 gives "2.5 Ah", -1500 gives
     * "-1.5 Ah" and 800 gives "800 mAh".
     */
    private String electricChargeToString(double electricChargeInmAh) {
        if (Math.abs(electricChargeInmAh) >= 1000) {
            return String.format(Locale.US, "%2.1f Ah", electricChargeInmAh / 1000);
        }

        return String.format(Locale.ENGLISH, "%2.0f mAh", electricChargeInmAh);
    }

    protected void updateFlightModeTelemBase(VehicleMode vehicleMode) {
        // A null mode shows the placeholder with a grey icon; otherwise the label comes from Utils
        // with a blue icon.
        if (vehicleMode != null) {
            flightModeTelem.setValue(Utils.getVehicleModeLabel(vehicleMode), R.drawable.ic_navigation_light_blue_a400_18dp);
        } else {
            flightModeTelem.setValue(emptyString, R.drawable.ic_navigation_grey_700_18dp);
        }
    }

    protected void updateSignalTelemEmpty() {
        int signalType = BAR_SHOW_TYPE_EMPTY;
        // The null signal and zero dBm are never read on the empty branch.
        updateSignalTelemBase(signalType, null, 0);
    }

    /**
     * Type 1 uses the signal object, type 2 uses the dbm value, mapped to a percentage
     * between DBM_MIN (100%) and DBM_MAX (0%).
     */
    protected void updateSignalTelemBase(int type, Signal signal, int dbm) {
        final View rootView = signalPopup.getContentView();
        final TextView bar_signal_rssi = (TextView) rootView.findViewById(R.id.bar_signal_rssi);
        final TextView bar_signal_remrssi = (TextView) rootView.findViewById(R.id.bar_signal_remrssi);
        final TextView bar_signal_noise = (TextView) rootView.findViewById(R.id.bar_signal_noise);
        final TextView bar_signal_remnoise = (TextView) rootView.findViewById(R.id.bar_signal_remnoise);
        final TextView bar_signal_fade = (TextView) rootView.findViewById(R.id.bar_signal_fade);
        final TextView bar_signal_remfade = (TextView) rootView.findViewById(R.id.bar_signal_remfade);
        // Every branch rewrites all six popup lines, so no stale value from an earlier type stays
        // visible.
        if (type == BAR_SHOW_TYPE_EMPTY) {
            signalTelem.setValue(emptyString, R.mipmap.ic_signal_cellular_null_grey_700_18dp);
            bar_signal_rssi.setText("RSSI: " + emptyString);
            bar_signal_remrssi.setText("RemRSSI: " + emptyString);
            bar_signal_noise.setText("Noise: " + emptyString);
            bar_signal_remnoise.setText("RemNoise: " + emptyString);
            bar_signal_fade.setText("Fade: " + emptyString);
            bar_signal_remfade.setText("RemFade: " + emptyString);
        } else if (type == BAR_SHOW_TYPE_TOWER) {
            // TOWER needs a non-null signal; strength is truncated, so 80.7 becomes 80 and gets
            // three bars (75 or more).
            final int signalStrength = (int) signal.getSignalStrength();
            final int iconResId;
            if (signalStrength >= 100) {
                iconResId = R.mipmap.ic_signal_cellular_4_bar_grey_700_18dp;
            } else if (signalStrength >= 75) {
                iconResId = R.mipmap.ic_signal_cellular_3_bar_grey_700_18dp;
            } else if (signalStrength >= 50) {
                iconResId = R.mipmap.ic_signal_cellular_2_bar_grey_700_18dp;
            } else if (signalStrength >= 25) {
                iconResId = R.mipmap.ic_signal_cellular_1_bar_grey_700_18dp;
            } else {
                iconResId = R.mipmap.ic_signal_cellular_0_bar_grey_700_18dp;
            }
            signalTelem.setValue(String.format(Locale.ENGLISH, "%d%%", signalStrength), iconResId);
            bar_signal_rssi.setText(String.format(Locale.ENGLISH, "RSSI %2.0f dB", signal.getRssi()));
            bar_signal_remrssi.setText(String.format(Locale.ENGLISH, "RemRSSI %2.0f dB", signal.getRemrssi()));
            bar_signal_noise.setText(String.format(Locale.ENGLISH, "Noise %2.0f dB", signal.getNoise()));
            bar_signal_remnoise.setText(String.format(Locale.ENGLISH, "RemNoise %2.0f dB", signal.getRemnoise()));
            bar_signal_fade.setText(String.format(Locale.ENGLISH, "Fade %2.0f dB", signal.getFadeMargin()));
            bar_signal_remfade.setText(String.format(Locale.ENGLISH, "RemFade %2.0f dB", signal.getRemFadeMargin()));
        } else if (type == BAR_SHOW_TYPE_H16_SIG) {
            // Taking the magnitude makes -120 and 120 read the same.
            final int signalStrength = Math.abs(dbm);
            final int iconResId;
            // Bands by magnitude: 105 or less gives four bars, 106 to 114 three, 115 to 124 two,
            // 125 to 135 one, and above 135 none.
            if (signalStrength <= DBM_MIN) {
                iconResId = R.mipmap.ic_signal_cellular_4_bar_grey_700_18dp;
            } else if (signalStrength < 115) {
                iconResId = R.mipmap.ic_signal_cellular_3_bar_grey_700_18dp;
            } else if (signalStrength < 125) {
                iconResId = R.mipmap.ic_signal_cellular_2_bar_grey_700_18dp;
            } else if (signalStrength <= DBM_MAX) {
                iconResId = R.mipmap.ic_signal_cellular_1_bar_grey_700_18dp;
            } else {
                iconResId = R.mipmap.ic_signal_cellular_0_bar_grey_700_18dp;
            }
            int percent = 0;
            if (signalStrength <= DBM_MIN) {
                percent = 100;
            } else if (signalStrength >= DBM_MAX) {
                percent = 0;
            } else {
                // Linear between the bounds: 120 gives (30 - 15) / 30 * 100 = 50, and the int cast
                // truncates any fraction.
                percent = (int) (((float) DBM_MAX - DBM_MIN - (signalStrength - DBM_MIN)) / ((float) DBM_MAX - DBM_MIN) * 100);
            }
            signalTelem.setValue(String.format(Locale.ENGLISH, "%d%%", (percent)), iconResId);
            // The signed dBm is shown as RSSI; the other lines get placeholders because one
            // reading is all this type carries.
            bar_signal_rssi.setText(String.format(Locale.ENGLISH, "RSSI %2.0f dB", (float) dbm));
            bar_signal_remrssi.setText("RemRSSI: " + emptyString);
            bar_signal_noise.setText("Noise: " + emptyString);
            bar_signal_remnoise.setText("RemNoise: " + emptyString);
            bar_signal_fade.setText("Fade: " + emptyString);
            bar_signal_remfade.setText("RemFade: " + emptyString);
        }
        // Any other type code leaves every view unchanged, but the popup is still updated.
        signalPopup.update();
    }

    protected void updateHomeTelemBase(LengthUnit distanceFromHome, int fdIsBackHomeReached) {

        String distanceString = getString(R.string.empty_content);
        // The default icon follows the return-to-me preference and is kept when the distance is
        // null or the flag is outside 1 to 5.
        int iconResId = appPrefs.isReturnToMeEnabled() ? R.mipmap.ic_person_grey_700 : R.mipmap.ic_home_grey_700_18dp;

        if (distanceFromHome != null) {
            // The distance is formatted through its toString.
            distanceString = String.format("%s", distanceFromHome);

            // Flags 1, 2, 3 and 5 show a red person and hide the distance; 4 shows a blue person
            // and keeps the distance.
            switch (fdIsBackHomeReached) {
                case 1:
                case 2:
                case 3:
                    iconResId = R.mipmap.ic_person_red_500;
                    distanceString = getString(R.string.empty_content);
                    break;

                case 4:
                    iconResId = R.mipmap.ic_person_blue_a400;
                    break;

                case 5:
                    iconResId = R.mipmap.ic_person_red_500;
                    distanceString = getString(R.string.empty_content);
                    break;
            }
        }

        homeTelem.setValue(distanceString, iconResId);
    }


    protected void updateAltitudeTelemBase(Double altitude, Double altitudeGps, Double altitudeHud) {
        final View rootView = altitudePopup.getContentView();
        final TextView bar_gps_alt = (TextView) rootView.findViewById(R.id.bar_gps_alt);
        final TextView bar_hud_alt = (TextView) rootView.findViewById(R.id.bar_hud_alt);

        // Each null argument leaves that view's earlier text in place rather than resetting it.
        if (altitude != null) {
            // The provider converts the base-unit value into the display unit, and toString gives
            // the shown text.
            LengthUnit altitudeFormattedValue = getLengthUnitProvider().boxBaseValueToTarget(altitude);
            altitudeTelem.setValue(altitudeFormattedValue.toString());
        }
        if (altitudeGps != null) {
            bar_gps_alt.setText("Gps: " + getLengthUnitProvider().boxBaseValueToTarget(altitudeGps).toString());
        }
        if (altitudeHud != null) {
            bar_hud_alt.setText("Hud: " + getLengthUnitProvider().boxBaseValueToTarget(altitudeHud).toString());
        }
    }

    protected void updateGpsTelemBase(Gps gps) {
        // Read once for the bar text; the popup branch below reads the preference again.
        boolean displayHdop = appPrefs.shouldGpsHdopBeDisplayed();

        final View rootView = gpsPopup.getContentView();
        final TextView bar_gps_satno = (TextView) rootView.findViewById(R.id.bar_gps_satno);
        final TextView bar_gps_hdop_status = (TextView) rootView.findViewById(R.id.bar_gps_hdop_status);

        final String status;
        final int iconResId;
        if (gps == null) {
            // With no GPS, the "hdop: " prefix appears on the bar only when the preference is on.
            final String displayHdopString = displayHdop ? "hdop: " : "";
            status = displayHdopString + emptyString;
            iconResId = R.mipmap.ic_gps_off_grey_700_18dp;
            bar_gps_satno.setText("S: " + emptyString);
            bar_gps_hdop_status.setText("hdop: " + emptyString);
        } else {
            final String fixStatus = gps.getFixStatus();
            // The bar and popup show opposite items: with the preference on, the bar has hdop and
            // the popup has the fix status, and with it off they swap.
            status = displayHdop ? String.format(Locale.ENGLISH, "hdop: %.1f", gps.getGpsEph())
                    : String.format(Locale.ENGLISH, "%s", fixStatus);

            // fixStatus must be non-null, since a switch on a null String throws
            // NullPointerException; the four fixed statuses share one icon, and 2D, NoFix and any
            // unknown status get the not-fixed icon.
            switch (fixStatus) {
                case "3D":
                    iconResId = R.mipmap.ic_gps_fixed_black_24dp;
                    break;
                case "3D+DGPS":
                    iconResId = R.mipmap.ic_gps_fixed_black_24dp;
                    break;
                case "RTKFLOAT":
                    iconResId = R.mipmap.ic_gps_fixed_black_24dp;
                    break;
                case "RTKFIXED":
                    iconResId = R.mipmap.ic_gps_fixed_black_24dp;
                    break;
                case "2D":
                case "NoFix":
                default:
                    iconResId = R.mipmap.ic_gps_not_fixed_grey_700_18dp;
                    break;
            }
            bar_gps_satno.setText(String.format(Locale.ENGLISH, "S: %d", gps.getSatellitesCount()));
            if (appPrefs.shouldGpsHdopBeDisplayed()) {
                bar_gps_hdop_status.setText(String.format(Locale.ENGLISH, "%s", fixStatus));
            } else {
                bar_gps_hdop_status.setText(String.format(Locale.ENGLISH, "hdop: %.1f", gps.getGpsEph()));
            }

        }
        gpsTelem.setValue(status, iconResId);
        gpsPopup.update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationBattMonitor event) {
        // Delivery on the main thread puts this write on the same thread as the click handlers and
        // update helpers that read it.
        battMonitor = event.getBattMonitor();
    }


    @Override
    public void onDestroyView() {
        // Popups are dismissed before super so none is left showing over a destroyed view.
        dismissPopup(batteryPopup);
        dismissPopup(signalPopup);
        dismissPopup(gpsPopup);
        dismissPopup(altitudePopup);
        super.onDestroyView();
    }

    private void dismissPopup(PopupWindow popup) {
        // The null check covers a view that was never created, and isShowing skips popups already
        // closed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the bus keeps a reference to the
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook that controls whether the battery, signal and GPS slots get tap handlers; it defaults
     * to true.
     */
    protected boolean isTelemClickable() {
        return true;
    }

}
