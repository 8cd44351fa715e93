/*
 * Feeds text to an RTKParser one byte at a time and collects the events it returns. Parser state
 * carries over from one call to the next, so one parser can be fed across several calls, as the
 * second test does.
 */
package org.britevel.android.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.britevel.android.helpers.RTKParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The RTK box's byte stream: $GNGGA sentences come out whole; anything else is dropped. */
@RunWith(RobolectricTestRunner.class)
public class RtkParserTest {

    /**
     * A complete $GNGGA sentence with its checksum; it is also the expected event buffer.
     */
    private static final String GGA = "$GNGGA,023634.00,2231.1234,N,11356.5678,E,4,20,0.6,45.1,M,-3.2,M,1.0,0000*6A";

    @Test
    public void ggaSentenceIsCollectedUpToTheCarriageReturn() {
        // "noise" and the $GPGGA sentence yield nothing, and the one event's buffer ends just
        // before "\r\n".
        List<RTKParser.RTKEvent> events = feed(new RTKParser(), "noise$GPGGA,1\r\n" + GGA + "\r\n");
        assertEquals(1, events.size());
        assertEquals(RTKParser.RTKEvent.CMD_TYPE_GNGGA, events.get(0).type);
        assertEquals(GGA, new String(events.get(0).buffer, StandardCharsets.US_ASCII));
    }

    @Test
    public void aNewDollarInsideASentenceDropsIt() {
        RTKParser parser = new RTKParser();
        assertEquals(0, feed(parser, "$GNGGA,0236$GNGGA,1\r").size());
        // Neither the "\r" at the end of the fed text nor this further one yields an event after
        // the interrupted sentence.
        assertNull(parser.rtk_parse_char((byte) '\r'));
    }

    private static List<RTKParser.RTKEvent> feed(RTKParser parser, String text) {
        List<RTKParser.RTKEvent> events = new ArrayList<>();
        // US-ASCII bytes, one parser call each; a null return means no sentence has completed at
        // that byte.
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            RTKParser.RTKEvent event = parser.rtk_parse_char(b);
            if (event != null) events.add(event);
        }
        return events;
    }
}
