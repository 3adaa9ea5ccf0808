// Stand-in for the JPush SDK's delivery of pushes (JPush Android SDK, not served by any registry;
// this helper is the stand-in's own): delivers a push to the running app the way the SDK does, as
// a broadcast to the app's own package with action "cn.jpush.android.intent.RECEIVE_MESSAGE" and
// the package name as category, which JPushMessageReceiver turns into onMessage /
// onNotifyMessageArrived / onNotifyMessageOpened / onNotifyMessageDismiss; notify() shows a
// notification push the way the SDK does, whose tap sends the opened broadcast. From a shell, the same
// broadcast is:
//   am broadcast -a cn.jpush.android.intent.RECEIVE_MESSAGE -c PKG -p PKG
//     --es cn.jpush.android.KIND cn.jpush.android.intent.MESSAGE_RECEIVED
//     --es cn.jpush.android.TITLE t --es cn.jpush.android.MESSAGE m --es cn.jpush.android.EXTRA '{}'
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class JPushDelivery {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /** Extra naming which event the broadcast carries: one of the KIND_ values. */
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String KIND_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String KIND_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String KIND_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String KIND_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";

    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    /** Custom message title. */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** Custom message content. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Extras (a JSON string) of either kind. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Notification id, an int or a decimal string. */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Notification content. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private JPushDelivery() {
    }

    /** Sends a custom message to the app that context belongs to. */
    public static void sendMessage(Context context, String title, String message, String extra) {
        Intent intent = newIntent(context, KIND_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extra);
        context.sendBroadcast(intent);
    }

    /** Sends a notification event; kind is KIND_NOTIFICATION_RECEIVED, _OPENED or _DISMISSED. */
    public static void sendNotification(Context context, String kind, String msgId, int notificationId,
                                        String title, String content, String extras) {
        Intent intent = newIntent(context, kind);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, content);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }

    /**
     * Delivers a notification push as the SDK does: shows it (channel "jpush_default") and tells
     * the app it arrived; tapping it tells the app it was opened (and removes it).
     */
    public static void notify(Context context, String msgId, int notificationId, String title, String content,
                              String extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("jpush_default", "通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = newIntent(context, KIND_NOTIFICATION_OPENED);
        opened.putExtra(EXTRA_MSG_ID, msgId);
        opened.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        opened.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        opened.putExtra(EXTRA_ALERT, content);
        opened.putExtra(EXTRA_EXTRA, extras);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, "jpush_default") : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(notificationId, builder.build());
        sendNotification(context, KIND_NOTIFICATION_RECEIVED, msgId, notificationId, title, content, extras);
    }

    private static Intent newIntent(Context context, String kind) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        intent.putExtra(EXTRA_KIND, kind);
        return intent;
    }
}
