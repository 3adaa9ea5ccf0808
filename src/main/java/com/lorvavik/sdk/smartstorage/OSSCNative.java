package com.lorvavik.sdk.smartstorage;

/**
 * Picks the upload engine: 0 is Qiniu, 1 is Aliyun and 2 is the Okay IDC. A new upload starts on
 * Qiniu; after an engine fails, notify names the next one, and -1 when none is left, so a failing
 * upload ends instead of going round the engines for ever. Aliyun is used only when the caller
 * fixes it on the request (or the retry flow forces it).
 */
public class OSSCNative {
    public static final int NONE = -1;

    private static final OSSCNative INSTANCE = new OSSCNative();

    private OSSCNative() {
    }

    public static OSSCNative getInstance() {
        return INSTANCE;
    }

    /**
     * The engine for a new upload.
     */
    public int request(Object request) {
        // Every new upload starts on Qiniu (0); the request is not looked at.
        return 0;
    }

    /**
     * The engine to try after {@code failedEngine} failed (Qiniu and Aliyun fall back to the IDC).
     */
    public int notify(Object request, int code, int failedEngine) {
        // Only a Qiniu or Aliyun failure leads to the IDC. Once the IDC, or any other value, fails
        // the answer is NONE, so an upload tries at most two engines. code is not looked at.
        return failedEngine == 0 || failedEngine == 1 ? 2 : NONE;
    }
}
