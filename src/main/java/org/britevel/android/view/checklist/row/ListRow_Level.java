/*
 * Shows a checklist item's level as a progress bar with formatted unit text. getView inflates
 * list_level_item, or reuses the holder stored in the tag of convertView. updateDisplay then picks
 * a bar drawable by comparing the current value with the min and nominal values, sets the progress
 * and text, and updates the row's checkbox.
 */
package org.britevel.android.view.checklist.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.britevel.android.R;
import org.britevel.android.view.checklist.CheckListItem;

public class ListRow_Level extends ListRow {

    public ListRow_Level(LayoutInflater inflater, CheckListItem curr_checkListItem) {
        super(inflater, curr_checkListItem);
    }

    /**
     * Caches the progress bar and unit text views so that recycled rows skip the view lookups.
     */
    private static class ViewHolder extends BaseViewHolder{
        private TextView unitView;
        private ProgressBar progressBar;

        private ViewHolder(ViewGroup detailsView, CheckListItem checkListItem) {
            super(detailsView, checkListItem);
        }

        @Override
        protected void setupViewItems(ViewGroup detailsView, CheckListItem checkListItem) {
            this.progressBar = (ProgressBar) detailsView.findViewById(R.id.lst_level);
            this.unitView = (TextView) detailsView.findViewById(R.id.lst_unit);
            // The cast to int drops any fraction, so a max of 99.9 becomes 99.
            progressBar.setMax((int)checkListItem.getMax_val());
        }
    }

    private void updateDisplay(View view, ViewHolder holder, CheckListItem checkListItem) {

        double min, ref, curr;
        min = checkListItem.getMin_val();
        ref = checkListItem.getNom_val();
        curr = checkListItem.getSys_value();

        String unitstr = checkListItem.getUnit();

        boolean islowerthanmin;
        int pgbar_drawable;

        getData();

        // For min 10 and nominal 50: 8 gives poor, 30 gives warning and 70 gives good. A value
        // equal to min counts as poor, and a value equal to nominal counts as warning.
        if(curr <= min){
            islowerthanmin = true;
            pgbar_drawable = R.drawable.pstate_poor;
        }
        else {
            islowerthanmin = false;
            if (curr > min && curr <= ref) {
                pgbar_drawable = R.drawable.pstate_warning;
            } else {
                pgbar_drawable = R.drawable.pstate_good;
            }
        }

        // The max is set again on each bind because a recycled holder may have been set up for
        // another item.
        holder.progressBar.setMax((int)checkListItem.getMax_val());
        holder.progressBar.setProgressDrawable(view.getResources().getDrawable(pgbar_drawable));
        // Progress is truncated, so 42.7 shows as 42.
        holder.progressBar.setProgress((int)curr);

        try {
            // The unit string is used as the format pattern, with curr as its only argument; "%.1f
            // V" gives "42.7 V". A pattern that does not match the argument throws and shows
            // "Error".
            holder.unitView.setText(String.format(unitstr, curr));
        }catch (Exception e){
            holder.unitView.setText("Error");
            e.printStackTrace();
        }
        // The flag is true only for mandatory items whose value is above min.
        updateCheckBox(checkListItem.isMandatory()&&!islowerthanmin);

    }

    @Override
    public int getViewType() {
        // The ordinal lets the adapter recycle views only between rows of the same type.
        return ListRow_Type.LEVEL_ROW.ordinal();
    }

    @Override
    public View getView(View convertView) {
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(R.layout.list_level_item, null);

            holder = new ViewHolder((ViewGroup)convertView, checkListItem);
            convertView.setTag(holder);
        } else {
            // The cast assumes convertView came from a level row; a view of another type would
            // fail here.
            holder = (ViewHolder) convertView.getTag();
        }

        updateDisplay(convertView, (ViewHolder) holder, checkListItem);
        return convertView;
    }

}
