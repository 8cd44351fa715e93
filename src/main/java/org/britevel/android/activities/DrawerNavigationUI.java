/*
 * Wraps each subclass screen in a DrawerLayout. onCreate inflates the drawers and wires the
 * navigation view and the settings dialog, and setContentView must come after it: it puts the
 * screen's layout into the drawer's content area, makes the drawer the content view, and then
 * calls addToolbarFragment. Navigation items start the flight, editor or log playback screens. The
 * settings dialog routes to vehicle setup, activation, stick mode, checklist, compass calibration,
 * return altitude and gear set. Editing the return altitude may wait for a parameter refresh
 * through a local broadcast receiver, which onDestroy drops if it is still pending.
 */
package org.britevel.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import com.galbedex.routelib.utils.AppRouterUtils;
import com.galbedex.routelib.utils.UserRouterUtils;

import org.britevel.android.R;
import org.britevel.android.activities.helpers.SuperUI;
import org.britevel.android.dialogs.GeneralSettingDialog;
import org.britevel.android.dialogs.SupportEditParaDialog;
import org.britevel.android.dialogs.SupportGearSetDialog;
import org.britevel.android.activities.hand.H12HandOptionsActivity;
import org.britevel.android.activities.hand.H16HandOptionsActivity;
import org.britevel.android.activities.hand.HandOptionsActivity;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.view.checklist.CheckListDialog;
import org.britevel.android.fragments.calibration.compass.FragmentSetupCompass;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import com.galbedex.tower.basekit.utils.common.ToastShow;
import com.raltatix.android.client.Drone;
import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.attribute.AttributeEvent;
import com.raltatix.services.android.lib.drone.attribute.AttributeType;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;

import java.util.Collections;
import org.britevel.android.fragments.vehicle.VehicleSetFragment;
import org.britevel.android.tlog.TLogPlayBackActivity;

import com.galbedex.tower.basekit.utils.common.CacheHelper;

/**
 * A screen inside two drawers: the navigation drawer on the left (the app's screens and the
 * general settings) and the action drawer on the right, which the screen fills with its own
 * fragment. The screen's toolbar container holds its action-bar fragment.
 */
