/*
 * Lists selectable frame classes as rows with a name and icon and highlights one row as current.
 * newInstance builds a fixed list for either rover/boat or other firmware, chosen by a flag in the
 * cached app config. setCurrentPosition maps parameter values read from the vehicle to a row,
 * getCurrentData returns the row for a position, and getParametersList on that row builds the
 * parameters to write. The firmware flag is read anew in setCurrentPosition and getParametersList
 * rather than stored with the list. Binding the highlighted row also copies its name into an
 * optional TextView.
 */
package org.britevel.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltatix.services.android.lib.drone.property.Parameter;
import com.galbedex.tower.basekit.utils.LogUtils;
import com.galbedex.tower.basekit.utils.common.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;

public class VSFrameClassAdapter extends BaseQuickAdapter<VSFrameClassAdapter.DataBean, BaseViewHolder> {

    /**
     * Index of the highlighted row, starting at 0; neither setter calls notify, so the caller must
     * refresh the list to show a change.
     */
    private int mCurrentPosition = 0;
    /**
     * Optional label that receives the highlighted row's name each time that row is bound.
     */
    private TextView mTextView;

    /**
     * Private, so instances come only from newInstance with a prebuilt list.
     */
    private VSFrameClassAdapter(List<DataBean> list, TextView textView) {
        super(R.layout.fragment_drawerlayout_vehicle_set_frame_class_item, list);
        this.mTextView = textView;
    }

