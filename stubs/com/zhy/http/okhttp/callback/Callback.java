// Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils, not served by any registry):
// parseNetworkResponse runs on OkHttp's thread; inProgress, onError and onResponse on the main
// thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The okhttputils Callback also has onBefore and onAfter hooks around the request; this one has
 * none.
 */
public abstract class Callback<T> {

    /** progress: fraction (0 to 1) of the request body sent; total: its size in bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
