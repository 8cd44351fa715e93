/*
 * Shows a map next to one widget fragment and three speed labels. The widget is chosen by the
 * EXTRA_WIDGET_ID intent extra, both when the activity is created and when it is launched again.
 * The map fragment and toolbar fragment are reused after recreation and only added when missing.
 * The speed labels are filled when the API connects and then refreshed by a broadcast receiver.
 * That receiver is registered in onApiConnected and unregistered in onApiDisconnected.
 */
package org.britevel.android.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.raltatix.services.android.lib.drone.property.Speed

import me.grantland.widget.AutofitTextView

import org.britevel.android.BriteVelApp
import org.britevel.android.R
import org.britevel.android.fragments.FlightMapFragment
import org.britevel.android.fragments.actionbar.ActionBarTelemFragment
import org.britevel.android.fragments.widget.TowerWidget
import org.britevel.android.fragments.widget.TowerWidgets
import org.britevel.android.utils.prefs.AutoPanMode
import org.britevel.android.utils.unit.UnitManager

/**
 * A simple activity that displays a single telemetry widget maximized on screen.
 */
class WidgetActivity : DrawerNavigationUI(), BriteVelApp.ApiListener {
    private var groundSpeedTelem: AutofitTextView? = null
    private var verticalSpeedTelem: AutofitTextView? = null
    private var airspeedSpeedTelem: AutofitTextView? = null
    private var flightMapFragment: FlightMapFragment? = null
    /**
     * Dead band for the vertical speed arrow: between -0.1 and 0.1 the neutral icon is shown.
     */
    private val MIN_VERTICAL_SPEED_MPS = 0.1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget)

        groundSpeedTelem = findViewById<View?>(R.id.ground_speed_telem) as AutofitTextView?
        verticalSpeedTelem = findViewById<View?>(R.id.vertical_speed_telem) as AutofitTextView?
        airspeedSpeedTelem =findViewById<View?>(R.id.airspeed_speed_telem) as AutofitTextView?
        flightMapFragment =
            this.supportFragmentManager.findFragmentById(R.id.map_view) as FlightMapFragment?
        if (this.flightMapFragment == null) {
            // A new map fragment is added only when none was restored, which avoids stacking a
            // second map in R.id.map_view.
            this.flightMapFragment = FlightMapFragment()
            val fragment: Fragment = this.flightMapFragment!!
            this.supportFragmentManager.beginTransaction()
                .add(R.id.map_view, fragment).commit()
        }
        // Tapping the map closes this activity, also when the map fragment was restored.
        this.flightMapFragment!!.setOnMapClickListener { finish() }

        val intent = this.intent
        handleIntent(intent)
    }

    /**
     * Adds the telemetry action bar only when the toolbar container is empty, following the same
     * reuse rule as the map.
     */
    override fun addToolbarFragment() {
        val containerId = this.toolbarId
        val fm = this.supportFragmentManager
        var actionbarFragment = fm.findFragmentById(containerId)
        if (actionbarFragment == null) {
            actionbarFragment = ActionBarTelemFragment()
            this.supportFragmentManager.beginTransaction()
                .add(containerId, actionbarFragment).commit()
        }
    }

    /**
     * A relaunch with a new widget id swaps the widget in place without creating a new activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super<DrawerNavigationUI>.onNewIntent(intent)
        if (intent != null) handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // A missing extra defaults to 0. An id that getWidgetById does not resolve leaves the
        // screen unchanged.
        val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0)
        val widget = TowerWidgets.getWidgetById(widgetId)
        if (widget != null) {
            setToolbarTitle(widget.labelResId)
            val currentWidget: TowerWidget? =
                this.supportFragmentManager.findFragmentById(R.id.widget_view) as TowerWidget?
            if (widget == currentWidget?.widgetType) return

            // Requires the widget to have a maximizedFragment, because !! throws on null.
            val widgetFragment: Fragment = widget.maximizedFragment!!
            this.supportFragmentManager.beginTransaction()
                .replace(R.id.widget_view, widgetFragment).commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Recenters the map and sets user auto-pan every time the activity becomes visible.
        this.flightMapFragment?.goToMyLocation()
        this.flightMapFragment?.setAutoPanMode(AutoPanMode.USER)
    }

    override fun getToolbarId() = R.id.actionbar_container

    override fun getNavigationDrawerMenuItemId() = R.id.navigation_flight_data

    /**
     * Labels are filled once right away, because broadcasts only arrive after registration.
     */
    override fun onApiConnected() {
        super.onApiConnected()
        updateAllTelem()
        getBroadcastManager().registerReceiver(receiver, filter)
    }

    private fun updateAllTelem() {
        onSpeedUpdate()
    }

    override fun onApiDisconnected() {
        super.onApiDisconnected()
        // Pairs with the registration in onApiConnected, so the receiver is registered only while
        // the API is connected.
        getBroadcastManager().unregisterReceiver(receiver)
    }

    private fun onSpeedUpdate() {
        // If the drone has no speed attribute, the method returns early and the labels keep their
        // last text.
        val speed = this.dpApp.drone.getAttribute<Speed>("com.raltatix.services.android.lib.attribute.SPEED") ?: return
        val groundSpeed = speed.groundSpeed
        val verticalSpeed = speed.verticalSpeed
        val airspeedSpeed = speed.airSpeed

        // The unit system is read on each update, so a unit change shows on the next refresh.
        val unitSystem = UnitManager.getUnitSystem(applicationContext)
        val speedUnitProvider = unitSystem.speedUnitProvider

        this.groundSpeedTelem?.text = getString(
            R.string.ground_speed_telem, speedUnitProvider.boxBaseValueToTarget(groundSpeed)
                .toString()
        )
        this.verticalSpeedTelem?.text = getString(
            R.string.vertical_speed_telem, speedUnitProvider.boxBaseValueToTarget(verticalSpeed)
                .toString()
        )
        this.airspeedSpeedTelem?.text = getString(
            R.string.airspeed_speed_telem, speedUnitProvider.boxBaseValueToTarget(airspeedSpeed)
                .toString()
        )

        // Example: 0.1 shows the up icon, -0.3 shows the down icon, and 0.05 shows the neutral
        // icon.
        if (verticalSpeed >= MIN_VERTICAL_SPEED_MPS) {
            this.verticalSpeedTelem?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_debug_step_up,
                0,
                0,
                0
            )
        } else if (verticalSpeed <= -MIN_VERTICAL_SPEED_MPS) {
            this.verticalSpeedTelem?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_debug_step_down,
                0,
                0,
                0
            )
        } else {
            this.verticalSpeedTelem?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_debug_step_none,
                0,
                0,
                0
            )
        }
    }

    /**
     * Altitude updates also refresh the speed labels, because both actions go to onSpeedUpdate.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                "com.raltatix.services.android.lib.attribute.event.SPEED_UPDATED",
                "com.raltatix.services.android.lib.attribute.event.ALTITUDE_UPDATED" -> onSpeedUpdate()
            }
        }
    }

    companion object {
        const val EXTRA_WIDGET_ID: String = "extra_widget_id"

        /**
         * Built once for the class, holding the same two actions the receiver handles.
         */
        private val filter = initFilter()

        private fun initFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.SPEED_UPDATED")
            intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.ALTITUDE_UPDATED")
            return intentFilter
        }
    }
}
