package com.valvoza.shop.webcore.core.bridge;

/**
 * What the page sent with an action (or the new title for the title action).
 */
public class JsCallbackResponse {
    /**
     * Null when the page message had no "data" field.
     */
    private final String responseData;

    public JsCallbackResponse(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseData() {
        return responseData;
    }
}
