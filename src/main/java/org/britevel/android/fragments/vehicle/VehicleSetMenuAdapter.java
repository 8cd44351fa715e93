/*
 * Binds the settings menu strings to rows. The row at the stored current position gets a coloured
 * background and scrolling marquee text, while the other rows stay transparent and are cut off
 * with an ellipsis.
 */
package org.britevel.android.fragments.vehicle;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.britevel.android.R;

public class VehicleSetMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int mCurrentPosition = 0;

    
    public VehicleSetMenuAdapter(List<String> data){
        super(R.layout.fragment_drawerlayout_vehicle_set_menu, data);
        
    }

    @Override
    protected void convert(BaseViewHolder holder, String s) {
        holder.setText(R.id.vehicle_set_menu_tv, s);
        // The position is compared at bind time, so after setCurrentPosition the caller has to
        // call notifyDataSetChanged, as VehicleSetFragment does.
        selectItem((TextView) holder.getView(R.id.vehicle_set_menu_tv), holder.getPosition() == mCurrentPosition);
        holder.getView(R.id.vehicle_set_menu_item).setSelected(true);
    }
    
    public void setCurrentPosition(int position){
        mCurrentPosition = position;
    }


    public void selectItem(TextView tv, boolean selected) {
        if(selected){
            tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Marquee text scrolls only while the view is focused or selected; a repeat limit of
            // -1 makes it repeat indefinitely.
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
            tv.setMarqueeRepeatLimit(-1);
        }else{
            tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setMarqueeRepeatLimit(0);
        }
    }
}
