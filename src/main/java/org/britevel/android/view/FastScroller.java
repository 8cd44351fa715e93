package org.britevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scrubbing bar over a list of items: its progress is an item index. Moves made by the user are
 * reported to the listener (isDrag true) and, with a recycler view set, scroll it to that item.
 */
public class FastScroller extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface FastScrollerListener {
        void onFastScrollerSelected(int pos, boolean isDrag);
    }

    private FastScrollerListener listener;
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setFastScrollerClickListener(FastScrollerListener listener) {
        this.listener = listener;
    }

    public void setProgressValue(int progress) {
        setProgress(progress);
    }

    public void setProgressValue(int progress, int max) {
        setMax(Math.max(0, max));
        setProgress(progress);
    }

    /**
     * The bar then spans the recycler view's items, and moving it scrolls the list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                recyclerView.scrollToPosition(getMax() == 0 ? 0 : progress * (count - 1) / getMax());
            }
        }
        if (listener != null) {
            listener.onFastScrollerSelected(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
