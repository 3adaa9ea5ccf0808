// Stand-in for com.wonderkiln.camerakit.PreviewFrameDataWithBufferCallback (not served by any
// registry): receiver of preview frames written into caller-sized buffers.
package com.wonderkiln.camerakit;

import android.hardware.Camera;

public interface PreviewFrameDataWithBufferCallback {

    /** Size in bytes of one preview frame buffer for this camera. */
    int getBufferSize(Camera camera);

    void onPreviewFrame(byte[] data, Camera camera);
}