    public static VSFrameClassAdapter newInstance(Context context, TextView textView) {
        List<DataBean> list = new ArrayList<>();
        boolean isRoverOrBoatFirmware = CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware;

        // Four rows: each frame class value (1 and 2) appears twice, and the pairs differ only in
        // servo functions. setServo fills SERVO1 and SERVO3 and leaves MODE6, SERVO2 and SERVO4 at
        // -1, which getParametersList skips.
        if (isRoverOrBoatFirmware) {//车船固件
            list.add(new DataBean(1, 0, context.getString(R.string.setup_vehicle_set_frame_class_rover_normal), R.drawable.ic_frame_class_rover_normal).setServo(-1,26,-1,70,-1));
            list.add(new DataBean(1, 0, context.getString(R.string.setup_vehicle_set_frame_class_rover_special), R.drawable.ic_frame_class_rover_special).setServo(-1,73,-1,74,-1));
            list.add(new DataBean(2, 0, context.getString(R.string.setup_vehicle_set_frame_class_boat_normal), R.drawable.ic_frame_class_boat_normal).setServo(-1,26,-1,70,-1));
            list.add(new DataBean(2, 0, context.getString(R.string.setup_vehicle_set_frame_class_boat_special), R.drawable.ic_frame_class_boat_special).setServo(-1,73,-1,74,-1));
        } else {
            // Six rows without setServo, so their mode and servo fields stay 0 and are never sent.
            list.add(new DataBean(1, 1, "Quad", R.drawable.ic_frame_class_quad_x));
            list.add(new DataBean(2, 1, "Hexa", R.drawable.ic_frame_class_hexa_x));
            list.add(new DataBean(3, 1, "Octa", R.drawable.ic_frame_class_octa_x));
            list.add(new DataBean(4, 1, "OctaQuad", R.drawable.ic_frame_class_octa_quad_x));
            list.add(new DataBean(5, 10, "Y6", R.drawable.ic_frame_class_y6_y6b));
            list.add(new DataBean(7, 1, "Tri", R.drawable.ic_frame_class_tri_yplus));
        }
        return new VSFrameClassAdapter(list, textView);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataBean item) {
        View vehicleSetFrameClassItem = helper.getView(R.id.vehicle_set_frame_class_item);
        TextView itemFrameClassTv = helper.getView(R.id.item_frame_class_tv);
        ImageView itemFrameClassIv = helper.getView(R.id.item_frame_class_iv);
        itemFrameClassTv.setText(item.getDisplayName());
        // Both branches set every color, image and scale, because a recycled holder may keep the
        // other state.
        if (helper.getPosition() == mCurrentPosition) {
            itemFrameClassTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            vehicleSetFrameClassItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
            itemFrameClassIv.setImageResource(item.getDisplayIconId());
            // The label is updated as a side effect of binding, so it follows mCurrentPosition
            // only once the highlighted row is drawn.
            if (mTextView != null) {
                mTextView.setText(item.getDisplayName());
            }
            itemFrameClassIv.setScaleX(0.8f);
            itemFrameClassIv.setScaleY(0.8f);
        } else {
            itemFrameClassTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            vehicleSetFrameClassItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_light_grey));
            itemFrameClassIv.setImageResource(item.getDisplayIconId());
            itemFrameClassIv.setScaleX(1f);
            itemFrameClassIv.setScaleY(1f);
        }
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;
    }

    public void setCurrentPosition(Parameter frameClassParameter, Parameter servo1Parameter) {
        // Returns with the position unchanged when the frame class parameter is null, the list is
        // empty or no row matches.
        if (frameClassParameter == null) {
            return;
        }
        // Parameter values are cast to int, dropping any fraction; a null servo parameter counts
        // as 0.
        int frameClass = (int) (frameClassParameter == null ? 0: frameClassParameter.getValue() );
        int servo1Function = (int) (servo1Parameter == null ? 0: servo1Parameter.getValue() );

        List<DataBean> list = getData();
        if (list == null || list.size() <= 0) {
            return;
        }
        boolean isRoverOrBoatFirmware = CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware;
        // Rover/boat rows repeat frame classes, so both FRAME_CLASS and SERVO1_FUNCTION must
        // match: class 2 with servo 73 picks the special boat row at index 3. A servo value of 0
        // matches no row here.
        if (isRoverOrBoatFirmware) {//车船固件
            for (int i = 0; i < list.size(); i++) {
                DataBean dataBean = list.get(i);
                if(dataBean.frameClass == frameClass && dataBean.servo1Function == servo1Function){
                    mCurrentPosition = i;
                    return;
                }
            }
        } else {
            // Other firmware matches the frame class alone, and the first matching row wins.
            for (int i = 0; i < list.size(); i++) {
                DataBean dataBean = list.get(i);
                if(dataBean.frameClass == frameClass){
                    mCurrentPosition = i;
                    return;
                }
            }
        }
    }

    public DataBean getCurrentData(int position) {
        List<DataBean> list = getData();
        // Never returns null: an empty list or a position outside 0 to size-1 (such as -1) gives a
        // fresh "Undefined" row with frame class 0 and frame type 1.
        if (list == null || list.size() <= 0) {
            return new DataBean(0,1, "Undefined", R.drawable.ic_frame_class_hexa_x);
        }
        if (position >= list.size() || position <= -1) {
            return new DataBean(0,1, "Undefined", R.drawable.ic_frame_class_hexa_x);
        } else {
            return list.get(position);
        }
    }

    /**
     * One frame choice: its display name and icon, the FRAME_CLASS and FRAME_TYPE values, and for
     * rover/boat firmware an optional MODE6 and four servo functions.
     */
    public static class DataBean {
        private String displayName;
        private int displayIconId;
        //本地参数
        private int frameClass;
        private int frameType;
        //车船参数
        private int mode6;
        private int servo1Function;
        private int servo2Function;
        private int servo3Function;
        private int servo4Function;

        public DataBean(int frameClass, int frameType, String displayName, int displayIconId) {
            super();
            this.frameClass = frameClass;
            this.frameType = frameType;
            this.displayName = displayName;
            this.displayIconId = displayIconId;
        }

        /**
         * Returns this so the call can be chained onto the constructor in newInstance.
         */
        public DataBean setServo(int mode6, int servo1Function, int servo2Function, int servo3Function, int servo4Function){
            this.mode6 = mode6;
            this.servo1Function = servo1Function;
            this.servo2Function = servo2Function;
            this.servo3Function = servo3Function;
            this.servo4Function = servo4Function;
            return this;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getDisplayIconId() {
            return displayIconId;
        }

        /**
         * FRAME_CLASS and FRAME_TYPE are always included; under rover/boat firmware the mode and
         * servo values are added only when above 0. The rover normal row thus gives FRAME_CLASS 1,
         * FRAME_TYPE 0, SERVO1_FUNCTION 26 and SERVO3_FUNCTION 70.
         */
        public List<Parameter> getParametersList() {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("FRAME_CLASS", frameClass, 2));
            parameters.add(new Parameter("FRAME_TYPE", frameType, 2));
            if (CacheHelper.INSTANCE.getAppConfig().isRoverOrBoatFirmware) {//车船固件
                if(mode6 > 0){
                    parameters.add(new Parameter("MODE6", mode6, 4));
                }
                if(servo1Function > 0){
                    parameters.add(new Parameter("SERVO1_FUNCTION", servo1Function, 4));
                }
                if(servo2Function > 0){
                    parameters.add(new Parameter("SERVO2_FUNCTION", servo2Function, 4));
                }
                if(servo3Function > 0){
                    parameters.add(new Parameter("SERVO3_FUNCTION", servo3Function, 4));
                }
                if(servo4Function > 0){
                    parameters.add(new Parameter("SERVO4_FUNCTION", servo4Function, 4));
                }
            }
            LogUtils.INSTANCE.test("机架类型:" + parameters);
            return parameters;
        }
    }
}
