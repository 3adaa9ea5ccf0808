// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (BGAQRCode, not served by any registry):
// the scanner view. The camera is a device, so startCamera/stopCamera/startSpotAndShowRect only
// keep the state; no frame ever arrives, so the delegate is not called by the camera side.
// Decoding of given images is done by the subclass (ZBarView.processData).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    protected boolean cameraStarted;
    protected boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraStarted = false;
    }

    /** Starts recognising (opening the camera first if needed) and shows the scan box. */
    public void startSpotAndShowRect() {
        if (!cameraStarted) {
            startCamera();
        }
        spotting = true;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
