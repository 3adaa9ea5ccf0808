// Stand-in for com.wonderkiln.camerakit.YUVPreviewFrameDataWithBufferCallback of the CameraKit fork
// (not served by any registry): a preview-frame receiver whose buffers hold one NV21 frame.
package com.wonderkiln.camerakit;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public abstract class YUVPreviewFrameDataWithBufferCallback implements PreviewFrameDataWithBufferCallback {

    /** Bytes of one NV21 frame of the camera's preview size (12 bits a pixel). */
    @Override
    public int getBufferSize(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }
}
