/*
 * Result of a plain request: its text, or an error with code.
 */
package com.lorvavik.sdk.smartstorage.callback;

public interface HttpRequestListener {
    void onSuccess(String result);

    void onFailure(String error, int code);
}
