// Stand-in for com.umeng.analytics.MobclickAgent (Umeng SDK, not served by any registry): there is
// no analytics service; flags are stored and onEvent logs the event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static volatile boolean catchUncaughtExceptions;
    private static volatile PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    /**
     * No crash handler is installed, unlike Umeng's agent.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + params);
    }
}
