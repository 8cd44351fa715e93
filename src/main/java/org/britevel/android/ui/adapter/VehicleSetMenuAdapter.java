/*
 * Binds the vehicle settings menu, one text row per SetVehiclePageEnum label, and styles the row
 * at the stored current position as selected. The caller sets that position with
 * setCurrentPosition and must then refresh the adapter, because the setter rebinds no rows.
 */
package org.britevel.android.ui.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.britevel.android.R;
import org.britevel.android.enums.SetVehiclePageEnum;

public class VehicleSetMenuAdapter extends BaseQuickAdapter<SetVehiclePageEnum, BaseViewHolder> {
    /**
     * Row shown as selected; it is 0 by default, so the first menu entry starts highlighted.
     */
    private int mCurrentPosition = 0;
    public VehicleSetMenuAdapter(List<SetVehiclePageEnum> lists) {
        super(R.layout.fragment_drawerlayout_vehicle_set_menu, lists);
    }

    @Override
    protected void convert(BaseViewHolder helper, SetVehiclePageEnum item) {
        helper.setText(R.id.vehicle_set_menu_tv, item.getLabelResId());
        selectItem((TextView) helper.getView(R.id.vehicle_set_menu_tv), helper.getPosition() == mCurrentPosition);
        // Every row's container is marked selected, and a ViewGroup passes that state on to its
        // children. A TextView scrolls a marquee only while it is selected or focused, so only the
        // row styled for MARQUEE scrolls, and the others still end in an ellipsis.
        helper.getView(R.id.vehicle_set_menu_item).setSelected(true);
    }

    public void setCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    /**
     * Selected rows get the header background and a marquee that repeats forever (limit -1). Other
     * rows go back to a transparent background, a trailing ellipsis and no focus, which matters
     * because row views are reused.
     */
    public void selectItem(TextView tv, boolean isSelect) {
        if (isSelect) {
            tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_background));
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
            tv.setMarqueeRepeatLimit(-1);
        } else {
            tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setMarqueeRepeatLimit(0);
        }
    }

}
