/*
 * Wraps one boolean flag, isChangeConnect, set once in the constructor.
 */
package org.britevel.android.model;

public class ChangeConnectCfgEvent {
    public boolean isChangeConnect;

    public ChangeConnectCfgEvent(boolean isChangeConnect) {
        this.isChangeConnect = isChangeConnect;
    }
}
