/*
 * Collects the headers for one OkayRetrofit request through a builder, dropping any entry whose
 * name or value is null. OkayRetrofit copies the resulting map onto the request in order.
 */
package com.lorvavik.romhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of one request; null names and values are left out.
 */
public class OkayHttpHead {
    public final Map<String, String> mHeadMap;

    private OkayHttpHead(Map<String, String> headMap) {
        this.mHeadMap = headMap;
    }

    public static class Builder {
        /**
         * LinkedHashMap keeps headers in the order they were set; a repeated name keeps its first
         * position but takes the later value.
         */
        private final Map<String, String> headMap = new LinkedHashMap<>();

        public Builder setHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        headMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }

        public OkayHttpHead build() {
            return new OkayHttpHead(headMap);
        }
    }
}
