/*
 * Streams a flight log into the activity without blocking the UI. A worker thread parses events
 * one by one and wraps each in a TLogEventData. It posts them through the handler in lists of
 * BATCH_SIZE, then a final list that may be empty. The volatile cancelled flag is checked on the
 * worker and again inside every posted runnable, so nothing reaches the activity once cancel has
 * run. For example, 1200 events arrive as 500 and 500 with hasMore true, then 200 with hasMore
 * false.
 */
package org.britevel.android.tlog;

import android.net.Uri;
import android.os.Handler;

import com.raltatix.android.client.utils.data.tlog.TLogParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Reads a flight log on a worker thread and hands its events to the activity on the handler's
 * thread in batches of BATCH_SIZE (hasMore true), then the rest in a last batch (hasMore false).
 * A log that cannot be read, or holds no event, reports onTLogLoadedDataFailed instead.
 */
public class TLogDataLoader {

    static final int BATCH_SIZE = 500;

    private final TLogBaseActivity activity;
    private final Handler handler;
    /**
     * Written by the caller of cancel and read by both the worker and the handler's thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private Thread worker;

    public TLogDataLoader(TLogBaseActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void execute(final Uri uri) {
        // Each call starts a new thread and replaces worker, so cancel(true) only interrupts the
        // most recent one.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                load(uri);
            }
        }, "TLogDataLoader");
        worker.start();
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        // The null check lets cancel run before execute has been called.
        if (mayInterrupt && worker != null) {
            worker.interrupt();
        }
    }

    private void load(Uri uri) {
        int count = 0;
        List<TLogEventData> batch = new ArrayList<>();
        TLogParser parser = null;
        try {
            parser = new TLogParser(new FileInputStream(uri.getPath()));
            TLogParser.Event event;
            // The flag is tested before each read, so a cancel stops the loop at the next event.
            while (!cancelled && (event = parser.next()) != null) {
                batch.add(new TLogEventData(event));
                count++;
                if (batch.size() == BATCH_SIZE) {
                    deliver(batch, true);
                    // A new list is needed because the posted one now belongs to the handler's
                    // thread; refilling it would change data the activity is reading.
                    batch = new ArrayList<>();
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Unable to read tlog %s", uri);
            // A read error sets count back to 0, so the code below reports failure rather than
            // sending a last batch.
            count = 0;
        } finally {
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException ignored) {
                }
            }
        }
        // After a cancel nothing is posted, not even the failure.
        if (cancelled) {
            return;
        }
        if (count == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) activity.onTLogLoadedDataFailed();
                }
            });
        } else {
            // Sent even when empty: exactly 1000 events give two full batches, then an empty list
            // with hasMore false that marks the end.
            deliver(batch, false);
        }
    }

    private void deliver(final List<TLogEventData> items, final boolean hasMore) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here because cancel can run between the post and the moment this
                // executes.
                if (!cancelled) activity.onTLogLoadedData(items, hasMore);
            }
        });
    }
}
