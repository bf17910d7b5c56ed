/*
 * Stand-in for LiteHttp's string request (the library is not on Maven Central).
 */
package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;

public class StringRequest {
    private final String uri;
    private HttpListener<String> listener;

    public StringRequest(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public StringRequest setHttpListener(HttpListener<String> listener) {
        this.listener = listener;
        return this;
    }

    public HttpListener<String> getHttpListener() {
        return listener;
    }
}
