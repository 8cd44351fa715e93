package org.britevel.android.maps.providers;

/**
 * The map implementations the app can show.
 */
public enum DPMapProvider {
    GOOGLE_MAP_CHINA
}
