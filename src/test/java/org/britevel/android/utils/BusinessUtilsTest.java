/*
 * Robolectric checks of two BusinessUtils and prefs rules. The first maps the device's
 * Build.MODEL, set through ShadowBuild, to a SelectDeviceEnum. The second saves a device choice
 * and reads back its connection type and camera from BriteVelPrefs. The plain Application config
 * leaves LibKit uninitialised, so the second test initialises it by hand.
 */
package org.britevel.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galbedex.tower.basekit.utils.common.LibKit;
import com.raltatix.services.android.lib.drone.connection.ConnectionType;

import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.model.SelectConnectCfg;
import org.britevel.android.utils.common.BusinessUtils;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessUtilsTest {

    @Test
    public void controllerModelComesFromTheDeviceModelName() {
        // Robolectric's default model matches no controller.
        assertEquals(SelectDeviceEnum.NONE, BusinessUtils.getDeviceModel());
        ShadowBuild.setModel("SKYDROID H16");
        assertEquals(SelectDeviceEnum.H16, BusinessUtils.getDeviceModel());
        // Lower case "h12" still gives H12, and "T10" falls under the shared T12_T10 value.
        ShadowBuild.setModel("h12");
        assertEquals(SelectDeviceEnum.H12, BusinessUtils.getDeviceModel());
        ShadowBuild.setModel("T10");
        assertEquals(SelectDeviceEnum.T12_T10, BusinessUtils.getDeviceModel());
    }

    @Test
    public void confirmedDeviceChoiceStoresItsDroneLink() {
        Application app = RuntimeEnvironment.getApplication();
        // LibKit must be initialised before BriteVelPrefs is created.
        LibKit.INSTANCE.init(app);
        BriteVelPrefs prefs = BriteVelPrefs.getInstance(app);
        SelectConnectCfg current = SelectConnectCfg.getInstance();
        // UDP is the stored connection type before any device has been saved.
        assertEquals(ConnectionType.TYPE_UDP, prefs.getConnectionParameterType());

        current.setSelectConnectCfgAndSave(new SelectConnectCfg(SelectDeviceEnum.T12_T10_TCP, false, SelectCameraEnum.NORMAL_MIPI), true);

        assertEquals(SelectDeviceEnum.T12_T10_TCP, prefs.getSelectDevice());
        assertEquals(ConnectionType.TYPE_TCP, prefs.getConnectionParameterType());
        // stored as JSON and read back, with the camera the device forces
        assertEquals(SelectCameraEnum.ONLY_PFV, prefs.getSelectConnectCfg().cameraEnum);
    }
}
