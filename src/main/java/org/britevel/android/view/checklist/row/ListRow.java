/*
 * Base of the checklist rows. Each row keeps its inflater and CheckListItem, and subclasses supply
 * the view type and the view. BaseViewHolder binds the check box and the title from a row's
 * layout, then lets the subclass set up its own widgets. holder starts null and is read by getData
 * and updateCheckBox, so a subclass has to assign it before either one is called.
 */
package org.britevel.android.view.checklist.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.britevel.android.R;
import org.britevel.android.view.checklist.CheckListItem;

/**
 * A checklist row: the item's title and a check box, plus what the row type adds.
 */
public abstract class ListRow {

    protected final LayoutInflater inflater;
    protected final CheckListItem checkListItem;
    protected BaseViewHolder holder;

    public ListRow(LayoutInflater inflater, CheckListItem checkListItem) {
        this.inflater = inflater;
        this.checkListItem = checkListItem;
    }

    public abstract int getViewType();

    public abstract View getView(View convertView);

    /** Takes the check box state the user left into the item. */
    public void getData() {
        checkListItem.setVerified(holder.checkBox.isChecked());
    }

    /**
     * Sets the box and the item together, so view and model agree without a later getData.
     */
    public void updateCheckBox(boolean checked) {
        holder.checkBox.setChecked(checked);
        checkListItem.setVerified(checked);
    }

    protected static abstract class BaseViewHolder {
        protected final CheckBox checkBox;

        protected BaseViewHolder(ViewGroup detailsView, CheckListItem checkListItem) {
            // detailsView must contain lst_check and lst_title; otherwise findViewById returns
            // null.
            checkBox = (CheckBox) detailsView.findViewById(R.id.lst_check);
            ((TextView) detailsView.findViewById(R.id.lst_title)).setText(checkListItem.getTitle());
            // Called from this constructor, so field initializers of the subclass holder have not
            // run yet; setupViewItems should rely only on its arguments.
            setupViewItems(detailsView, checkListItem);
        }

        protected abstract void setupViewItems(ViewGroup detailsView, CheckListItem checkListItem);
    }
}
