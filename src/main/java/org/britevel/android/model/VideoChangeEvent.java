package org.britevel.android.model;

/**
 * Posted when the video path or type in the settings changes; the network video reloads.
 */
public class VideoChangeEvent {
}
