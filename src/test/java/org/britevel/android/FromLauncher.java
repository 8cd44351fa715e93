package org.britevel.android;

import static org.britevel.android.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.britevel.android.activities.FlightActivity;
import org.britevel.android.activities.LauncherActivity;
import org.britevel.android.activities.SelectDevicesActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests' way to the flight screen as a user takes it: the launcher opens the device picker (no
 * remote-controller model is known here), the picker shows a page and its Enter button is pressed.
 */
public final class FromLauncher {

    /** Picker pages in their order. */
    public static final int H12 = 0, T12_T10 = 2, H16_TOPXGUN = 4, H16_ZINGTO = 5, H16_OPEN = 6;

    private FromLauncher() {
    }

    public static ActivityController<FlightActivity> flightScreen(int page) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        FragmentActivity picker = (FragmentActivity) follow(launcher, SelectDevicesActivity.class).get();
        ViewPager2 pager = picker.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        settle(300);
        // FragmentStateAdapter tags each page "f" + its position.
        picker.getSupportFragmentManager().findFragmentByTag("f" + page).requireView()
                .findViewById(R.id.btnContent).performClick();
        ActivityController<FlightActivity> flight = follow(picker, FlightActivity.class);
        settle(200);
        return flight;
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        settle(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().visible();
    }
}
