// Stand-in for com.wonderkiln.camerakit.CameraKitError (not served by any registry): an error
// event; the app compares the types "CameraKitOpenError", "CameraKitOpenSettingParamError" and
// "CameraKitCloseError".
package com.wonderkiln.camerakit;

public class CameraKitError extends CameraKitEvent {

    public CameraKitError(String type, String message) {
        super(type, message);
    }
}
