/*
 * Robolectric checks of three loading and playback rules. First, TLogParser reads timestamped
 * frames, skips a frame whose checksum fails and stops at a cut-off record. Second, TLogDataLoader
 * handles a file of exactly BATCH_SIZE records. Third, each SpeedEnum's timing ratio matches its
 * label. record builds one log record in the same layout that TLogPlaybackTest.writeLog uses.
 */
package org.britevel.android.tlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_vfr_hud;
import com.raltatix.android.client.utils.data.tlog.TLogParser;

import org.britevel.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TLogRulesTest {

    /**
     * DataOutputStream.writeLong writes 8 big-endian bytes, which are followed by the encoded
     * MAVLink packet.
     */
    private static byte[] record(long micros, com.MAVLink.Messages.MAVLinkMessage m) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(micros);
        out.write(m.pack().encodePacket());
        return bytes.toByteArray();
    }

    @Test
    public void parserReadsTimestampedFramesSkipsABadOneAndStopsAtACutRecord() throws IOException {
        msg_global_position_int pos = new msg_global_position_int();
        pos.lat = 225431000;
        msg_vfr_hud hud = new msg_vfr_hud();
        hud.alt = 12.5f;
        byte[] bad = record(2_000_000L, hud);
        bad[bad.length - 1] ^= 0x55; // checksum no longer matches
        byte[] cut = record(4_000_000L, hud);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        log.write(record(1_234_567L, pos));
        log.write(bad);
        log.write(record(3_000_999L, hud));
        // The last record loses its final 3 bytes, so it ends partway through a frame.
        log.write(cut, 0, cut.length - 3);

        TLogParser parser = new TLogParser(new ByteArrayInputStream(log.toByteArray()));
        TLogParser.Event first = parser.next();
        // Timestamps come back in milliseconds, truncated: 1_234_567 µs gives 1234, and 3_000_999
        // µs gives 3000.
        assertEquals(1234, first.getTimestamp());
        assertEquals(225431000, ((msg_global_position_int) first.getMavLinkMessage()).lat);
        TLogParser.Event second = parser.next();
        // The bad 2 s record is skipped, so the second event returned is the 3 s one; the cut
        // record then gives null.
        assertEquals(3000, second.getTimestamp());
        assertEquals(12.5f, ((msg_vfr_hud) second.getMavLinkMessage()).alt, 0f);
        assertNull(parser.next());
    }

    @Test
    public void aLogOfExactlyOneBatchLoadsOnceAndEnds() throws IOException {
        TLogPlayBackActivity play = Robolectric.buildActivity(TLogPlayBackActivity.class).setup().get();
        File file = new File(play.getCacheDir(), "batch.tlog");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Exactly BATCH_SIZE records, at 1 ms apart.
            for (int i = 0; i < TLogDataLoader.BATCH_SIZE; i++) out.write(record(i * 1000L, new msg_vfr_hud()));
        }
        new TLogDataLoader(play, play.getMyHandler()).execute(Uri.fromFile(file));
        String done = "0/" + TLogDataLoader.BATCH_SIZE;
        long end = System.currentTimeMillis() + 10000;
        // Advances the main looper in 50 ms steps until the progress text reads 0/BATCH_SIZE,
        // failing after 10 s.
        while (!done.equals(((TextView) play.findViewById(R.id.tlog_session_progress)).getText().toString())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A count of exactly BATCH_SIZE means no record was loaded twice.
        assertEquals(TLogDataLoader.BATCH_SIZE, play.getMyLoadedEvents().size());
    }

    @Test
    public void speedStepsPlayTheirLabelledMultipleOfLogTime() {
        double[] multiples = {0.1, 0.25, 0.5, 1, 2, 5, 10, 20};
        TLogPlayBackActivity.SpeedEnum[] speeds = TLogPlayBackActivity.SpeedEnum.values();
        assertEquals(multiples.length, speeds.length);
        for (int i = 0; i < speeds.length; i++) {
            // For example, a 20 x step has a duration 20 times its sleep, and its label "20 x"
            // parses to 20 once " x" is removed.
            assertEquals(multiples[i], speeds[i].getDuration() / (double) speeds[i].getSleep(), 1e-9);
            assertEquals(multiples[i], Double.parseDouble(speeds[i].getText().replace(" x", "")), 1e-9);
        }
    }
}
