// Stand-in for com.qiniu.android.storage.UpCompletionHandler (Qiniu Android SDK, not served by any
// registry): told once when an upload ends; response is the server's JSON body, or null.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
