// Stand-in for cn.jiguang.api.utils.JCollectionAuth (JCore of the JPush SDK, not served by any
// registry): records whether the user allowed the push SDK to collect data; nothing is collected.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("collection_auth", auth).apply();
    }
}
