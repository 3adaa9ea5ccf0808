// The app's own image module's BitmapUtils: saves a Bitmap to a file (PNG for a ".png" path, JPEG otherwise)
// and scales a Bitmap down to fit a size, keeping its aspect ratio.
package org.opencv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public final class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Used for JPEG only; PNG is lossless and ignores the quality.
     */
    private static final int JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /** Writes bitmap to absPath; false (and a log line) when it could not. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String absPath) {
        return saveBitmapAtPath(context, bitmap, absPath);
    }

    /** Writes bitmap to path, creating the parent folders; false (and a log line) when it could not. */
    public static boolean saveBitmapAtPath(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            Log.w(TAG, "nothing saved: bitmap " + bitmap + ", path " + path);
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent folders are made as needed; a bare file name has no parent and is written as it
        // stands.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.w(TAG, "cannot create " + parent);
            return false;
        }
        // Locale.ROOT makes ".PNG" match the same way on every device locale.
        boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // compress answers false when it cannot encode; the stream is closed either way.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + path, e);
            return false;
        }
    }

    /** src itself when it fits in reqWidth x reqHeight, else a scaled copy that just fits. */
    public static Bitmap decodeSampledBitmap(Bitmap src, int reqWidth, int reqHeight) {
        // A null bitmap or a non-positive target size returns src unchanged.
        if (src == null || reqWidth <= 0 || reqHeight <= 0) {
            return src;
        }
        // E.g. 4000x3000 into 1000x1000: min(0.25, 0.333) = 0.25, giving 1000x750.
        float scale = Math.min(reqWidth / (float) src.getWidth(), reqHeight / (float) src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        // At least one pixel, since a very thin image could otherwise round to zero size.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
