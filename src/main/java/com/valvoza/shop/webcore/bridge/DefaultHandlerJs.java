package com.valvoza.shop.webcore.bridge;

/**
 * Answers a message that names no handler with a fixed text.
 */
public class DefaultHandlerJs implements JsBridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // With no callback, the message goes unanswered.
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
