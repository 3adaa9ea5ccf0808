// Stand-in for com.wonderkiln.camerakit.CameraView of the CameraKit fork (not served by any
// registry). There is no camera device behind it: start()/stop() switch a flag and tell the
// listeners "CKCameraOpenedEvent" / "CKCameraStoppedEvent" (posted to the main thread, as a real
// camera answers later); captureImage() delivers a blank grey frame of the preview size; focus()
// shows the focus marker. Preview frames are never delivered (no android.hardware.Camera exists
// to hand to the callback). The settings are stored and read back.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";
    /** Used when neither a preview size was set nor the view has been laid out. */
    private static final int FALLBACK_PREVIEW_WIDTH = 1280;
    private static final int FALLBACK_PREVIEW_HEIGHT = 720;
    private static final int BACK_SENSOR_ORIENTATION = 90;
    private static final int FRONT_SENSOR_ORIENTATION = 270;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private final FullScreenFocusMarkerLayout focusMarker;

    private int facing;
    private int flash;
    private int focus;
    private int method;
    private int permissions;
    private boolean cropOutput;
    private boolean pinchToZoom;
    private float zoom = 1f;
    private boolean showFocusMarker = true;
    private boolean watchDeviceOrientation = true;
    private int previewWidth;
    private int previewHeight;
    private int expectPreviewWidth;
    private int expectPreviewHeight;
    private int captureMaxWidth;
    private int captureMaxHeight;
    private PreviewFrameDataWithBufferCallback previewCallback;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        focusMarker = new FullScreenFocusMarkerLayout(context);
        focusMarker.setContainer(this);
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** 0 = off, 3 = torch. */
    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public boolean getCropOutput() {
        return cropOutput;
    }

    public void setCropOutput(boolean cropOutput) {
        this.cropOutput = cropOutput;
    }

    public boolean getPinchToZoom() {
        return pinchToZoom;
    }

    public void setPinchToZoom(boolean pinchToZoom) {
        this.pinchToZoom = pinchToZoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setShowFocusMarkerLayout(boolean show) {
        showFocusMarker = show;
        if (show) {
            focusMarker.setContainer(this);
        } else {
            removeView(focusMarker);
        }
    }

    /** A setter despite its name: whether the camera follows device rotation. */
    public void isWatchDeviceOrientationChange(boolean watch) {
        watchDeviceOrientation = watch;
    }

    /** The preview size wished for; an exact size set with setPreviewSize wins over it. */
    public void setExpectPreviewSize(int width, int height) {
        expectPreviewWidth = width;
        expectPreviewHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** Captured frames are scaled down to fit within this size (0 = no limit). */
    public void setCaptureMaxSize(int width, int height) {
        captureMaxWidth = width;
        captureMaxHeight = height;
    }

    /** Stored only: without a camera device no preview frame ever arrives. */
    public void setPreviewCallbackWithBuffer(PreviewFrameDataWithBufferCallback callback) {
        previewCallback = callback;
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final CameraKitEvent opened = new CameraKitEvent(CameraKitEvent.TYPE_CAMERA_OPEN);
        mainHandler.post(() -> {
            for (CameraKitEventListener l : new ArrayList<>(listeners)) {
                l.onEvent(opened);
            }
        });
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        final CameraKitEvent stopped = new CameraKitEvent(CameraKitEvent.TYPE_CAMERA_STOP);
        mainHandler.post(() -> {
            for (CameraKitEventListener l : new ArrayList<>(listeners)) {
                l.onEvent(stopped);
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    /** Null while the camera is not started. */
    public CameraProperties getCameraProperties() {
        if (!started) {
            return null;
        }
        return new CameraProperties(currentPreviewSize(),
                facing == 1 ? FRONT_SENSOR_ORIENTATION : BACK_SENSOR_ORIENTATION);
    }

    /**
     * Delivers, on the main thread, a blank frame of the preview size (within the capture maximum)
     * to the callback and then to the listeners' onImage. Nothing is delivered when not started.
     */
    public void captureImage(final CameraKitEventCallback<CameraKitImage> callback) {
        if (!started) {
            Log.w(TAG, "captureImage() while the camera is not started");
            return;
        }
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            CameraKitImage image = new CameraKitImage(blankFrame());
            if (callback != null) {
                callback.callback(image);
            }
            for (CameraKitEventListener l : new ArrayList<>(listeners)) {
                l.onImage(image);
            }
        });
    }

    /** Focuses at (x, y) in this view's pixels: shows the focus marker there. */
    public void focus(float x, float y) {
        if (!showFocusMarker || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        focusMarker.focus(x / getWidth(), y / getHeight(), true);
    }

    private Size currentPreviewSize() {
        if (previewWidth > 0 && previewHeight > 0) {
            return new Size(previewWidth, previewHeight);
        }
        if (expectPreviewWidth > 0 && expectPreviewHeight > 0) {
            return new Size(expectPreviewWidth, expectPreviewHeight);
        }
        if (getWidth() > 0 && getHeight() > 0) {
            return new Size(getWidth(), getHeight());
        }
        return new Size(FALLBACK_PREVIEW_WIDTH, FALLBACK_PREVIEW_HEIGHT);
    }

    private Bitmap blankFrame() {
        Size size = currentPreviewSize();
        float scale = 1f;
        if (captureMaxWidth > 0 && captureMaxHeight > 0) {
            scale = Math.min(1f, Math.min(captureMaxWidth / (float) size.getWidth(),
                    captureMaxHeight / (float) size.getHeight()));
        }
        int w = Math.max(1, Math.round(size.getWidth() * scale));
        int h = Math.max(1, Math.round(size.getHeight() * scale));
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }
}
