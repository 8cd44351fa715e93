/*
 * Supplies the orientation options shown as selectable rows and keeps one row highlighted as the
 * current choice. One factory builds six or four entries, depending on the cached rover-or-boat
 * firmware flag. The other factory builds four antenna entries with values 0, 90, 180 and 270.
 * setCurrentPosition maps a drone Parameter's value to a row index. convert colours each row by
 * comparing its position with that index and copies the highlighted name into an optional external
 * TextView. getCurrentData reads an entry back by index, with a fallback.
 */
package org.britevel.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.galbedex.tower.basekit.utils.common.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.model.HeadOrientationInfo;

public class VSHeadOrientationAdapter extends BaseQuickAdapter<HeadOrientationInfo, BaseViewHolder> {
    /**
     * Picks both the row layout in the constructor and the colour scheme in convert; the antenna
     * factory always passes false.
     */
    private boolean isBig = false;
    /**
     * Index of the highlighted row; it starts at 0, so the first entry is highlighted until
     * setCurrentPosition finds a match.
     */
    private int mCurrentPosition = 0;
    /**
     * Optional label outside the list that mirrors the highlighted entry's name; may be null.
     */
    private TextView mTextView;

    /**
     * Private, so instances come only from the two factories, which fix both the entry list and
     * the layout.
     */
    private VSHeadOrientationAdapter(boolean isBig, List<HeadOrientationInfo> lists, TextView mTextView) {
        super(isBig ? R.layout.fragment_drawerlayout_vehicle_set_frame_class_item_big : R.layout.fragment_drawerlayout_vehicle_set_frame_class_item, lists);
        this.isBig = isBig;
        this.mTextView = mTextView;
    }

    public static VSHeadOrientationAdapter newInstance(TextView mTextView, boolean isBig) {
        List<HeadOrientationInfo> data = new ArrayList<>();
        //是否为车或船固件
        if (CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware) {
            // Each entry pairs the value compared with the Parameter in setCurrentPosition with a
            // label and an icon; the order here is the on-screen row order and so the index
            // setCurrentPosition returns.
            data.add(new HeadOrientationInfo(0, R.string.setup_vehicle_set_head_orientation_none, R.mipmap.ic_head_orientation_rover_none));
            data.add(new HeadOrientationInfo(36, R.string.setup_vehicle_set_head_orientation_36, R.mipmap.ic_head_orientation_rover_36));
            data.add(new HeadOrientationInfo(16, R.string.setup_vehicle_set_head_orientation_16, R.mipmap.ic_head_orientation_rover_16));
            data.add(new HeadOrientationInfo(18, R.string.setup_vehicle_set_head_orientation_18, R.mipmap.ic_head_orientation_rover_18));
            data.add(new HeadOrientationInfo(20, R.string.setup_vehicle_set_head_orientation_20, R.mipmap.ic_head_orientation_rover_20));
            data.add(new HeadOrientationInfo(24, R.string.setup_vehicle_set_head_orientation_24, R.mipmap.ic_head_orientation_rover_24));
        } else {
            data.add(new HeadOrientationInfo(0, R.string.setup_vehicle_set_head_orientation_front, R.drawable.ic_head_orientation_front));
            data.add(new HeadOrientationInfo(2, R.string.setup_vehicle_set_head_orientation_right, R.drawable.ic_head_orientation_right));
            data.add(new HeadOrientationInfo(4, R.string.setup_vehicle_set_head_orientation_behind, R.drawable.ic_head_orientation_behind));
            data.add(new HeadOrientationInfo(6, R.string.setup_vehicle_set_head_orientation_left, R.drawable.ic_head_orientation_left));
        }
        return new VSHeadOrientationAdapter(isBig, data, mTextView);
    }

    public static VSHeadOrientationAdapter newInstanceRTK(TextView mTextView) {
        List<HeadOrientationInfo> data = new ArrayList<>();
        data.add(new HeadOrientationInfo(0, R.string.setup_vehicle_antenna_set_dual_rtk_install_01, R.drawable.ic_rtk_orientation_01));
        data.add(new HeadOrientationInfo(90, R.string.setup_vehicle_antenna_set_dual_rtk_install_02, R.drawable.ic_rtk_orientation_02));
        data.add(new HeadOrientationInfo(180, R.string.setup_vehicle_antenna_set_dual_rtk_install_03, R.drawable.ic_rtk_orientation_03));
        data.add(new HeadOrientationInfo(270, R.string.setup_vehicle_antenna_set_dual_rtk_install_04, R.drawable.ic_rtk_orientation_04));
        return new VSHeadOrientationAdapter(false, data, mTextView);
    }

    @Override
    protected void convert(BaseViewHolder helper, HeadOrientationInfo item) {
        View vehicleSetFrameClassItem = helper.getView(R.id.vehicle_set_frame_class_item);
        TextView classTv = helper.getView(R.id.item_frame_class_tv);
        ImageView classIv = helper.getView(R.id.item_frame_class_iv);
        classTv.setText(item.getDisplayName());

        if (isBig) {
            // Rows are matched by layout position, so the highlight follows list order, not the
            // entry's value.
            if (helper.getLayoutPosition() == mCurrentPosition) {
                classTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_238EFA));
                classIv.setImageResource(item.getDisplayIconId());
                // The external label is written only while the highlighted row is being bound, so
                // it changes only when that row is rebound.
                if (mTextView != null) {
                    mTextView.setText(item.getDisplayName());
                }
            } else {
                classTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                classIv.setImageResource(item.getDisplayIconId());
            }
        } else {
            // The small layout marks the choice with a background colour as well as white text,
            // and it resets the background on other rows because row views are reused.
            if (helper.getLayoutPosition() == mCurrentPosition) {
                classTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                vehicleSetFrameClassItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
                classIv.setImageResource(item.getDisplayIconId());
                if (mTextView != null) {
                    mTextView.setText(item.getDisplayName());
                }
            } else {
                classTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                vehicleSetFrameClassItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_light_grey));
                classIv.setImageResource(item.getDisplayIconId());
            }
        }
    }


    /**
     * Casts the value to int, which truncates toward zero (2.9 becomes 2), then finds the first
     * entry with that value, stores its index as the highlighted row and returns it; e.g. value 18
     * on the rover list gives 3. With a null parameter or no match it returns 0 but leaves the
     * stored index unchanged. It rebinds no rows, so the caller must refresh the adapter for the
     * highlight to move.
     */
    public int setCurrentPosition(Parameter parameter) {
        if (null == parameter) return 0;
        int withValue = (int) parameter.getValue();
        List<HeadOrientationInfo> data = getData();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                HeadOrientationInfo headOrientationInfo = data.get(i);
                if (headOrientationInfo.getValue() == withValue) {
                    mCurrentPosition = i;
                    return i;
                }
            }
        }
        return 0;
    }

    public HeadOrientationInfo getCurrentData(int position) {
        List<HeadOrientationInfo> data = getData();
        // Accepts only 0 through size - 1; e.g. position 4 on a four-entry list falls through to
        // the fallback.
        if (data != null && data.size() > 0 && position < data.size() && position > -1) {
            return data.get(position);
        }
        // A new fallback entry with value 0 and the unknown label, so callers never receive null.
        return new HeadOrientationInfo(0, R.string.label_type_unknown, R.drawable.ic_head_orientation_front);
    }

}
