/*
 * Shows four fixed orientation choices in a list and highlights the one at mCurrentPosition, also
 * writing its label into an optional outside TextView. The current position can be set directly,
 * or found by matching a Parameter's value against each entry's value. Neither setter redraws
 * rows, so a new highlight only shows when rows are bound again through convert. getCurrentData
 * turns a position back into an entry and falls back to an unknown entry when the position is out
 * of range.
 */
package org.britevel.android.fragments.vehicle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltatix.services.android.lib.drone.property.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;

/**
 * 头部朝向
 */
public class VSHeadOrientationAdapter  extends BaseQuickAdapter<VSHeadOrientationAdapter.DataBean, BaseViewHolder> {

    private TextView mTextView;
    /**
     * Index into the adapter's data, not an orientation value; it starts on the first entry.
     */
    private int mCurrentPosition = 0;
    /**
     * <!--前0-->
     * <!--右2-->
     * <!--后4-->
     * <!--左6-->
     */
    public static class DataBean {
        /**
         * Orientation value compared with the Parameter value; displayName and displayIconId hold
         * string and drawable resource ids, not text or images.
         */
        private int value;
        private int displayName;
        private int displayIconId;

        public DataBean(int value, int displayName, int displayIconId) {
            this.value = value;
            this.displayName = displayName;
            this.displayIconId = displayIconId;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getDisplayName() {
            return displayName;
        }

        public void setDisplayName(int displayName) {
            this.displayName = displayName;
        }

        public int getDisplayIconId() {
            return displayIconId;
        }

        public void setDisplayIconId(int displayIconId) {
            this.displayIconId = displayIconId;
        }
    }


    //构造方法
    private VSHeadOrientationAdapter(List<DataBean> data, TextView tv) {
        // Private so that instances come only from newInstance, which supplies the fixed list.
        super(R.layout.fragment_drawerlayout_vehicle_set_frame_class_item, data);
        mTextView = tv;
    }

    public static VSHeadOrientationAdapter newInstance(TextView tv) {
        List<VSHeadOrientationAdapter.DataBean> data = new ArrayList<>();
        // Entry order sets the positions: values 0, 2, 4 and 6 sit at indices 0 to 3.
        data.add(new VSHeadOrientationAdapter.DataBean(0, R.string.setup_vehicle_set_head_orientation_front, R.drawable.ic_head_orientation_front));
        data.add(new VSHeadOrientationAdapter.DataBean(2, R.string.setup_vehicle_set_head_orientation_right, R.drawable.ic_head_orientation_right));
        data.add(new VSHeadOrientationAdapter.DataBean(4, R.string.setup_vehicle_set_head_orientation_behind, R.drawable.ic_head_orientation_behind));
        data.add(new VSHeadOrientationAdapter.DataBean(6, R.string.setup_vehicle_set_head_orientation_left, R.drawable.ic_head_orientation_left));
        return new VSHeadOrientationAdapter(data, tv);
    }

    @Override
    protected void convert(BaseViewHolder holder, VSHeadOrientationAdapter.DataBean item) {
        View frameClassItemView = holder.getView(R.id.vehicle_set_frame_class_item);
        TextView nameView = holder.getView(R.id.item_frame_class_tv);
        ImageView iconView = holder.getView(R.id.item_frame_class_iv);

        //替换数据
        nameView.setText(item.getDisplayName());

        // Both branches set colour, background, icon and scale, so a recycled row view never keeps
        // the styling of its previous item.
        if (holder.getPosition() == mCurrentPosition) {
            //颜色
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            frameClassItemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
            //图片
            iconView.setImageResource(item.getDisplayIconId());
            if (mTextView != null) {
                // The outside TextView follows whichever row is bound as selected, so it updates
                // only when that row is bound.
                mTextView.setText(item.getDisplayName());
            }
            //大小
            iconView.setScaleX(0.8f);
            iconView.setScaleY(0.8f);
        } else {
            //颜色
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            frameClassItemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_light_grey));
            //图片
            iconView.setImageResource(item.getDisplayIconId());
            iconView.setScaleY(1.0f);
            iconView.setScaleX(1.0f);
        }
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setCurrentPosition(Parameter param) {
        if (param == null)  return;

        // The value is truncated to int before matching, so 4.0 and 4.7 both pick index 2; a value
        // such as 3 matches no entry and leaves the position unchanged.
        int value = (int)param.getValue();
        List<DataBean> dataList = getData();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).value == value) {
                    mCurrentPosition = i;
                    return;
                }
            }
        }
    }

    public DataBean getCurrentData(int currentPosition) {
        List<DataBean> dataList = getData();
        // Rejects negative and too-large indices instead of throwing.
        if (dataList != null && dataList.size() > 0 && currentPosition < dataList.size() && currentPosition > -1) {
            return dataList.get(currentPosition);
        }
        // The fallback entry has value 0, like the front entry, but an unknown label.
        return new DataBean(0, R.string.label_type_unknown, R.drawable.ic_head_orientation_front);
    }
}
