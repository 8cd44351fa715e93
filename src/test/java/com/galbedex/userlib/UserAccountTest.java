/*
 * Exercises login and session expiry against a UserServerStandIn that setUp starts with one user
 * and points the app at through a system property. typeLogin builds LoginActivity, fills both
 * fields and taps login. The request completes off the test thread, so waitFor idles the main
 * looper and sleeps until the outcome shows up as a started screen, a toast or a change in
 * DataRepository. setUp logs DataRepository out because its state is shared with other tests.
 */
package com.galbedex.userlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galbedex.tower.basekit.ext.ExtKtKt;
import com.galbedex.userlib.data.repository.DataRepository;
import com.galbedex.userlib.ui.page.LoginActivity;
import com.galbedex.userlib.ui.state.UserInfoViewModel;

import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.SelectDevicesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.UserServerStandIn;

/**
 * Accounts against the user server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private UserServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new UserServerStandIn(0);
        server.start();
        System.setProperty("galbedex.server.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        server.addUser("13800000001", ExtKtKt.md5("secret1"), "Pilot");
        DataRepository.INSTANCE.setLogin(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("galbedex.server.url");
        server.stop();
    }

    /**
     * Up to 300 rounds of idle plus a 20 ms sleep, about 6 s, then one final check that fails if
     * the condition never held.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // idle() runs only tasks already due; delayed ones wait for a later round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private LoginActivity typeLogin(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLoginName)).setText(name);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // Returned so the test can watch what this activity starts.
        return activity;
    }

    @Test
    public void goodLoginStoresSessionAndOpensFlightScreen() throws Exception {
        LoginActivity activity = typeLogin("13800000001", "secret1");
        waitFor(() -> {
            // peek leaves the intent recorded, so the same check can run again each round.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // toFlightActivity opens the flight screen, or the device picker first when no model is known
            return next != null && (FlightActivity.class.getName().equals(next.getComponent().getClassName())
                    || SelectDevicesActivity.class.getName().equals(next.getComponent().getClassName()));
        });
        assertTrue(DataRepository.INSTANCE.isLogin());
        // The repository keeps the MD5 of the password, not the typed text.
        assertEquals(ExtKtKt.md5("secret1"), DataRepository.INSTANCE.getPassword());
        // The stored token must be one the server issued at login.
        assertTrue(server.tokens.containsKey(DataRepository.INSTANCE.getToken()));
        assertEquals("Pilot", DataRepository.INSTANCE.getUserInfo().getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = typeLogin("13800000001", "wrong");
        waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected login nothing is opened and no session is kept.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(DataRepository.INSTANCE.isLogin());
    }

    /** RxExtKt.ss: code "100001" shows the toast and logs out through UserRouterUtils. */
    @Test
    public void expiredSessionLogsOut() throws Exception {
        // A token the server never issued, so the user info request is answered as an expired
        // session.
        DataRepository.INSTANCE.setLoginName("13800000001");
        DataRepository.INSTANCE.setToken("stale-token");
        DataRepository.INSTANCE.setLogin(true);
        new UserInfoViewModel().requestUserInfo(false);
        waitFor(() -> {
            // Watched on the application's shadow because no activity is built in this test.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("会话过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(DataRepository.INSTANCE.isLogin());
        // Logout clears token and name to empty strings, not null.
        assertEquals("", DataRepository.INSTANCE.getToken());
        assertEquals("", DataRepository.INSTANCE.getLoginName());
    }
}
