// Stand-in for cn.jpush.android.service.JPushMessageReceiver (JPush Android SDK, not served by any
// registry): a BroadcastReceiver whose onReceive reads a push broadcast (see
// cn.jpush.android.api.JPushDelivery: action RECEIVE_MESSAGE with the event in the KIND extra, or
// the event's own action) and calls the matching overridable callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushDelivery;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushMessageReceiver";

    /**
     * Only these four events are dispatched; the SDK's class also has callbacks such as onRegister
     * and onConnected, which this stub never calls.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String kind = intent.getStringExtra(JPushDelivery.EXTRA_KIND);
        if (kind == null) {
            kind = intent.getAction();
        }
        if (JPushDelivery.KIND_MESSAGE_RECEIVED.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.title = intent.getStringExtra(JPushDelivery.EXTRA_TITLE);
            message.message = intent.getStringExtra(JPushDelivery.EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(JPushDelivery.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushDelivery.KIND_NOTIFICATION_RECEIVED.equals(kind)) {
            onNotifyMessageArrived(context, notificationOf(intent));
        } else if (JPushDelivery.KIND_NOTIFICATION_OPENED.equals(kind)) {
            onNotifyMessageOpened(context, notificationOf(intent));
        } else if (JPushDelivery.KIND_NOTIFICATION_DISMISSED.equals(kind)) {
            onNotifyMessageDismiss(context, notificationOf(intent));
        } else {
            Log.w(TAG, "ignored push broadcast of kind " + kind);
        }
    }

    public void onMessage(Context context, CustomMessage message) {
        Log.d(TAG, "onMessage " + message);
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageArrived " + message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageOpened " + message);
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.d(TAG, "onNotifyMessageDismiss " + message);
    }

    @SuppressWarnings("deprecation") // Bundle.get: the id may come as an int or as a string
    private static NotificationMessage notificationOf(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra(JPushDelivery.EXTRA_MSG_ID);
        message.notificationTitle = intent.getStringExtra(JPushDelivery.EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(JPushDelivery.EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(JPushDelivery.EXTRA_EXTRA);
        Bundle extras = intent.getExtras();
        Object id = extras != null ? extras.get(JPushDelivery.EXTRA_NOTIFICATION_ID) : null;
        if (id instanceof Integer) {
            message.notificationId = (Integer) id;
        } else if (id instanceof String) {
            try {
                message.notificationId = Integer.parseInt(((String) id).trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "notification id is not a number: " + id);
            }
        }
        return message;
    }
}
