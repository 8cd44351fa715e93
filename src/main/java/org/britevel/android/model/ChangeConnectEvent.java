package org.britevel.android.model;

/**
 * Posted when the device picker has stored a new connection choice.
 */
public class ChangeConnectEvent {
}
