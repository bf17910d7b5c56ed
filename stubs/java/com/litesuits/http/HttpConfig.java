/*
 * Stand-in for the LiteHttp library's settings (the library is not on Maven Central):
 * only the settings this project sets.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;

public class HttpConfig {
    final Context context;
    HttpUrlClient httpClient = new HttpUrlClient();
    String baseUrl;
    String userAgent;
    boolean detectNetwork;
    int socketTimeout;
    int connectTimeout;

    HttpConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public HttpConfig setHttpClient(HttpUrlClient client) {
        httpClient = client;
        return this;
    }

    /**
     * The convertor is ignored in this stub, as are the flags passed to setDebugged and
     * setDoStatistics, whereas LiteHttp applies each of these settings to its client.
     */
    public HttpConfig setJsonConvertor(GsonImpl convertor) {
        return this;
    }

    public HttpConfig setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public HttpConfig setDebugged(boolean debugged) {
        return this;
    }

    public HttpConfig setDoStatistics(boolean doStatistics) {
        return this;
    }

    public HttpConfig setDetectNetwork(boolean detect) {
        detectNetwork = detect;
        return this;
    }

    public HttpConfig setUserAgent(String agent) {
        userAgent = agent;
        return this;
    }

    public HttpConfig setSocketTimeout(int millis) {
        socketTimeout = millis;
        return this;
    }

    public HttpConfig setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public LiteHttp create() {
        return new LiteHttp(this);
    }
}
