// Stand-in for com.wonderkiln.camerakit.CameraView of the CameraKit fork (not served by any
// registry); a device stand-in: what the camera "sees" is the picture file named by the system
// property camerakit.photo (PNG or JPEG, read at each capture and start), a blank grey page when
// it is unset or unreadable. start()/stop() tell the listeners "CKCameraOpenedEvent" /
// "CKCameraStoppedEvent" (posted to the main thread, as a real camera answers later);
// captureImage() delivers that picture (upright, scaled down within the capture maximum); focus()
// shows the focus marker. Like a back camera turned 90 degrees, the preview is landscape (the
// expected size with its long side first) and, while started, a preview callback gets the picture
// as NV21 frames of that size turned to the sensor: at once and then every 200 ms. The callback
// needs an android.hardware.Camera: the stand-in opens one (Camera.open()), and delivers no frames
// when that fails; the frames' bytes are the picture's, not the camera's. The settings are stored
// and read back.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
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
    /**
     * Fixed here, as is 270 for the front camera; a real device reports its own sensor
     * orientation, which varies by device.
     */
    private static final int BACK_SENSOR_ORIENTATION = 90;
    private static final int FRONT_SENSOR_ORIENTATION = 270;
    /** The system property naming the picture file the camera sees. */
    public static final String PHOTO_PROPERTY = "camerakit.photo";
    private static final long FRAME_INTERVAL_MS = 200;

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
    private Camera frameCamera;
    private Bitmap framePicture;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };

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

    /**
     * Stored only, like the other settings: no flash or torch ever turns on, whereas a real
     * CameraView applies it to the camera.
     */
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
        if (previewCallback != null) {
            try {
                frameCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.w(TAG, "no camera to hand to the preview callback, no preview frames", e);
            }
            if (frameCamera != null) {
                framePicture = seen();
                mainHandler.post(frameTask);
            }
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacks(frameTask);
        if (frameCamera != null) {
            frameCamera.release();
            frameCamera = null;
            framePicture = null;
        }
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
        // Built from the preview settings and the fixed orientations, not read from an opened
        // camera.
        return new CameraProperties(sensorPreviewSize(), sensorOrientation());
    }

    /**
     * Delivers, on the main thread, the picture (within the capture maximum) to the callback and
     * then to the listeners' onImage. Nothing is delivered when not started.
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
            // The image comes from the photo file or a grey page, never from the camera as in
            // CameraKit.
            CameraKitImage image = new CameraKitImage(capture());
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

    private int sensorOrientation() {
        return facing == 1 ? FRONT_SENSOR_ORIENTATION : BACK_SENSOR_ORIENTATION;
    }

    /** The preview size as the sensor gives it: landscape, the long side first. */
    private Size sensorPreviewSize() {
        Size size = currentPreviewSize();
        return new Size(Math.max(size.getWidth(), size.getHeight()), Math.min(size.getWidth(), size.getHeight()));
    }

    /** The picture the camera sees, upright: the photo file, else a blank grey page. */
    private Bitmap seen() {
        String path = System.getProperty(PHOTO_PROPERTY);
        Bitmap photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo != null) {
            return photo;
        }
        if (path != null) {
            Log.w(TAG, "cannot read " + PHOTO_PROPERTY + " " + path);
        }
        Size size = currentPreviewSize();
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    private Bitmap capture() {
        Bitmap picture = seen();
        float scale = 1f;
        if (captureMaxWidth > 0 && captureMaxHeight > 0) {
            scale = Math.min(1f, Math.min(captureMaxWidth / (float) picture.getWidth(),
                    captureMaxHeight / (float) picture.getHeight()));
        }
        if (scale >= 1f) {
            return picture;
        }
        int w = Math.max(1, Math.round(picture.getWidth() * scale));
        int h = Math.max(1, Math.round(picture.getHeight() * scale));
        return Bitmap.createScaledBitmap(picture, w, h, true);
    }

    /** One NV21 frame of the picture to the preview callback, then the next one is due. */
    private void deliverFrame() {
        if (!started || frameCamera == null || previewCallback == null) {
            return;
        }
        Size size = sensorPreviewSize();
        int w = size.getWidth();
        int h = size.getHeight();
        // turned from upright to the sensor: back against the sensor's orientation
        Matrix toSensor = new Matrix();
        toSensor.postRotate(-sensorOrientation());
        Bitmap picture = framePicture;
        Bitmap turned = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), toSensor, true);
        Bitmap frame = Bitmap.createScaledBitmap(turned, w, h, true);
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            nv21[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        // chroma: neutral grey
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        previewCallback.onPreviewFrame(nv21, frameCamera);
        mainHandler.postDelayed(frameTask, FRAME_INTERVAL_MS);
    }
}
