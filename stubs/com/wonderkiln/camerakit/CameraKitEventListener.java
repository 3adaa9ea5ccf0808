// Stand-in for com.wonderkiln.camerakit.CameraKitEventListener (not served by any registry): the
// three callbacks CameraView sends to listeners added with addCameraKitListener.
package com.wonderkiln.camerakit;

public interface CameraKitEventListener {

    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);
}
