// Stand-in for com.wonderkiln.camerakit.CameraKitEventCallback (not served by any registry): a
// one-shot callback (a Java interface, so Kotlin can pass a SAM lambda).
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {

    void callback(T event);
}
