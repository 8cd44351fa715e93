/*
 * Lists three firmware-update targets and, on a click, opens the matching update page in a child
 * container. On creation it caches the flight controller's reported firmware version in
 * CacheHelper and registers for EventBus events. On destruction it unregisters and clears that
 * cache, so the cached version lasts only as long as this fragment. The receiver-update row is
 * shown or hidden according to the selected device, both when the view is built and whenever a
 * ChangeConnectEvent arrives afterwards.
 */
package org.britevel.android.fragments.vehicle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.raltatix.services.android.lib.drone.property.Type;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;
import com.galbedex.tower.basekit.utils.common.LibKit;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import org.britevel.android.R;
import org.britevel.android.view.WDEditParaView;
import org.britevel.android.dialogs.BaseDialogFragment;
import org.britevel.android.dialogs.SupportYesNoDialog;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.fragments.update.UpdatePx4Fragment;
import org.britevel.android.fragments.update.UpdateReceiverFragment;
import org.britevel.android.fragments.update.UpdateRemoteControlFragment;
import org.britevel.android.model.ChangeConnectEvent;
import org.britevel.android.utils.prefs.BriteVelPrefs;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VSUpdateSoftFragment extends VSBaseFragment implements WDEditParaView.OnEPClick, BaseDialogFragment.DialogFragmentListener {



    /**
     * Rows in index order: 0 is the vehicle, 1 the radio and 2 the receiver; switchUpdateFragment
     * and onDialogYes pick the target by these positions.
     */
    private static final int[] List_Item_Id = {
        R.id.para_mode_update_vehicle_ep,
        R.id.para_mode_update_radio_ep,
        R.id.para_mode_update_receiver_ep,
    };

    /**
     * Dialog tags that onDialogYes matches to choose which row's name goes into the progress
     * toast.
     */
    private static final String UPDATE_VEHICLE_DIALOG_TAG = "update_vehicle";
    private static final String UPDATE_RADIO_DIALOG_TAG = "update_radio";
    private static final String UPDATE_RECEIVER_DIALOG_TAG = "update_receiver";

    private WDEditParaView mViewUpdateReceiver;

    /**
     * Set only after onViewCreated has looked up mViewUpdateReceiver, so the event handler never
     * reaches that field before it is assigned.
     */
    private boolean initView = false;

    private Fragment currentFragment;


    private WDEditParaView[] mWDEditParaViewList;

    @Override
    protected void onVSRefreshView(String action) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TYPE attribute is read immediately, so a Type must be available at creation; an
        // empty version string is logged but not cached.
        Type type = getDrone().getAttribute("com.raltatix.services.android.lib.attribute.TYPE");
        LogUtils.INSTANCE.test("飞控固件版本："+type.getFirmwareVersion());
        if(!TextUtils.isEmpty(type.getFirmwareVersion())){
            CacheHelper.INSTANCE.setFirmwareVersion(type.getFirmwareVersion());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawerlayout_vehicle_set_soft_update,
                container, false);

        mWDEditParaViewList = new WDEditParaView[List_Item_Id.length];

        for (int i = 0; i < mWDEditParaViewList.length; i++) {
            mWDEditParaViewList[i] = (WDEditParaView) rootView.findViewById(List_Item_Id[i]);
            mWDEditParaViewList[i].setEPClickListener(this);
        }


        return rootView;
    }

    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initView = true;
    }
    
    private void initView(View rootView){
        // The same view as the third entry of mWDEditParaViewList, looked up again by the receiver
        // id.
        mViewUpdateReceiver = (WDEditParaView)rootView.findViewById(R.id.para_mode_update_receiver_ep);
        setViewUpdateReceiver();
    
    }
    
    private void setViewUpdateReceiver(){
        // The receiver row is hidden only when the saved device choice is H16 and is shown for
        // every other choice.
        if(BriteVelPrefs.getInstance(getContext().getApplicationContext()).getSelectDevice() != SelectDeviceEnum.H16){
            mViewUpdateReceiver.setVisibility(View.VISIBLE);
        }else{
            mViewUpdateReceiver.setVisibility(View.GONE);
        }
    }

    /**
     * Guards against rapid clicks: the first click that matches a row sets it to true, and while
     * it stays true switchUpdateFragment returns without opening anything.
     */
    public boolean open = false;
    @Override
    public void onEPLeftClick(int clickType, WDEditParaView mWDEditParaView, String temp, float tempParameterValue, int progress) {
        //点击编辑按钮  升级固件
        switchUpdateFragment(mWDEditParaView);
    }

    private void switchUpdateFragment(WDEditParaView mWDEditParaView) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        //避免快速点击
        if(open){
            return;
        }
        // The chosen page replaces whatever is in fl_content and is tagged with its simple class
        // name.
        if(mWDEditParaView == mWDEditParaViewList[0]){
            open = true;
            currentFragment = new UpdatePx4Fragment();
            tr.replace(R.id.fl_content, currentFragment, currentFragment.getClass().getSimpleName());
        }else if(mWDEditParaView == mWDEditParaViewList[1]){
            open = true;
            currentFragment = new UpdateRemoteControlFragment();
            tr.replace(R.id.fl_content, currentFragment, currentFragment.getClass().getSimpleName());
        }else if(mWDEditParaView == mWDEditParaViewList[2]){
            open = true;
            currentFragment = new UpdateReceiverFragment();
            tr.replace(R.id.fl_content, currentFragment, currentFragment.getClass().getSimpleName());
        }
        
        // The back-stack entry lets Back pop the update page. executePendingTransactions applies
        // the commit now rather than on a later main-loop pass, so the page is attached when this
        // method returns.
        tr.addToBackStack(null);
        tr.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    private void getUpdateConfirmation(String msg, String title) {
        // Shows a transparent yes/no dialog with the given title and message, plus the
        // setup_vehicle_para_update_tip string.
        SupportYesNoDialog.newInstanceAndShowTransparent(getChildFragmentManager(), title ,
                msg,
                context.getString(R.string.setup_vehicle_para_update_tip),
                true, false , null);
    }

    @Override
    public void onDialogYes(String dialogTag, Object data, int requestCode) {
        // Confirming only shows a toast with the row's name followed by the in-progress message;
        // any other tag does nothing.
        if(UPDATE_VEHICLE_DIALOG_TAG.equals(dialogTag)){
            ToastShow.INSTANCE.showMsg(mWDEditParaViewList[0].getName() + LibKit.INSTANCE.getContext().getString(R.string.message_tip_doing));

        }else if(UPDATE_RADIO_DIALOG_TAG.equals(dialogTag)){
            ToastShow.INSTANCE.showMsg(mWDEditParaViewList[1].getName() + LibKit.INSTANCE.getContext().getString(R.string.message_tip_doing));

        }else if(UPDATE_RECEIVER_DIALOG_TAG.equals(dialogTag)){
            ToastShow.INSTANCE.showMsg(mWDEditParaViewList[2].getName() + LibKit.INSTANCE.getContext().getString(R.string.message_tip_doing));

        }
    }

    @Override
    public void onDialogNo(String dialogTag, boolean isCold) {

    }
    
    /**
     * ThreadMode.MAIN delivers this on the main thread, which is where view visibility may be
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeConnectEvent event) {
        // Events that arrive before the view is ready are ignored; later ones re-run the
        // device-based visibility check.
        if(initView){
            setViewUpdateReceiver();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CacheHelper.INSTANCE.setFirmwareVersion("");
    }
}
