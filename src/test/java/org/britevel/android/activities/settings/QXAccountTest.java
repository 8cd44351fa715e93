/*
 * Checks that an RTK account imported from a file reaches the RTK relay. System properties point
 * the app at a CasterStandIn that accepts the key "ak" with secret "secret". The flight screen
 * starts with RTK enabled over UDP, and the caster must see no stream client at first. The account
 * screen then imports the file through the picker and saves it, and only after that must a stream
 * client arrive. The file holds one field per line: key, secret, device ID, type.
 */
package org.britevel.android.activities.settings;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.raltatix.services.android.lib.drone.connection.ConnectionType;
import com.zlylib.fileselectorlib.ui.FileSelectorActivity;

import org.britevel.android.BriteVelApp;
import org.britevel.android.MainLooper;
import org.britevel.android.R;
import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.QXAccountActivity;
import org.britevel.android.model.QXInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.rtk.CasterStandIn;

/**
 * The RTK account screen (started by the host: nothing in the app opens it) takes an account
 * imported from a text file through the file picker, saves it, and the running flight screen
 * restarts its RTK relay with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class QXAccountTest {

    /**
     * Robolectric's application for this run; tearDown disconnects its drone after each test.
     */
    private final BriteVelApp app = (BriteVelApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("qxwz.caster.host");
        System.clearProperty("qxwz.caster.port");
        app.disconnectFromDrone();
    }

    @Test
    public void importedAccountIsSavedAndRestartsTheRelay() throws Exception {
        // The probe stays bound for the whole test; only its port number is used, as the UDP
        // server port.
        try (CasterStandIn caster = new CasterStandIn("ak", "secret");
             DatagramSocket probe = new DatagramSocket(0)) {
            System.setProperty("qxwz.caster.host", "127.0.0.1");
            System.setProperty("qxwz.caster.port", String.valueOf(caster.getPort()));
            app.getBriteVelPrefs().prefs.edit().putInt("pref_udp_server_port", probe.getLocalPort())
                    .putBoolean("pref_enable_gps_rtk", true).commit();
            app.getBriteVelPrefs().setConnectionParameterType(ConnectionType.TYPE_UDP);
            Robolectric.buildActivity(FlightActivity.class).setup();
            settle(300);
            // With RTK on but no account saved yet, no stream client reaches the caster within
            // 300.
            assertFalse(caster.awaitStreamClient(300));

            File account = new File(Environment.getExternalStorageDirectory(), "qx/account.txt");
            account.getParentFile().mkdirs();
            // Four lines in GBK, in the order key, secret, device ID, type.
            Files.write(account.toPath(), "ak\nsecret\ndev1\ngcs\n".getBytes(Charset.forName("GBK")));

            QXAccountActivity qx = Robolectric.buildActivity(QXAccountActivity.class).setup().get();
            // Saving with every field empty is refused, and the toast names AppKey.
            qx.findViewById(R.id.btnSave).performClick();
            settle(100);
            assertEquals(qx.getString(R.string.please_enter) + "AppKey", ShadowToast.getTextOfLatestToast());

            qx.findViewById(R.id.btnInput).performClick();
            // Robolectric records the picker launch instead of running it, so the picker is built
            // by hand from the recorded intent.
            ShadowActivity.IntentForResult pick = shadowOf(qx).getNextStartedActivityForResult();
            assertEquals(FileSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
            Activity picker = Robolectric.buildActivity(FileSelectorActivity.class, pick.intent).setup().get();
            ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            // Clicks the row at position 1 of the picker's list; the wait on the type field below
            // only passes if this row is account.txt.
            list.performItemClick(null, 1, 1);
            // Hands the picker's result code and intent back to the account screen as its activity
            // result.
            shadowOf(qx).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            EditText type = qx.findViewById(R.id.etType);
            // The import is complete once the fourth line, "gcs", shows in the type field.
            waitFor(() -> "gcs".equals(type.getText().toString()));

            qx.findViewById(R.id.btnSave).performClick();
            // The saved account keeps the key and device ID read from the file.
            QXInfo saved = app.getBriteVelPrefs().getQXInfo();
            assertEquals("ak", saved.appkey);
            assertEquals("dev1", saved.deviceID);
            // Saving makes the already running flight screen start its relay again, now with
            // credentials the caster accepts.
            assertTrue(caster.awaitStreamClient(5000));
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(15000, condition);
    }
}
