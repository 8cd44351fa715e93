/*
 * Shared base for the vehicle-setup fragments. When the API connects, it either asks the vehicle
 * for its parameter set or draws from the cached one. While connected it listens for connection
 * and parameter broadcasts and routes both into the onVSRefreshView hook, which subclasses
 * override to redraw. One progress dialog follows a parameter download from the refresh-started
 * broadcast, through per-parameter progress, to refresh-ended or disconnect. Subclasses steer
 * behaviour with small overridable flags and reuse helpers that write changed parameters only
 * while the vehicle is connected. onApiConnected registers the receiver and onApiDisconnected
 * unregisters it, so the two calls must come in pairs.
 */
package org.britevel.android.fragments.vehicle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.raltatix.android.client.apis.VehicleApi;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.raltatix.services.android.lib.drone.property.Parameters;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.dialogs.ShowValueProgressDialog;
import org.britevel.android.fragments.helpers.ApiListenerFragment;

public abstract class VSBaseFragment extends ApiListenerFragment
{

    /**
     * One dialog per fragment, reused for every download; its title is set again before each start
     * and update because a previous use may have changed it.
     */
    private final ShowValueProgressDialog progressDialog = new ShowValueProgressDialog();

    /**
     * Static, so every instance shares one filter; the static block fills it once with the six
     * actions that broadcastReceiver handles.
     */
    protected static final IntentFilter intentFilter = new IntentFilter();

    /**
     * Set in onAttach and kept for subclasses, which read string resources through it.
     */
    protected Context context;

    static
    {
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED");
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.PARAMETERS_REFRESH_STARTED");
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.PARAMETERS_RECEIVED");
        intentFilter.addAction("com.raltatix.services.android.lib.attribute.event.TYPE_UPDATED");
    }

    public void setDialogTitle(String title)
    {
        progressDialog.setTitle(title);
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The base returns false and 0, so a subclass gets an options menu only by overriding
        // either hook.
        if (hasMenu() || getMenuStyle() != 0)
            setHasOptionsMenu(true);
    }

