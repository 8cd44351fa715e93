package org.britevel.android.model;

/**
 * Posted when the vehicle's armed state changes.
 */
public class ArmingEvent {
}
