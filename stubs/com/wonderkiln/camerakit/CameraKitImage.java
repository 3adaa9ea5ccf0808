// Stand-in for com.wonderkiln.camerakit.CameraKitImage (not served by any registry): the result
// of CameraView.captureImage, holding the captured frame as a Bitmap.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class CameraKitImage extends CameraKitEvent {

    static final String TYPE_IMAGE_CAPTURED = "CKImageCapturedEvent";

    private final Bitmap bitmap;

    public CameraKitImage(Bitmap bitmap) {
        super(TYPE_IMAGE_CAPTURED, bitmap.getWidth() + "x" + bitmap.getHeight());
        this.bitmap = bitmap;
    }

    /** The captured frame itself. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** A new mutable copy of the captured frame, which the caller owns. */
    public Bitmap createBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
