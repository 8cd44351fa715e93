/*
 * Implements AppService for the BriteVel app: it opens screens, fills the cached AppConfig with
 * feature flags, and reaches the drone held by BriteVelApp. startFirstScreen and toFlightActivity
 * run the same steps. Each reads the device model and stores it, with a matching connection type,
 * in BriteVelPrefs. It then sends the user to device selection or opens FlightActivity, finishing
 * the calling activity in both cases. The drone methods cast the Application to BriteVelApp on
 * every call and delegate to its drone.
 */
package com.melrefen.imp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import org.britevel.android.activities.SelectDevicesActivity
import com.galbedex.routelib.services.AppService
import com.galbedex.routelib.utils.AppRouterUtils
import com.galbedex.tower.basekit.model.AppConfig
import com.galbedex.tower.basekit.utils.common.CacheHelper
import com.galbedex.tower.basekit.utils.common.LibKit
import com.raltatix.services.android.lib.drone.connection.ConnectionType
import org.britevel.android.BriteVelApp
import org.britevel.android.activities.EditorActivity
import org.britevel.android.activities.FlightActivity
import org.britevel.android.enums.SelectDeviceEnum
import org.britevel.android.utils.common.BusinessUtils
import org.britevel.android.utils.prefs.BriteVelPrefs

/**
 * @Description 业务方法服务提供者
 */
class AppServiceImp  : AppService {

    override fun init(context: Context?) {
        // 初始化,不在这里实现
    }

    /**
     * jumpNewPage is passed through unchanged; the NONE branches below reach the selection screen
     * with true via AppRouterUtils rather than through this method.
     */
    override fun startSelectDeviceActivity(context: Context, jumpNewPage: Boolean) {
        SelectDevicesActivity.start(context, jumpNewPage);
    }

    override fun startEditorActivity(context: Context) {
        //需要自己实现跳转页面
        context.startActivity(Intent(context, EditorActivity::class.java))
    }

    override fun startFirstScreen(activity: Activity) {
        // 这里是主要的判断逻辑，可以根据业务修改
        val selectDevice = BusinessUtils.getDeviceModel()
        val instance = BriteVelPrefs.getInstance(LibKit.getContext())
        // Written before the when, so even NONE is saved as the selected device.
        instance.selectDevice = selectDevice
        // 连接参数类型按遥控器型号设置
        when (selectDevice) {
            // H12 maps to D2D, H16 to UDP and T12_T10 to serial; any other model leaves the
            // previously stored connection type in place.
            SelectDeviceEnum.H12 -> {
                instance.connectionParameterType = ConnectionType.TYPE_D2D
            }

            SelectDeviceEnum.H16 -> {
                instance.connectionParameterType = ConnectionType.TYPE_UDP
            }

            SelectDeviceEnum.T12_T10 -> {
                instance.connectionParameterType = ConnectionType.TYPE_SERIAL
            }

            SelectDeviceEnum.NONE -> {
                // 打开遥控器选择界面
                AppRouterUtils.startSelectDeviceActivity(activity,true)
                // 关闭
                activity.finish()
                // Returning here keeps FlightActivity from starting, so only the selection screen
                // remains on top.
                return
            }

            else -> {
            }
        }
        // Reached for every model except NONE, including those that fall into the empty else
        // branch.
        FlightActivity.start(activity)
        activity.finish()
    }

    /**
     * Switches on battery display, battery broadcast and the vehicle-setting entries, and switches
     * off the voltage-only action bar and the connection-style display, all on the object that
     * CacheHelper.appConfig returns.
     */
    override fun initAppConfig() {
        val appConfig: AppConfig = CacheHelper.appConfig
        appConfig.actionbarOnlyVoltage = false
        appConfig.actionbarBattery = true
        appConfig.broadcastBattery = true
        appConfig.vehicleSetUpdateSoft = true
        appConfig.vehicleSetBattLowVolt = true
        appConfig.vehicleSetBattCrtVolt = true
        appConfig.vehicleSetBattCapacity = true
        appConfig.vehicleSetBattLowMah = true
        appConfig.vehicleSetBattCrtMah = true
        appConfig.vehicleSetBattVoltTab = true
        appConfig.vehicleSetBeginnerToggle = true
        appConfig.vehicleSetNeedPassword = true
        appConfig.showConnectStyle = false

    }

    /**
     * Same steps as startFirstScreen; a change to the model-to-connection mapping or the NONE
     * handling has to be made in both methods.
     */
    override fun toFlightActivity(activity: Activity) {
        // 这里是主要的判断逻辑，可以根据业务修改
        val selectDevice = BusinessUtils.getDeviceModel()
        val instance = BriteVelPrefs.getInstance(LibKit.getContext())
        instance.selectDevice = selectDevice
        // 连接参数类型按遥控器型号设置
        when (selectDevice) {
            SelectDeviceEnum.H12 -> {
                instance.connectionParameterType = ConnectionType.TYPE_D2D
            }

            SelectDeviceEnum.H16 -> {
                instance.connectionParameterType = ConnectionType.TYPE_UDP
            }

            SelectDeviceEnum.T12_T10 -> {
                instance.connectionParameterType = ConnectionType.TYPE_SERIAL
            }

            SelectDeviceEnum.NONE -> {
                // 打开遥控器选择界面
                AppRouterUtils.startSelectDeviceActivity(activity,true)
                // 关闭
                activity.finish()
                return
            }

            else -> {
            }
        }
        FlightActivity.start(activity)
        activity.finish()

    }

    /**
     * Empty body, so calling it has no effect.
     */
    override fun checkUpdateVersion() {
    }

    /**
     * Throws ClassCastException if the application is not a BriteVelApp. T is not checked
     * here, so a wrong type fails at the caller.
     */
    override fun <T> getAttribute(application: Application, type: String): T {
        val drone = (application as BriteVelApp).drone
        return drone.getAttribute(type)
    }

    /**
     * Returns the drone typed as Any, and fails with ClassCastException in the same way as
     * getAttribute when the application is not a BriteVelApp.
     */
    override fun getDrone(application: Application): Any {
        return (application as BriteVelApp).drone
    }

    override fun disconnect(application: Application) {
        (application as BriteVelApp).drone.disconnect();
    }

    /**
     * Reads the drone's isConnected afresh on each call; nothing is cached here.
     */
    override fun isConnected(application: Application): Boolean? {
        return (application as BriteVelApp).drone.isConnected
    }
}
