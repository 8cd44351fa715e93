/*
 * Shows a swipeable pager of seven device selection pages. Each page is a DevicesFragment set up
 * through its arguments with a device type, an open-source flag, a camera type and the jumpNewPage
 * flag from the launching intent. A ViewPager2 adapter serves the fragments from one shared list.
 * A page change callback shows the left and right arrow images only when there is a page in that
 * direction.
 */
package org.britevel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.enums.SelectDeviceEnum;
import org.britevel.android.enums.SupportCameraEnum;
import org.britevel.android.fragments.devices.DevicesFragment;

public class SelectDevicesActivity extends FragmentActivity {
    private ViewPager2 viewpager;
    private ImageView ivLeft, ivRight;

    /**
     * Read from the intent in onCreate before the fragments are built, because each fragment's
     * arguments copy this value; it defaults to true when the extra is absent.
     */
    private boolean jumpNewPage;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices);
        parseIntent();
        initView();

    }

    public static void start(Context context, boolean jumpNewPage) {
        Intent intent = new Intent(context, SelectDevicesActivity.class);
        // The extra key must match the one parseIntent reads.
        intent.putExtra("jumpNewPage", jumpNewPage);
        context.startActivity(intent);
    }

    private void parseIntent() {
        jumpNewPage = getIntent().getBooleanExtra("jumpNewPage", true);
    }

    private void initView() {
        viewpager = findViewById(R.id.viewpager);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        DevicesFragment h12Fragment = new DevicesFragment();
        DevicesFragment h12OpenFragment = new DevicesFragment();
        DevicesFragment t12Fragment = new DevicesFragment();
        DevicesFragment t12OpenFragment = new DevicesFragment();
        DevicesFragment h16TopxgunFragment = new DevicesFragment();
        DevicesFragment h16ZingtoFragment = new DevicesFragment();
        DevicesFragment h16OpenFragment = new DevicesFragment();
        // Pages appear in the order they are added here. The three SelectDeviceEnum.H16 pages
        // differ only by camera type and open-source flag.
        mFragments.add(h12Fragment);
        mFragments.add(h12OpenFragment);
        mFragments.add(t12Fragment);
        mFragments.add(t12OpenFragment);
        mFragments.add(h16TopxgunFragment);
        mFragments.add(h16ZingtoFragment);
        mFragments.add(h16OpenFragment);

        setDevicesFragment(h12Fragment, SelectDeviceEnum.H12, false, SupportCameraEnum.NONE);
        setDevicesFragment(h12OpenFragment, SelectDeviceEnum.H12, true, SupportCameraEnum.NONE);
        setDevicesFragment(t12Fragment, SelectDeviceEnum.T12_T10, false, SupportCameraEnum.NONE);
        setDevicesFragment(t12OpenFragment, SelectDeviceEnum.T12_T10, true, SupportCameraEnum.NONE);
        setDevicesFragment(h16TopxgunFragment, SelectDeviceEnum.H16, false, SupportCameraEnum.TOPXGUN);
        setDevicesFragment(h16ZingtoFragment, SelectDeviceEnum.H16, false, SupportCameraEnum.ZINGTO);
        setDevicesFragment(h16OpenFragment, SelectDeviceEnum.H16, true, SupportCameraEnum.NONE);

        // With the limit equal to the page count of 7, every page stays within the offscreen range
        // on both sides, so pages are kept rather than rebuilt while swiping.
        viewpager.setOffscreenPageLimit(mFragments.size());
        ViewPagerFragmentStateAdapter adapter = new ViewPagerFragmentStateAdapter(this, mFragments);
        viewpager.setAdapter(adapter);
        viewpager.registerOnPageChangeCallback(mOnPageChangeCallback);
        // The pager opens on page 0, so only the right arrow starts visible.
        ivLeft.setVisibility(View.INVISIBLE);
        ivRight.setVisibility(View.VISIBLE);
    }

    /**
     * @param openSource      是否是开源设备
     */
    public void setDevicesFragment(DevicesFragment devicesFragment, SelectDeviceEnum selectDevice, boolean openSource, SupportCameraEnum list) {
        // Only writes the arguments, so it must run before the adapter hands the fragment to the
        // pager. SupportCameraEnum.NONE marks pages without a specific camera type.
        Bundle bundle = new Bundle();
        bundle.putBoolean("jumpNewPage", jumpNewPage);
        bundle.putSerializable("SelectDevice", selectDevice);
        bundle.putSerializable("SupportCameraEnum", list);
        bundle.putBoolean("openSource", openSource);
        devicesFragment.setArguments(bundle);
    }

    /**
     * 监听手动滑动及函数调用滑动结果
     */
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        /**
         * 当前页面滑动时的回调
         * @param position 当前页面，及你点击滑动的页面
         * @param positionOffset 当前页面偏移的百分比
         * @param positionOffsetPixels 当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        /**
         * 页面切换时的回调
         * @param state 手指有按住页面拖拽还是本来就停在那，有三个值，SCROLL_STATE_DRAGGING（1）、SCROLL_STATE_IDLE（0）、SCROLL_STATE_SETTLING（2）
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Uses the pager's current item rather than the state argument, so the arrows follow
            // the settled page. For example, with 7 pages, item 6 hides the right arrow, item 0
            // hides the left one and item 3 shows both.
            int currentItem = viewpager.getCurrentItem();
            if (currentItem == 0) {
                ivLeft.setVisibility(View.INVISIBLE);
                ivRight.setVisibility(View.VISIBLE);
            } else if (currentItem == mFragments.size() - 1) {
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.INVISIBLE);
            } else {
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除滑动监听
        viewpager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
    }

    /**
     * Inner adapter that hands out the fragment instances already built in onCreate by position.
     * getItemCount equals the list size, so positions 0 through 6 are valid.
     */
    class ViewPagerFragmentStateAdapter extends FragmentStateAdapter {
        private List<Fragment> mFragments;

        public ViewPagerFragmentStateAdapter(FragmentActivity fragmentActivity, List<Fragment> fragmentList) {
            super(fragmentActivity);
            mFragments = fragmentList;
        }

        @Override
        public Fragment createFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }

}
