package com.valvoza.shop.webcore.bridge;

/**
 * Handles one message from the page; function sends the answer back.
 */
public interface JsBridgeHandler {
    /**
     * Called once per message; each handler parses data itself.
     */
    void handler(String data, CallBackFunction function);
}
