// Stand-in for com.wonderkiln.camerakit.CameraKitEvent (not served by any registry): an event
// with a type string; the app compares the types "CKCameraOpenedEvent" and "CKCameraStoppedEvent".
package com.wonderkiln.camerakit;

public class CameraKitEvent {

    static final String TYPE_CAMERA_OPEN = "CKCameraOpenedEvent";
    static final String TYPE_CAMERA_STOP = "CKCameraStoppedEvent";

    private final String type;
    private final String message;

    public CameraKitEvent(String type) {
        this(type, "");
    }

    public CameraKitEvent(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + (message.isEmpty() ? "" : ", message=" + message) + "}";
    }
}
