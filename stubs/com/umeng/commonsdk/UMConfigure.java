// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng SDK, not served by any registry): there is no
// analytics service; the settings are stored and, with logging on, logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stores the key, channel and flags in static fields and logs them when logging is on; unlike
 * Umeng's real SDK, it contacts no service.
 */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile boolean logEnabled;
    private static volatile boolean processEvent;
    private static volatile boolean initialized;
    private static volatile String appKey;
    private static volatile String channel;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        if (logEnabled) {
            Log.d(TAG, "preInit appKey=" + appKey + " channel=" + channel);
        }
    }

    /**
     * The context and pushSecret are ignored.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        initialized = true;
        if (logEnabled) {
            Log.d(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
        }
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
