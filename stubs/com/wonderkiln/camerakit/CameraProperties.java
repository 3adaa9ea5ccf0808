// Stand-in for com.wonderkiln.camerakit.CameraProperties (not served by any registry): the
// preview size and sensor orientation of an opened camera.
package com.wonderkiln.camerakit;

public class CameraProperties {

    private final Size previewSize;
    private final int orientation;

    public CameraProperties(Size previewSize, int orientation) {
        this.previewSize = previewSize;
        this.orientation = orientation;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** Sensor orientation in degrees (0, 90, 180 or 270). */
    public int getOrientation() {
        return orientation;
    }
}
