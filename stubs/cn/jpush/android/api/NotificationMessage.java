// Stand-in for cn.jpush.android.api.NotificationMessage (JPush Android SDK, not served by any
// registry): a notification push as JPushMessageReceiver's onNotify* callbacks get it.
package cn.jpush.android.api;

/**
 * The SDK's class has many more fields.
 */
public class NotificationMessage {

    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The extras, as a JSON string. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId
                + ", notificationTitle=" + notificationTitle + ", notificationContent=" + notificationContent
                + ", notificationExtras=" + notificationExtras + "}";
    }
}
