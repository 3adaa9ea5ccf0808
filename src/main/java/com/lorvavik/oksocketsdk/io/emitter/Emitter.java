package com.lorvavik.oksocketsdk.io.emitter;

/**
 * The event listener type of the socket client (io.socket.emitter.Emitter under the SDK's name).
 */
public class Emitter {
    public interface Listener {
        void call(Object... args);
    }
}
