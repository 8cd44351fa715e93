package org.britevel.android.fragments.actionbar;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Rows of a SelectionListDialog. A row that is picked reports its item to the listener; the
 * selection is the position of the current item.
 */
public abstract class SelectionListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected SelectionListener<T> listener;

    public SelectionListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectionListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Position of the current item, or -1 when none of the rows is current.
     */
    public abstract int getSelection();

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface SelectionListener<T> {
        void onSelection(T item);
    }
}
