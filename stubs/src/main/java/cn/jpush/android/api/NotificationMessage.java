// Stand-in (stubs/): JPush's notification message (cn.jpush.android).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
