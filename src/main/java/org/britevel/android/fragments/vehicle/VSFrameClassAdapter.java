/*
 * Shows a fixed grid of six frame-class choices, each a DataBean holding a numeric value, a
 * display name and an icon. The row at mCurrentPosition is painted as selected, and its name is
 * copied into the header TextView given to newInstance. The caller moves the selection, either by
 * position or from a Parameter whose value is matched against the entry values. The caller must
 * then trigger a rebind such as notifyDataSetChanged, because only convert repaints.
 * getCurrentData maps a clicked position back to its entry.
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

public class VSFrameClassAdapter extends BaseQuickAdapter<VSFrameClassAdapter.DataBean, BaseViewHolder> {

    /**
     * Header view supplied by the caller. It may be null, in which case convert skips mirroring
     * the selected name.
     */
    private TextView mTextView;

    private VSFrameClassAdapter(List<DataBean> data, TextView textView) {
        super(R.layout.fragment_drawerlayout_vehicle_set_frame_class_item, data);
        mTextView = textView;
    }

    /**
     * The values are 1 to 5 and then 7, so position and value differ from the sixth entry on:
     * position 5 carries value 7.
     */
    public static VSFrameClassAdapter newInstance(TextView textView) {
        List<DataBean> dataBeanList = new ArrayList<>();
        dataBeanList.add(new DataBean(1, "Quad", R.drawable.ic_frame_class_quad_x));
        dataBeanList.add(new DataBean(2, "Hexa", R.drawable.ic_frame_class_hexa_x));
        dataBeanList.add(new DataBean(3, "Octa", R.drawable.ic_frame_class_octa_x));
        dataBeanList.add(new DataBean(4, "OctaQuad", R.drawable.ic_frame_class_octa_quad_x));
        dataBeanList.add(new DataBean(5, "Y6", R.drawable.ic_frame_class_y6_y6b));
        dataBeanList.add(new DataBean(7, "Tri", R.drawable.ic_frame_class_tri_yplus));
        return new VSFrameClassAdapter(dataBeanList, textView);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataBean item) {
        View mConstraintLayout = helper.getView(R.id.vehicle_set_frame_class_item);
        TextView mTextView = helper.getView(R.id.item_frame_class_tv);
        ImageView mImageView = helper.getView(R.id.item_frame_class_iv);
        mTextView.setText(item.getDisplayName());

        // The header text is set during binding, so it follows the selection only once the
        // selected row is bound.
        if (helper.getPosition() == mCurrentPosition) {
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mConstraintLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
            mImageView.setImageResource(item.getDisplayIconId());
            // Show the selected frame class in the header text view
            if (this.mTextView != null) {
                this.mTextView.setText(item.getDisplayName());
            }
            // The selected icon is drawn at 80%. The else branch restores 1.0 and the unselected
            // colors because RecyclerView reuses item views, and a reused view would otherwise
            // keep the selected look.
            mImageView.setScaleX(0.8f);
            mImageView.setScaleY(0.8f);
        } else {
            mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mConstraintLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_light_grey));
            mImageView.setImageResource(item.getDisplayIconId());
            mImageView.setScaleX(1.0f);
            mImageView.setScaleY(1.0f);
        }
    }

    /**
     * Defaults to 0, so the first entry (Quad) shows as selected until a parameter is applied.
     */
    private int mCurrentPosition = 0;

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * A null parameter leaves the position unchanged. Otherwise the double value is truncated to
     * int and searched linearly, and the first entry with that value wins. For example, 7.0 gives
     * position 5. A value with no entry also leaves the position unchanged.
     */
    public void setCurrentPosition(Parameter parameter) {
        if (parameter == null) {
            return;
        }
        int frameClass = (int) parameter.getValue();
        List<DataBean> dataBeanList = getData();
        if (dataBeanList != null && dataBeanList.size() > 0) {
            for (int i = 0; i < dataBeanList.size(); i++) {
                if (dataBeanList.get(i).getValue() == frameClass) {
                    mCurrentPosition = i;
                    return;
                }
            }
        }
    }

    /**
     * Out-of-range positions, including -1, return a new placeholder with value 0 and name
     * "Undefined" on each call instead of throwing.
     */
    public DataBean getCurrentData(int position) {
        List<DataBean> dataBeanList = getData();
        if (dataBeanList != null && dataBeanList.size() > 0
                && position < dataBeanList.size() && position > -1) {
            return dataBeanList.get(position);
        }
        return new DataBean(0, "Undefined", R.drawable.ic_frame_class_hexa_x);
    }

    /**
     * One grid choice: value is the number written to the drone parameter, and displayIconId is a
     * drawable resource id.
     */
    public static class DataBean {
        private int value;
        private String displayName;
        private int displayIconId;

        public DataBean(int value, String displayName, int displayIconId) {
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

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getDisplayIconId() {
            return displayIconId;
        }

        public void setDisplayIconId(int displayIconId) {
            this.displayIconId = displayIconId;
        }
    }
}
