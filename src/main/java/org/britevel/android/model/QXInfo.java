package org.britevel.android.model;

/**
 * Account of the RTK correction service, as entered on the account screen and kept in the
 * preferences (as JSON).
 */
public class QXInfo {
    public String appkey;
    public String appSecret;
    public String deviceID;
    public String deviceType;
}
