// Stand-in for com.zhy.http.okhttp.builder.PostFormBuilder (okhttputils, not served by any
// registry): collects the URL, headers, form fields, files and tag of a multipart POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder {

    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<RequestCall.FilePart> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Merges into the fields given before; the okhttputils builder replaces the whole map.
     */
    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /** name = form field name, filename = the name sent for the file. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new RequestCall.FilePart(name, filename, file));
        return this;
    }

    /** Throws IllegalArgumentException when no URL was given. */
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null");
        }
        return new RequestCall(url, tag, params, headers, files);
    }
}
