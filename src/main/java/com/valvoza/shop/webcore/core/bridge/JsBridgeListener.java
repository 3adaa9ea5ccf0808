package com.valvoza.shop.webcore.core.bridge;

/**
 * Actions from the shop page: see ValvoZaWeb's ACTION_* constants.
 */
public interface JsBridgeListener {
    /**
     * action is ACTION_LOGIN, ACTION_TITLE or another non-negative page action.
     */
    void onJsInteract(int action, JsCallbackResponse response);
}
