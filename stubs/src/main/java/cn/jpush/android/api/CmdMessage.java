// Stand-in (stubs/): JPush's command result (cn.jpush.android).
package cn.jpush.android.api;

public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;
}
