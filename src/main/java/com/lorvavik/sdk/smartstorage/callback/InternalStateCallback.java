package com.lorvavik.sdk.smartstorage.callback;

import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;

/**
 * What the engines tell the client: an upload (by its tag) ended, or must be retried after the
 * given engine state.
 */
public interface InternalStateCallback {
    void onSuccess(Object tag);

    void onFailed(Object tag);

    /**
     * Gets the request itself, not only its tag, so that it can be sent again.
     */
    void onRetry(OkayUploadRequest request, int state);
}
