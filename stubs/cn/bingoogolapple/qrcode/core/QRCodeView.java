// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (BGAQRCode, not served by any registry):
// the scanner view. As the real one, it reads preview frames from the device camera
// (android.hardware.Camera): startCamera opens it, startSpot asks for frames, and each frame's
// luminance (the first width*height bytes of NV21) goes to the subclass's processData; a code
// found stops spotting and goes to the delegate (the app restarts spotting). A camera that can't
// be opened goes to onScanQRCodeOpenCameraError. Frames are decoded on the thread that delivers
// them (the real one decodes in a task).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Arrays;

import net.sourceforge.zbar.Image;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    protected Camera camera;
    protected boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Starts recognising (opening the camera first if needed) and shows the scan box. */
    public void startSpotAndShowRect() {
        startCamera();
        if (camera != null) {
            spotting = true;
            camera.setPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data.length < size.width * size.height) {
            return;
        }
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(Arrays.copyOf(data, size.width * size.height));
        String result = processData(image);
        if (result != null && spotting) {
            stopSpot();
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        }
    }

    /** The text of the code in a Y800 image, or null (the decoder of the subclass). */
    protected abstract String processData(Image image);
}
