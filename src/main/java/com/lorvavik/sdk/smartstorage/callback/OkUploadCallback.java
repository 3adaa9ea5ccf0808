package com.lorvavik.sdk.smartstorage.callback;

import java.io.Serializable;
import java.util.List;

/**
 * A second, internal result callback; it travels in a Bundle, hence Serializable.
 */
public interface OkUploadCallback<T> extends Serializable {
    void onSuccess(List<T> results);

    void onFailure(List<T> results);

    /**
     * Unlike onSuccess and onFailure, a cancel reports only the request's tag.
     */
    void onCancel(Object tag);
}
