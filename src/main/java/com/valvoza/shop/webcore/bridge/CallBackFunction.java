/*
 * Takes the answer a bridge handler sends back for one message.
 */
package com.valvoza.shop.webcore.bridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
