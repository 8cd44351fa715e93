// Stand-in (stubs/): RTK correction service SDK capability (com.qxwz.sdk.core.CapInfo).
package com.qxwz.sdk.core;

/**
 * One correction stream the account may start: its id (for start(int)) and the caster's
 * mountpoint that serves it.
 */
public class CapInfo {

    private final int capId;
    private final String mountpoint;

    public CapInfo(int capId, String mountpoint) {
        this.capId = capId;
        this.mountpoint = mountpoint;
    }

    public int getCapId() {
        return capId;
    }

    public String getMountpoint() {
        return mountpoint;
    }

    @Override
    public String toString() {
        return "CapInfo{capId=" + capId + ", mountpoint=" + mountpoint + "}";
    }
}
