// Stand-in for com.wonderkiln.camerakit.PhotoCorrector (not served by any registry): reads the
// EXIF orientation of an image file and reports, in order, the rotation and the flip that turn
// the stored pixels upright (rotation first, then flip, as the callers chain them on a Matrix).
package com.wonderkiln.camerakit;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class PhotoCorrector {

    /** Told synchronously from start(); the flips are optional for the listener. */
    public interface OnListener {
        void onRotate(int degree);

        default void onFlipHorizontal() {
        }

        default void onFlipVertical() {
        }
    }

    private final String path;
    private OnListener listener;

    private PhotoCorrector(String path) {
        this.path = path;
    }

    public static PhotoCorrector newInstance(String path) {
        return new PhotoCorrector(path);
    }

    public PhotoCorrector setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    /** Reads the file now; a missing path, an unreadable file or no listener reports nothing. */
    public void start() {
        if (path == null || listener == null) {
            return;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            Log.w("PhotoCorrector", "cannot read EXIF of " + path, e);
            return;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                listener.onFlipHorizontal();
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                listener.onRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                listener.onFlipVertical();
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Mirror across the main diagonal = rotate 90 clockwise, then mirror left-right.
                listener.onRotate(90);
                listener.onFlipHorizontal();
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                listener.onRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Mirror across the other diagonal = rotate 270 clockwise, then mirror left-right.
                listener.onRotate(270);
                listener.onFlipHorizontal();
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                listener.onRotate(270);
                break;
            default:
                listener.onRotate(0);
                break;
        }
    }
}
