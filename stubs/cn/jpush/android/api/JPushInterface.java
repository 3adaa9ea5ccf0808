// Stand-in for cn.jpush.android.api.JPushInterface (JPush Android SDK, not served by any
// registry): there is no push service. init() gives this install a registration id, generated
// once and kept in SharedPreferences; the debug flag and the notification channel are stored.
// Pushes reach the app through JPushDelivery (same package) as broadcasts to the app's
// JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_CHANNEL = "channel";

    private static volatile boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        if (debugMode) {
            Log.d(TAG, "init, registration id " + prefs.getString(KEY_REGISTRATION_ID, ""));
        }
    }

    /** The notification channel that pushes are shown in. */
    public static void setChannel(Context context, String channel) {
        // Only stored; nothing in this stub reads it back.
        prefs(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    /** Empty until init() has run on this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
