/*
 * Binds a list of TagData into list rows of one text view each. Rows flagged isNoFirst show
 * showName as plain text; the others show key with only its first character drawn bold, in a fixed
 * color and at a larger size.
 */
package org.britevel.android.ui.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbedex.tower.basekit.utils.common.DensityUtil;

import java.util.List;

import org.britevel.android.R;

public class SelectTagAdapter extends BaseQuickAdapter<SelectTagAdapter.TagData, BaseViewHolder> {
    public SelectTagAdapter(List<TagData> tagDataList){
        super(R.layout.dialog_select_tag_content_tag,tagDataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, TagData item) {
        if(item.isNoFirst){
            helper.setText(R.id.select_tag_tv,item.showName);
        }else {
            SpannableStringBuilder builder = new SpannableStringBuilder(item.key);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // All three spans cover index 0 to 1, the first character only, so key must be
            // non-empty or setSpan throws an IndexOutOfBoundsException.
            builder.setSpan(styleSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#238efa"));
            builder.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Converts 20sp to pixels, then that pixel count to dp, and passes the result with dip
            // set to true, so the span size is given in dp.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.px2dp(getContext(), DensityUtil.sp2px(getContext(), 20)), true);
            builder.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.select_tag_tv, builder);
        }
    }

    /**
     * Plain holder with public fields; isNoFirst decides whether key or showName is displayed.
     */
    public static class TagData{
        public String key;
        public String showName;
        public boolean isNoFirst;
        public TagData(String key, String showName, boolean isNoFirst) {
            this.key = key;
            this.showName = showName;
            this.isNoFirst = isNoFirst;
        }
    }
}
