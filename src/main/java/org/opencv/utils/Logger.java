// The app's own image module's Logger: writes info lines to the Android log.
package org.opencv.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "OpenCV";

    public void i(String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.i(TAG, String.valueOf(msg));
    }
}
