/*
 * Result of a token request: the parsed TokenBean, or an error with code.
 */
package com.lorvavik.sdk.smartstorage.callback;

import com.lorvavik.sdk.smartstorage.model.TokenBean;

public interface HttpTokenListener {
    void onSuccess(TokenBean tokenBean);

    void onFailure(String error, int code);
}