    @Override
    public void onApiConnected()
    {
        // With detection on and an empty cache, a download is requested with showTip false, so a
        // disconnected vehicle gives no toast; the first draw then comes from the refresh-ended
        // broadcast. Otherwise the view draws at once from whatever is cached, passing an empty
        // event.
        if (enableParaDetection())
        {
            final Parameters parameters = this.getDrone().getAttribute("com.raltatix.services.android.lib.attribute.PARAMETERS");
            List<Parameter> mParameterInfoList = parameters.getParameters();
            if (mParameterInfoList == null || mParameterInfoList.isEmpty())
            {
                // The view is refreshed once the parameter refresh events arrive
                refreshParameters(false);
            } else
            {
                onVSRefreshView("");
            }
        } else
        {
            onVSRefreshView("");
        }
        // Registered only after the first draw, so broadcasts never reach a fragment that has not
        // drawn yet.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected()
    {
        // Must match the registration in onApiConnected.
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Log-download screens get the log menu; every other screen gets the parameter menu.
        if (isLogDownload())
            inflater.inflate(R.menu.menu_vehicle_set_log,
                    menu);
        else
            inflater.inflate(R.menu.menu_vehicle_set,
                    menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Each handled item passes showTip true, so a disconnected vehicle gives the user a toast.
        // Handled items return true, and unknown ids fall through to the superclass.
        switch (id)
        {
            case R.id.menu_refresh_log_entries:
                refreshLogEntries(true);
                break;
            case R.id.menu_delete_log_entries:
                deleteLogEntries(true);
                break;
            case R.id.menu_download_parameters:
                refreshParameters(true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The base and its receiver call only this one-argument form, so subclasses override it to see
     * both the first draw and each broadcast; the base itself just forwards with no intent.
     */
    protected void onVSRefreshView(String event) {
        onVSRefreshView(event, null);
    }

    /** The same hook with the triggering broadcast (null for the first draw). */
    protected void onVSRefreshView(String event, Intent intent) {
    }

    /** 0: no options menu; otherwise the parameter menu. */
    protected int getMenuStyle() {
        return 0;
    }

    /**
     * When true, the receiver handles all six actions, including download progress; when false,
     * only connect and disconnect cause a redraw.
     */
    protected boolean enableParaDetection() {
        return true;
    }

    protected boolean isLogDownload() {
        return false;
    }

    protected boolean hasMenu() {
        return false;
    }

    /**
     * Empty hook for log-download screens, reached from the delete menu item.
     */
    protected void deleteLogEntries(boolean showTip)
    {

    }

    /**
     * Empty hook for log-download screens, reached from the refresh menu item.
     */
    protected void refreshLogEntries(boolean showTip)
    {

    }

    protected void refreshParameters(boolean showTip)
    {
        // Only sends the request; progress and the finished set arrive later as broadcasts, not
        // through this method.
        if (getDrone().isConnected())
        {
            VehicleApi.getApi(getDrone()).refreshParameters();
        } else if (showTip)
        {
            showToast(R.string.message_tip_connect_drone_before_proceeding);
        }
    }

    protected boolean writeModifiedParametersToDrone(List<Parameter> modifiedParameters)
    {
        // Returns false without writing when disconnected; isDisconnectedDrone has already shown
        // the toast.
        if (isDisconnectedDrone()) return false;
        VehicleApi.getApi(getDrone()).writeParameters(new Parameters(modifiedParameters));
        // The success toast follows the write call directly, without waiting for any broadcast.
        showToast(R.string.msg_parameters_written_to_drone);
        return true;
    }

    /**
     * Inverted sense: returns true when the vehicle is not connected and shows the toast as a side
     * effect, so callers can just return.
     */
    protected boolean isDisconnectedDrone() {
        if (!getDrone().isConnected()) {
            showToast(R.string.message_tip_connect_drone_before_proceeding);
            return true;
        }
        return false;
    }

    protected void showRefreshParams() {
        showToast(R.string.setup_vehicle_tip_refresh_params);
    }

    /**
     * Created once per fragment and used for both register and unregister, so the two calls refer
     * to the same object.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            boolean enableParaDetection = enableParaDetection();
            if (enableParaDetection)
            {
                switch (action)
                {
                    case "com.raltatix.services.android.lib.attribute.event.PARAMETERS_REFRESH_STARTED":
                        // The title is set on every start because the dialog is shared.
                        setDialogTitle(getString(R.string.refreshing_parameters));
                        startProgress();
                        break;
                    case "com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED":
                        stopProgress();
                        break;
                    case "com.raltatix.services.android.lib.attribute.event.TYPE_UPDATED":
                    case "com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED":
                        onVSRefreshView(action);
                        break;
                    case "com.raltatix.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                        stopProgress();
                        onVSRefreshView(action);
                        break;
                    case "com.raltatix.services.android.lib.attribute.event.PARAMETERS_RECEIVED":
                        // A value of -1 marks a missing extra, and progress is updated only when
                        // both extras are present, for example index 40 of count 200.
                        int received = intent.getIntExtra("com.raltatix.services.android.lib.attribute.event.extra.PARAMETER_INDEX", -1);
                        int expected = intent.getIntExtra("com.raltatix.services.android.lib.attribute.event.extra.PARAMETERS_COUNT", -1);
                        if (received != -1 && expected != -1) {
                            setDialogTitle(getString(R.string.refreshing_parameters));
                            updateProgress(received, expected);
                        }
                        break;
                }
            } else
            {
                switch (action)
                {
                    case "com.raltatix.services.android.lib.attribute.event.STATE_CONNECTED":
                        onVSRefreshView(action);
                        break;
                    case "com.raltatix.services.android.lib.attribute.event.STATE_DISCONNECTED":
                        onVSRefreshView(action);
                        // Redraws first, then closes any dialog left open.
                        stopProgress();
                        break;
                }
            }
        }
    };

    protected void showToast(int resId)
    {
        ToastShow.INSTANCE.showLongMsg(resId);
    }

    protected void startProgress()
    {
        // getActivity is null once the fragment has left its host, and the dialog is skipped then.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        progressDialog.startProgress(activity);
    }

    protected void updateProgress(int received, int expected)
    {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        progressDialog.updateProgress(activity, received, expected);
    }

    protected void stopProgress()
    {
        progressDialog.stopProgress();
    }

    protected void stopProgress(boolean success)
    {
        // The success flag is ignored; both outcomes just close the dialog.
        stopProgress();
    }
}
