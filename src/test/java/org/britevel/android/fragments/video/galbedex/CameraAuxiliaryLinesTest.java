/*
 * Hosts GalbedexC10VideoFragment in a plain FragmentActivity, with the camera host property set to
 * 127.0.0.1. It opens the auxiliary-line dialog through the adjust popup, then clicks its two
 * check boxes. Each click must show or hide the matching overlay view in the fragment and store
 * the new state in BriteVelPrefs. The sight box is clicked twice and the support-line box once,
 * which checks both switching on and switching off, and that one box leaves the other overlay
 * alone.
 */
package org.britevel.android.fragments.video.galbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.britevel.android.R;
import org.britevel.android.dialogs.FPVAuxiliarySetDialog;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.britevel.android.view.fpv.SightView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/**
 * The Galbedex C10 camera screen's auxiliary-line dialog: each box shows or hides its overlay
 * (the sight or the support lines) and is saved in the preferences. The camera's control link
 * is pointed at loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAuxiliaryLinesTest {

    /**
     * Kept in a field so tearDown can pause, stop and destroy the activity even when an assertion
     * fails.
     */
    private ActivityController<FragmentActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Cleared so that later tests do not inherit the loopback camera host.
        System.clearProperty("britevel.camera.host");
    }

    @Test
    public void theDialogTogglesTheOverlaysAndSavesTheChoice() {
        // Set before the fragment is created, so the fragment's control link uses the loopback
        // address.
        System.setProperty("britevel.camera.host", "127.0.0.1");
        controller = Robolectric.buildActivity(FragmentActivity.class);
        // The AppCompat theme is set on the activity before setup() creates its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FragmentActivity activity = controller.setup().get();
        GalbedexC10VideoFragment fragment = new GalbedexC10VideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        BriteVelPrefs prefs = BriteVelPrefs.getInstance(activity);
        // The sight preference starts false, so the first click turns it on.
        assertFalse(prefs.getShowSightViewState());

        root.findViewById(R.id.fab_action_adjust).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the auxiliary-settings item, because the
        // shadow does not show a clickable menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_camera_auxiliary_setting));
        // Lets the main looper run for 100 ms, so the dialog fragment's transaction is committed
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FPVAuxiliarySetDialog.Dialog_Fpv_Auxiliary_Set_Tag);
        CheckBox sight = dialog.getDialog().findViewById(R.id.checkbox_show_sight_view);
        CheckBox support = dialog.getDialog().findViewById(R.id.checkbox_show_support_line_view);

        // Checking only the sight box shows the sight view and saves true, while the support lines
        // stay GONE.
        sight.performClick();
        SightView sightView = root.findViewById(R.id.fpv_sight_view);
        assertEquals(View.VISIBLE, sightView.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.support_line_view).getVisibility());
        assertTrue(prefs.getShowSightViewState());

        support.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.support_line_view).getVisibility());
        assertTrue(prefs.getShowSupportLineViewState());
        // A second click unchecks the sight box, which hides the sight view and saves false; the
        // support lines stay on.
        sight.performClick();
        assertEquals(View.GONE, sightView.getVisibility());
        assertFalse(prefs.getShowSightViewState());
    }
}
