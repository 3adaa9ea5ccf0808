// Stand-in for com.qiniu.android.http.ResponseInfo (Qiniu Android SDK, not served by any
// registry): the outcome of an upload. statusCode is the HTTP status, or a negative code for a
// failure before any answer: -2 cancelled, -3 bad file, -5 no token, -6 empty data, -1 other
// network error, -1001 timed out, -1003 unknown host, -1004 cannot connect.
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int NETWORK_ERROR = -1;
    public static final int CANCELLED = -2;
    public static final int INVALID_FILE = -3;
    public static final int INVALID_TOKEN = -5;
    public static final int ZERO_SIZE_FILE = -6;
    public static final int TIMED_OUT = -1001;
    public static final int UNKNOWN_HOST = -1003;
    public static final int CANNOT_CONNECT_TO_HOST = -1004;

    /**
     * The SDK's class carries more, such as the request id.
     */
    public final int statusCode;
    /** Null when the upload succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
