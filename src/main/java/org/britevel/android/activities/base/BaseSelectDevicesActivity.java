/*
 * Shows a ViewPager2 of device-selection fragments, one page per device/connection/camera
 * combination. onCreate sets the layout, reads the jump flag from the intent, then lets the
 * subclass fill mFragmentData through initBaseDevicesFragment before the adapter is built over
 * that same list. Each page's fragment gets a bundle with the jump flag and its SelectConnectCfg.
 * The pager then opens on the page that matches the shared SelectConnectCfg instance.
 */
package org.britevel.android.activities.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.enums.SelectCameraEnum;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.fragments.devices.BaseDevicesFragment;
import org.britevel.android.helpers.ViewpagerHelper;
import org.britevel.android.model.SelectConnectCfg;

public abstract class BaseSelectDevicesActivity extends FragmentActivity {
    private final ViewpagerHelper viewpagerHelper = new ViewpagerHelper();
    public static final String JUMP_NEW_PAGE = "jumpNewPage";
    private boolean jumpNewPage;
    public static final String SELECT_CONNECT_CFG = "SelectConnectCfg";
    /**
     * Page order is insertion order. The adapter keeps this same list, so entries belong here
     * before initView creates it.
     */
    protected List<FragmentData> mFragmentData = new ArrayList<>();

    protected abstract void initDevicesFragment();

    /**
     * Called once per page; each returned fragment is stored as its own page and given its own
     * arguments bundle.
     */
    protected abstract BaseDevicesFragment getDevicesFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // Must run before initView, since setDevicesFragment copies jumpNewPage into each
        // fragment's arguments.
        parseIntent();
        initView();
    }

    private void parseIntent() {
        // Without the extra, the flag defaults to true.
        jumpNewPage = getIntent().getBooleanExtra(JUMP_NEW_PAGE, true);
    }

    private void initView() {
        initDevicesFragment();
        ViewPagerFragmentStateAdapter fragmentStateAdapter = new ViewPagerFragmentStateAdapter(this,mFragmentData);
        viewpagerHelper.initView(this).initData(fragmentStateAdapter,mFragmentData.size());
        initCurrentItem();
    }

    /**
     * Only the first match is selected, and network is ignored, so with H12 serial and H12 TCP
     * pages the serial one at index 0 wins; with no match the helper's default item stays.
     */
    protected void initCurrentItem(){
        SelectConnectCfg selectConnectCfg = SelectConnectCfg.getInstance();
        for (int i = 0 ;i<mFragmentData.size() ; i++){
            if (selectConnectCfg.equalsIgnoreNetwork( mFragmentData.get(i).connectCfg)){
                viewpagerHelper.setCurrentItem(i);
                break;
            }
        }
    }

    private void setDevicesFragment(BaseDevicesFragment devicesFragment, SelectDeviceEnum selectDeviceEnum, boolean isNetwork, SelectCameraEnum selectCameraEnum){
        SelectConnectCfg selectConnectCfg = new SelectConnectCfg(selectDeviceEnum, isNetwork, selectCameraEnum);
        mFragmentData.add(new FragmentData(devicesFragment,selectConnectCfg));
        Bundle bundle = new Bundle();
        bundle.putBoolean(JUMP_NEW_PAGE,jumpNewPage);
        bundle.putSerializable(SELECT_CONNECT_CFG, selectConnectCfg);
        devicesFragment.setArguments(bundle);
    }

    protected int getContentViewId(){
        return R.layout.activity_select_devices;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewpagerHelper.onDestroy();
    }

    class ViewPagerFragmentStateAdapter extends FragmentStateAdapter{
        private List<FragmentData> mFragmentData ;
        public ViewPagerFragmentStateAdapter(@NonNull FragmentActivity fragmentActivity,List<FragmentData> fragmentData) {
            super(fragmentActivity);
            this.mFragmentData = fragmentData;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the prebuilt fragment stored for this position rather than creating a new
            // one.
            return mFragmentData.get(position).fragment;
        }

        @Override
        public int getItemCount() {
            return mFragmentData.size();
        }
    }

    class FragmentData{
        public BaseDevicesFragment fragment;
        public SelectConnectCfg connectCfg;

        public FragmentData(BaseDevicesFragment fragment, SelectConnectCfg connectCfg) {
            this.fragment = fragment;
            this.connectCfg = connectCfg;
        }
    }

    /**
     * With all three flags true this adds eight pages in order: H12, H12 TCP, T12_T10, T12_T10
     * TCP, H16 custom, H16 Zingto, H16 MIPI TCP, H20. With all false only the H20 page exists. The
     * TCP flag takes effect only inside the H12 and H16 branches.
     */
    protected void initBaseDevicesFragment(boolean isSupportH12 ,boolean isSupportH16,boolean isSupportTcpConnect){
        //h12 serial
        if (isSupportH12){
            setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H12, false,SelectCameraEnum.ONLY_PFV);
            if (isSupportTcpConnect)
                setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H12, true,SelectCameraEnum.ONLY_PFV);

            //T12 serial
            setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.T12_T10, false,SelectCameraEnum.ONLY_PFV);
            if (isSupportTcpConnect)
                setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.T12_T10, true,SelectCameraEnum.ONLY_PFV);
        }
        if (isSupportH16){
            //h16 serial pfv
            setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H16, false,SelectCameraEnum.NORMAL_CUSTOM);
            //h16 zingto pfv
            setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H16, false,SelectCameraEnum.ONLY_ZINGTO);
            if (isSupportTcpConnect){
                //h16 mipi
                setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H16, true,SelectCameraEnum.NORMAL_MIPI);
            }
        }

        //H20
        setDevicesFragment(getDevicesFragment(), SelectDeviceEnum.H20, false,SelectCameraEnum.NORMAL_MIPI);
    }
}
