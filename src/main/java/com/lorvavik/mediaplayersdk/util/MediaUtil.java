package com.lorvavik.mediaplayersdk.util;

import android.content.Context;
import android.content.res.Resources;

public final class MediaUtil {
    private MediaUtil() {
    }

    /** Height in px of the system navigation bar, 0 where the system has none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
