// Stand-in for cn.jpush.android.api.CustomMessage (JPush Android SDK, not served by any registry):
// a custom (in-app, not shown) message as JPushMessageReceiver.onMessage gets it.
package cn.jpush.android.api;

/**
 * The SDK's class also has messageId and contentType.
 */
public class CustomMessage {

    public String title;
    public String message;
    /** The extras, as a JSON string. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{title=" + title + ", message=" + message + ", extra=" + extra + "}";
    }
}
