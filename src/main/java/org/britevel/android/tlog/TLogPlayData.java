package org.britevel.android.tlog;

/**
 * One frame of flight-log playback, handed to TLogViewerUi subscribers. Only its type is used so
 * far; the frame's content comes with the flight-log playback screen.
 */
public class TLogPlayData {
}
