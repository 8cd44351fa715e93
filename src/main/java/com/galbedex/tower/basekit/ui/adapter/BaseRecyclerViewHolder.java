/*
 * Abstract RecyclerView holder that keeps the bound item, an extra object and the position in
 * public fields for the subclass to render.
 */
package com.galbedex.tower.basekit.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    protected String Tag = getClass().getName();
    protected View myItemView;
    public T itemData;
    public Object extra;
    public int position;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Takes no arguments, so the adapter must assign itemData, extra and position before calling
     * it.
     */
    public abstract void setData();
}
