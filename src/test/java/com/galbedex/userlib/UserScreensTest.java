/*
 * Walks through the account screens in the order the program opens them: splash, login, register,
 * password reset, password change, profile editing and logout. It runs against a UserServerStandIn
 * whose users, tokens, SMS codes and last captcha the tests read directly. Robolectric only
 * records each screen start, so nextScreen() waits for the wanted intent and the test builds the
 * next activity from it. waitFor() advances the main looper 50 ms and sleeps 20 ms per round, up
 * to 300 rounds, and fails with the latest toast as its message. setUp clears stored credentials
 * and turns on needUser, which tearDown turns off, because DataRepository and CacheHelper are
 * shared across tests.
 */
package com.galbedex.userlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galbedex.tower.basekit.ext.ExtKtKt;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.galbedex.tower.basekit.ui.dialog.TipDialog;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.userlib.data.repository.DataRepository;
import com.galbedex.userlib.imp.UserServiceImp;
import com.galbedex.userlib.ui.page.LoadingActivity;
import com.galbedex.userlib.ui.page.LoginActivity;
import com.galbedex.userlib.ui.page.RegisterActivity;
import com.galbedex.userlib.ui.page.ResetPwdActivity;
import com.galbedex.userlib.ui.page.UpdatePwdActivity;
import com.galbedex.userlib.ui.page.UserInfoActivity;

import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.LauncherActivity;
import org.britevel.android.activities.SelectDevicesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.UserServerStandIn;