public abstract class DrawerNavigationUI extends SuperUI
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Inflated in onCreate and used by setContentView, so subclasses call setContentView only
     * after super.onCreate, as EditorActivity does.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View actionDrawer;
    /**
     * Last position picked in the gear-set dialog, starting at 0; it lasts only as long as this
     * activity instance.
     */
    private int gearValue;
    /**
     * Non-null only while editRtlAltitude waits for a refresh to end, so a second request can
     * replace it and onDestroy can unregister it.
     */
    private BroadcastReceiver rtlReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because setContentView later makes it the content view itself.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_drawer_navigation_ui, null);
        navigationView = drawerLayout.findViewById(R.id.navigation_drawer_container);
        navigationView.setNavigationItemSelectedListener(this);
        // The settings entry lives in header view 0 rather than in the menu, so it needs its own
        // click listener instead of onNavigationItemSelected.
        navigationView.getHeaderView(0).findViewById(R.id.navigation_settings)
                .setOnClickListener(v -> {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    GeneralSettingDialog settingDialog = new GeneralSettingDialog(this, dpApp);
                    // The dialog reports the id of the tapped row; an id matched by none of the
                    // branches below does nothing.
                    settingDialog.setDelegate(vId -> {
                        if (vId == R.id.navigation_settings2) {
                            // Vehicle setup over the whole screen; back closes it. The factory
                            // menu opens directly only when it needs no password.
                            getSupportFragmentManager().beginTransaction()
                                    .add(android.R.id.content, VehicleSetFragment.newInstance(
                                            !CacheHelper.INSTANCE.getAppConfig().vehicleSetNeedPassword))
                                    .addToBackStack(null)
                                    .commit();
                        } else if (vId == R.id.navigation_activation) {
                            UserRouterUtils.INSTANCE.start2Activation(this);
                        } else if (vId == R.id.navigation_change_mode) {
                            // The stick-mode screen of the selected remote controller.
                            SelectDeviceEnum device = BriteVelPrefs.getInstance(this).getSelectDevice();
                            if (device == SelectDeviceEnum.H12) {
                                H12HandOptionsActivity.Companion.start(this);
                            } else if (device == SelectDeviceEnum.H16) {
                                H16HandOptionsActivity.Companion.start(this);
                            } else {
                                // Other controllers are reached over Bluetooth.
                                startActivity(new Intent(this, HandOptionsActivity.class));
                            }
                        } else if (vId == R.id.navigation_checklist) {
                            // The checklist runs against the application's single drone.
                            CheckListDialog.show(this, dpApp.getDrone());
                        } else if (vId == R.id.navigation_compass_calibration) {
                            // Compass calibration covers the whole content area like vehicle
                            // setup, and the back stack entry lets back return to this screen.
                            getSupportFragmentManager().beginTransaction()
                                    .add(android.R.id.content, new FragmentSetupCompass())
                                    .addToBackStack(null)
                                    .commit();
                        } else if (vId == R.id.navigation_rtl_altitude) {
                            editRtlAltitude();
                        } else if (vId == R.id.navigation_gear_set) {
                            // The chosen position (0, 1 or 2) is kept and shown next time.
                            SupportGearSetDialog.newInstanceAndShow(this, gearValue,
                                    (tag, data, position) -> gearValue = position);
                        }
                    });
                    settingDialog.show();
                });
        actionDrawer = drawerLayout.findViewById(R.id.action_drawer_container);
        // Only the right-hand action drawer is forwarded to onDrawerOpened and onDrawerClosed;
        // opening or closing the navigation drawer calls neither hook.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (drawerView == actionDrawer) {
                    DrawerNavigationUI.this.onDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (drawerView == actionDrawer) {
                    DrawerNavigationUI.this.onDrawerClosed();
                }
            }
        });
    }

    /**
     * Puts the screen's own layout inside the drawers, then sets up its toolbar.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = drawerLayout.findViewById(R.id.content_layout);
        // attachToRoot true adds the screen layout straight into the drawer's content area.
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        // This calls the View overload of setContentView, so the int override here does not run
        // again.
        super.setContentView(drawerLayout);

        // findViewById can find the toolbar only after the drawer has become the content view,
        // which is why this lookup follows that step.
        View toolbarView = findViewById(getToolbarId());
        // The menu icon is set only on a Toolbar, but any non-null view with the toolbar id still
        // gets the layout listener below.
        if (toolbarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbar.setNavigationIcon(R.drawable.ic_navigation_menu);
            toolbar.setNavigationContentDescription(R.string.navigation_open);
            toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        }
        if (toolbarView != null) {
            // Forwards every layout change of the toolbar view to the onToolbarLayoutChange hook,
            // which does nothing by default.
            toolbarView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                    onToolbarLayoutChange(l, t, r, b, ol, ot, or, ob));
        }
        // Called last, once the toolbar container is in the view tree, so a subclass can add its
        // fragment into it.
        addToolbarFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-evaluated at every start: the editor entry is shown only when enableMissionMenus
        // returns true, and it returns false by default.
        navigationView.getMenu().findItem(R.id.navigation_editor).setVisible(enableMissionMenus());
        navigationView.setCheckedItem(getNavigationDrawerMenuItemId());
    }

    @Override
    protected void onDestroy() {
        // Drops a receiver still waiting for a parameter refresh, so showRtlAltitude is not called
        // on a destroyed activity.
        if (rtlReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rtlReceiver);
            rtlReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes on every tap, including items that fall through to false.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        // Picking the item of the current screen only closes the drawer.
        if (id == getNavigationDrawerMenuItemId()) {
            return true;
        }
        if (id == R.id.navigation_flight_data) {
            // REORDER_TO_FRONT brings an existing flight screen in the task forward instead of
            // stacking a new one.
            startActivity(new Intent(this, FlightActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            return true;
        }
        if (id == R.id.navigation_editor) {
            AppRouterUtils.INSTANCE.startEditorActivity(this);
            return true;
        }
        if (id == R.id.navigation_locator) {
            startActivity(new Intent(this, TLogPlayBackActivity.class));
            return true;
        }
        // Returning false tells NavigationView not to show an unhandled item as selected.
        return false;
    }

    /**
     * Edits the vehicle's return altitude (RTL_ALT, in cm). A connected vehicle whose parameters
     * are not loaded yet fetches them first, as the vehicle pages do; the dialog opens once they
     * arrive.
     */
    private void editRtlAltitude() {
        Drone drone = dpApp.getDrone();
        // The dialog opens at once when RTL_ALT is already loaded, or when there is no connection;
        // in the second case showRtlAltitude shows the connect-first message. A connected vehicle
        // with no parameters yet falls through to the refresh.
        if (rtlAltitude(drone) != null || !drone.isConnected()) {
            showRtlAltitude(drone);
            return;
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        // A repeated request replaces the earlier waiting receiver, so one refresh opens one
        // dialog.
        if (rtlReceiver != null) {
            broadcasts.unregisterReceiver(rtlReceiver);
        }
        rtlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself on the first PARAMETERS_REFRESH_ENDED, so later
                // refreshes do not reopen the dialog.
                broadcasts.unregisterReceiver(this);
                rtlReceiver = null;
                // If RTL_ALT is still missing after the refresh, the user gets the connect message
                // instead of the dialog.
                showRtlAltitude(drone);
            }
        };
        // Registered before refreshParameters is called, so the end event cannot arrive before
        // anyone listens for it.
        broadcasts.registerReceiver(rtlReceiver, new IntentFilter(AttributeEvent.PARAMETERS_REFRESH_ENDED));
        VehicleApi.getApi(drone).refreshParameters();
    }

    private static Parameter rtlAltitude(Drone drone) {
        // Null until the vehicle has sent parameters; after that, the lookup by name can still
        // return null.
        Parameters parameters = drone.getAttribute(AttributeType.PARAMETERS);
        return parameters == null ? null : parameters.getParameter("RTL_ALT");
    }

    private void showRtlAltitude(Drone drone) {
        Parameter rtlAlt = rtlAltitude(drone);
        if (rtlAlt == null) {
            ToastShow.INSTANCE.showMsg(R.string.message_tip_connect_drone_before_proceeding);
            return;
        }
        SupportEditParaDialog.newInstanceAndShowInput(this, getString(R.string.navigation_rtl_altitude),
                rtlAlt.getDisplayValue(), "cm", true, false, (tag, data, index) -> {
                    // The typed text is parsed as a double and set on the cached parameter object,
                    // and only that one parameter is written back to the vehicle.
                    rtlAlt.setValue(Double.parseDouble((String) data));
                    VehicleApi.getApi(drone).writeParameters(new Parameters(Collections.singletonList(rtlAlt)));
                });
    }

    /**
     * Menu id that onStart checks in the drawer and that onNavigationItemSelected treats as the
     * current screen.
     */
    protected abstract int getNavigationDrawerMenuItemId();

    /**
     * Called at the end of setContentView, after the layout and toolbar container exist.
     */
    protected abstract void addToolbarFragment();

    protected int getToolbarId() {
        return R.id.actionbar_toolbar;
    }

    protected boolean enableMissionMenus() {
        return false;
    }

    /**
     * Hook for subclasses that depend on the toolbar's size; the base class does nothing.
     */
    protected void onToolbarLayoutChange(int left, int top, int right, int bottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Sets the title only when the view with the toolbar id is a Toolbar; otherwise the call does
     * nothing.
     */
    public void setToolbarTitle(int titleResId) {
        View toolbarView = findViewById(getToolbarId());
        if (toolbarView instanceof Toolbar) {
            ((Toolbar) toolbarView).setTitle(titleResId);
        }
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }

    protected int getActionDrawerId() {
        return R.id.action_drawer_content;
    }

    public View getActionDrawer() {
        return actionDrawer;
    }

    /**
     * GravityCompat.END is the right-hand drawer in left-to-right layouts and the left one in
     * right-to-left layouts.
     */
    public void openActionDrawer() {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    public boolean isActionDrawerOpened() {
        return drawerLayout.isDrawerOpen(GravityCompat.END);
    }
}
