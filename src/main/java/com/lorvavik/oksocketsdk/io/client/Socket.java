package com.lorvavik.oksocketsdk.io.client;

import com.lorvavik.oksocketsdk.io.emitter.Emitter;

/**
 * A socket.io client socket (io.socket.client.Socket, socket.io 1.x events) under the SDK's
 * names. Listeners run on the client's event thread.
 */
public class Socket {
    private final io.socket.client.Socket socket;

    Socket(io.socket.client.Socket socket) {
        this.socket = socket;
    }

    public Socket on(String event, final Emitter.Listener listener) {
        socket.on(event, listener::call);
        return this;
    }

    /** Removes every listener of the event. */
    public Socket off(String event) {
        socket.off(event);
        return this;
    }

    public Socket emit(String event, Object... args) {
        socket.emit(event, args);
        return this;
    }

    public Socket connect() {
        socket.connect();
        return this;
    }

    public Socket disconnect() {
        socket.disconnect();
        return this;
    }

    public boolean connected() {
        return socket.connected();
    }
}
