/*
 * Shows a full-screen list of parsed telemetry-log events that the caller already holds.
 * newInstanceAndShow builds the dialog around that event list and shows it. onViewCreated then
 * wires the close button, checkbox, list and fast scroller, and passes the events to
 * onTLogDataLoaded. The checkbox calls that same method again. It either keeps only
 * global-position messages or passes every event to the adapter, then switches between the list
 * and an empty-state message.
 */
package org.britevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MAVLink.common.msg_global_position_int;
import com.raltatix.android.client.utils.data.tlog.TLogParser;

import java.util.ArrayList;
import java.util.List;

import org.britevel.android.R;
import org.britevel.android.activities.helpers.SuperUI;
import org.britevel.android.tlog.adapters.TLogRawEventAdapter;
import org.britevel.android.view.FastScroller;

public class TLogRawViewerDialog extends BaseDialogFragment {

    /**
     * Used both as the fragment-manager tag when showing and as mDialogTag.
     */
    public final static String DIALOG_T_LOG_RAW_TAG = "dialog_t_log_raw_tag";

    private RecyclerView rawData;
    private CheckBox lookPosCb;
    private TextView loadingData;
    private TextView noTLogView;
    private FastScroller fastScroller;

    /**
     * Kept exactly as passed in, so every checkbox toggle filters from the full list rather than
     * from an earlier filtered result.
     */
    private List<TLogParser.Event> events;
    private TLogRawEventAdapter tlogEventsAdapter;

    private TLogRawViewerDialog(String mDialogTag, List<TLogParser.Event> events) {
        this.mDialogTag = mDialogTag;
        this.events = events;
    }

    public static TLogRawViewerDialog newInstanceAndShow(SuperUI superUI, List<TLogParser.Event> events){
        TLogRawViewerDialog dialog = new TLogRawViewerDialog(DIALOG_T_LOG_RAW_TAG, events);
        dialog.show(superUI.getSupportFragmentManager(), DIALOG_T_LOG_RAW_TAG);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog's own window is adjusted here: zero decor padding and MATCH_PARENT width and
        // height make the dialog cover the whole screen instead of the default inset size.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return inflater.inflate(R.layout.fragment_tlog_raw_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rawData = (RecyclerView) view.findViewById(R.id.tlog_raw_data);
        loadingData = (TextView) view.findViewById(R.id.loading_tlog_data);
        noTLogView = (TextView) view.findViewById(R.id.no_tlog_selected);
        fastScroller = (FastScroller) view.findViewById(R.id.raw_fastscroller);
        lookPosCb = (CheckBox) view.findViewById(R.id.tlog_header_look_pos_cb);

        view.findViewById(R.id.tlog_header_close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // The new checked state is not passed along; onTLogDataLoaded reads lookPosCb itself and
        // rebuilds the items from the stored events.
        lookPosCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onTLogDataLoaded(events);
            }
        });

        rawData.setHasFixedSize(true);
        rawData.setLayoutManager(new LinearLayoutManager(getContext()));
        tlogEventsAdapter = new TLogRawEventAdapter(rawData, null);
        rawData.setAdapter(tlogEventsAdapter);

        // The scroller is attached only after the adapter is set, so it drives a list that already
        // has content.
        fastScroller.setRecyclerView(rawData);

        // The first load runs only once every view reference above is assigned, because
        // onTLogDataLoaded and the state methods use them.
        onTLogDataLoaded(events);

    }

    /**
     * Hands the adapter the events to show, keeping only those whose MAVLink message is a
     * msg_global_position_int while the checkbox is ticked, then picks the visible state from the
     * adapter's item count.
     */
    private void onTLogDataLoaded(List<TLogParser.Event> events) {


        if (lookPosCb.isChecked()) {
            // Only show global position messages
            List<TLogParser.Event> temp = new ArrayList<>();
            for (TLogParser.Event event : events) {
                if (event.getMavLinkMessage() instanceof msg_global_position_int) {
                    temp.add(event);
                }
            }
            tlogEventsAdapter.addItems(temp);
        } else {
            tlogEventsAdapter.addItems(events);
        }

        // All events are already in memory, so the adapter is told no further pages will arrive.
        tlogEventsAdapter.setHasMoreData(false);

        // With the box ticked and a log holding no global-position messages, the count is 0 and
        // the empty-state message is shown instead of the list.
        if (tlogEventsAdapter.getItemCount() == 0) {
            stateNoData();
        } else {
            stateDataLoaded();
        }
    }

    /**
     * Empty state: only the no-log message stays visible, and the list and its scroller are hidden
     * together.
     */
    private void stateNoData() {
        noTLogView.setVisibility(View.VISIBLE);
        rawData.setVisibility(View.GONE);
        fastScroller.setVisibility(View.GONE);
        loadingData.setVisibility(View.GONE);
    }

    /**
     * Both states hide the loading text, since the events are never loaded asynchronously here.
     */
    private void stateDataLoaded() {
        noTLogView.setVisibility(View.GONE);
        loadingData.setVisibility(View.GONE);
        rawData.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);
    }

}
