// Stand-in for org.opencv.utils.Logger (a custom class of the app's original OpenCV module, not
// served by any registry): writes info lines to the Android log.
package org.opencv.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "OpenCV";

    public void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
