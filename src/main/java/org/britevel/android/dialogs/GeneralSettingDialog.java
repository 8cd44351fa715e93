/*
 * A cancelable menu dialog whose items send their view id to a Delegate and then close the menu.
 * The compass calibration, gear and RTL altitude items first need a connected drone from dpApp.
 * Without one they show a toast and leave the menu open. The activation item is shown only while
 * the drone is connected and CacheHelper reports that a user is needed, and this is checked again
 * on every show.
 */
package org.britevel.android.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.raltatix.android.client.Drone;
import com.galbedex.tower.basekit.ui.dialog.UIDialog;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.britevel.android.BriteVelApp;
import org.britevel.android.R;

public class GeneralSettingDialog extends UIDialog implements View.OnClickListener {

    /**
     * Kept as a field because show() toggles its visibility.
     */
    private Button navigationActivation;
    public interface Delegate {
        void onClickItem(int vId);
    }

    private BriteVelApp dpApp;
    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * dpApp is stored after the views are wired. It is only read on clicks and in show(), and
     * show() dereferences it without a check, so it must be non-null before showing.
     */
    public GeneralSettingDialog(Context context, BriteVelApp dpApp) {
        super(context);
        setContentView(org.britevel.android.R.layout.dialog_general_setting);
        initView(context);
        setCancelable(true);
        this.dpApp = dpApp;
    }

    private void initView(Context context) {
        findViewById(org.britevel.android.R.id.navigation_change_mode).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.navigation_checklist).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.navigation_compass_calibration).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.navigation_gear_set).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.navigation_rtl_altitude).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.navigation_settings2).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.buttonClose).setOnClickListener(this);
        navigationActivation = findViewById(org.britevel.android.R.id.navigation_activation);
        navigationActivation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            // These four items need no drone connection.
            case org.britevel.android.R.id.navigation_change_mode:
            case org.britevel.android.R.id.navigation_checklist:
            case R.id.navigation_settings2:
            case R.id.navigation_activation:
                // The raw view id is forwarded, so the delegate must switch on the same R.id
                // constants.
                if (delegate != null) delegate.onClickItem(vId);
                dismiss();
                break;
            case org.britevel.android.R.id.navigation_compass_calibration:
            case org.britevel.android.R.id.navigation_gear_set:
            case org.britevel.android.R.id.navigation_rtl_altitude:
                Drone drone = dpApp == null ? null : dpApp.getDrone();
                // No connection, or no dpApp, gives a toast and a return without dismiss, so the
                // user stays in the menu.
                if (drone == null || !drone.isConnected()) {
                    ToastShow.INSTANCE.showLongMsg(org.britevel.android.R.string.message_tip_connect_drone_before_proceeding);
                    return;
                }
                if (delegate != null) delegate.onClickItem(vId);
                dismiss();
                break;
            case org.britevel.android.R.id.buttonClose:
                dismiss();
                break;
        }
    }
    @Override
    public void show() {
        super.show();
        // Checked on every show because the connection and user state can change between shows.
        if (dpApp.getDrone().isConnected() && CacheHelper.INSTANCE.getNeedUser()) {
            navigationActivation.setVisibility(View.VISIBLE);
        } else {
            navigationActivation.setVisibility(View.GONE);
        }
    }
}