/**
 * The account screens as the program joins them, against the user server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private static final String PHONE = "13800000001";
    private UserServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new UserServerStandIn(0);
        server.start();
        System.setProperty("galbedex.server.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        server.addUser(PHONE, ExtKtKt.md5("secret1"), "Pilot");
        DataRepository.INSTANCE.setLogin(false);
        DataRepository.INSTANCE.setLoginName("");
        DataRepository.INSTANCE.setPassword("");
        CacheHelper.INSTANCE.setNeedUser(true);
    }

    @After
    public void tearDown() {
        CacheHelper.INSTANCE.setNeedUser(false);
        System.clearProperty("galbedex.server.url");
        server.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), condition.getAsBoolean());
    }

    /**
     * A field because the lambda in nextScreen() cannot assign a local; it keeps the last intent
     * seen between polls.
     */
    private Intent started;

    /** Waits for the next screen the program opens and returns its intent. */
    private Intent nextScreen(Class<?>... oneOf) throws InterruptedException {
        started = null;
        waitFor(() -> {
            // getNextStartedActivity consumes each intent, so starts of other screens are passed
            // over: a non-matching intent stays in started only until the next one arrives.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started = next;
            if (started == null) return false;
            for (Class<?> c : oneOf) {
                if (c.getName().equals(started.getComponent().getClassName())) return true;
            }
            return false;
        });
        return started;
    }

    /** The launcher of a flavor with users opens the splash screen. */
    private LoadingActivity splash() throws InterruptedException {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent intent = nextScreen(LoadingActivity.class);
        // Built from the recorded intent so the splash screen gets the extras the launcher gave
        // it.
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Confirms the captcha dialog with the code drawn in the stand-in's image. */
    private void answerCaptcha() throws InterruptedException {
        // The captcha dialog may appear only after a request completes, so the test waits until it
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A drawable shows the captcha image was loaded before the code is typed.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_verificate)).getDrawable());
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(server.lastCaptcha);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void splashLogsInWithStoredCredentials() throws Exception {
        // An MD5 password kept from an earlier session, which the splash screen uses to log in
        // without the login screen.
        DataRepository.INSTANCE.setLoginName(PHONE);
        DataRepository.INSTANCE.setPassword(ExtKtKt.md5("secret1"));
        LoadingActivity loading = splash();
        nextScreen(FlightActivity.class, SelectDevicesActivity.class);
        assertTrue(loading.isFinishing());
        assertTrue(DataRepository.INSTANCE.isLogin());
        assertTrue(server.tokens.containsKey(DataRepository.INSTANCE.getToken()));
    }

    @Test
    public void splashWithoutCredentialsOpensLoginAndOfflineLeadsToFlight() throws Exception {
        LoadingActivity loading = splash();
        nextScreen(LoginActivity.class);
        assertTrue(loading.isFinishing());

        // A null active network makes the device look offline, which is what reveals the offline
        // flight button on the second splash screen.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingActivity offline = splash();
        View button = offline.findViewById(R.id.btnOfflineFlightMode);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        nextScreen(FlightActivity.class, SelectDevicesActivity.class);
        assertTrue(DataRepository.INSTANCE.isOffline());
        // DataRepository outlives the test, so offline mode is switched back off.
        DataRepository.INSTANCE.setOffline(false);
    }

    @Test
    public void registerWithCaptchaAndSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnToRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextScreen(RegisterActivity.class)).setup().get();
        type(register, R.id.etLoginName, "13900000002");
        register.findViewById(R.id.btnGetSmsCode).performClick();
        answerCaptcha();
        // Register codes are kept under "1" on the server; the reset test reads them under "2".
        waitFor(() -> server.smsCodeFor("13900000002", "1") != null);
        type(register, R.id.etSmsCode, server.smsCodeFor("13900000002", "1"));
        type(register, R.id.etPassword, "newpass1");
        // A confirmation that differs from the password must fail without creating the user.
        type(register, R.id.etComfirmPwd, "other");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Register failed".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!register.isFinishing() && !server.users.containsKey("13900000002"));

        // Only the confirmation is corrected; the SMS code and password typed earlier stay in
        // place.
        type(register, R.id.etComfirmPwd, "newpass1");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        // The server stores the MD5 of the new password.
        assertEquals(ExtKtKt.md5("newpass1"), server.users.get("13900000002").password);
    }

    @Test
    public void resetPasswordWithSmsCodeAndAllowKey() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnToResetPwd).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, nextScreen(ResetPwdActivity.class)).setup().get();
        type(reset, R.id.etTelephone, PHONE);
        reset.findViewById(R.id.btnGetSmsCode).performClick();
        answerCaptcha();
        waitFor(() -> server.smsCodeFor(PHONE, "2") != null);
        type(reset, R.id.etSmsCode, server.smsCodeFor(PHONE, "2"));
        type(reset, R.id.etPassword, "secret2");
        type(reset, R.id.etComfirmPwd, "secret2");
        reset.findViewById(R.id.btnNext).performClick();
        // The reset screen finishes only on success, so finishing marks the end of the request.
        waitFor(reset::isFinishing);
        assertEquals(ExtKtKt.md5("secret2"), server.users.get(PHONE).password);
    }

    /**
     * Depth-first search for the first EditText under v, or null if there is none; the rename
     * dialog's input is reached this way because the test knows no id for it.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void changePasswordNameAndAvatarThenLogOut() throws Exception {
        // Session set up directly with a token the server knows, skipping the login screen.
        server.tokens.put("t1", PHONE);
        DataRepository.INSTANCE.setLoginName(PHONE);
        DataRepository.INSTANCE.setToken("t1");
        DataRepository.INSTANCE.setLogin(true);

        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // The current password, which must match the server's before the change is accepted.
        type(update, R.id.etPassword, "secret1");
        type(update, R.id.etNewPwd, "secret3");
        type(update, R.id.etComfirmPwd, "secret3");
        update.findViewById(R.id.btnModifyPwd).performClick();
        waitFor(update::isFinishing);
        assertEquals(ExtKtKt.md5("secret3"), server.users.get(PHONE).password);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tvName);
        // Waits for the user info to load before opening the rename dialog.
        waitFor(() -> "Pilot".equals(name.getText().toString()));
        name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Captain");
        // Confirming sends the new name; the screen and the server must both show it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Captain".equals(name.getText().toString()));
        assertEquals("Captain", server.users.get(PHONE).userName);

        // The served PictureSelector answers request 188 with the cropped picture.
        info.findViewById(R.id.imageHead).performClick();
        // The picker start is recorded, not run, so the test answers it itself.
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        File picked = new File(app.getCacheDir(), "head.png");
        // A small file whose first bytes begin like a PNG signature, enough to upload.
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        media.setCut(true);
        media.setCutPath(picked.getPath());
        // Delivers the result to the screen's onActivityResult as if the picker had returned.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Done when the server holds a head image URL and the repository's user info carries the
        // same one.
        waitFor(() -> server.users.get(PHONE).headImgUrl != null
                && server.users.get(PHONE).headImgUrl.equals(DataRepository.INSTANCE.getUserInfo().getHeadImgUrl()));

        new UserServiceImp().logoutDialog(info);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing());
        // Confirming logs out and finishes the screen within the click, so no waiting follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(info.isFinishing());
        // Logout leaves the token as an empty string.
        assertTrue(!DataRepository.INSTANCE.isLogin() && "".equals(DataRepository.INSTANCE.getToken()));
    }
}
