/*
 * Lists raw flight-log events as plain text rows, each showing the receive time followed by the
 * message's toString(). addItems replaces the whole list and jumps back to the top. Every row
 * shares one click listener, which is passed the clicked row view. The hasMoreData flag is only
 * stored here.
 */
package org.britevel.android.tlog.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.android.client.utils.data.tlog.TLogParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of raw flight-log events: the receive time and the MAVLink message with its fields.
 */
public class TLogRawEventAdapter extends RecyclerView.Adapter<TLogRawEventAdapter.ViewHolder> {

    private final RecyclerView recyclerView;
    private final View.OnClickListener rowClickListener;
    private final List<TLogParser.Event> items = new ArrayList<>();
    /**
     * Locale.US keeps the digits ASCII whatever the device language. Times use the default time
     * zone. SimpleDateFormat is not thread-safe, and this instance is used only from binding.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private boolean hasMoreData;

    public TLogRawEventAdapter(RecyclerView recyclerView, View.OnClickListener rowClickListener) {
        this.recyclerView = recyclerView;
        this.rowClickListener = rowClickListener;
    }

    /**
     * The list shows exactly these events from now on.
     */
    public void addItems(List<TLogParser.Event> events) {
        // The list is replaced, not appended to. A null list clears it.
        items.clear();
        if (events != null) {
            items.addAll(events);
        }
        notifyDataSetChanged();
        // Jumps back to the top so a new set of events is not shown at the old scroll offset.
        recyclerView.scrollToPosition(0);
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // These are raw pixels, not dp, so the spacing shrinks on dense screens.
        row.setPadding(16, 8, 16, 8);
        // One listener for all rows. It gets the row's view, not an index.
        row.setOnClickListener(rowClickListener);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TLogParser.Event event = items.get(position);
        // A row reads like "12:03:45.120  " followed by the message text, with two spaces between.
        holder.label.setText(timeFormat.format(new Date(event.getTimestamp())) + "  "
                + event.getMavLinkMessage().toString());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
