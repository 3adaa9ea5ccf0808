// Stand-in for com.zhy.http.okhttp.callback.StringCallback (okhttputils, not served by any
// registry): a Callback whose result is the response body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        // A null body gives "" here; okhttputils calls string() on the body unchecked.
        return response.body() != null ? response.body().string() : "";
    }
}
