package com.lorvavik.romhttp;

/**
 * The answer of an OkayRetrofit call: the response body of a 2xx answer, otherwise the error.
 */
public abstract class OkayCallback {
    public abstract void onSucceed(String result);

    /**
     * Gets the exception text, or "HTTP <code> <message>" for a non-2xx answer.
     */
    public abstract void onFailed(String error);
}
