/*
 * Stand-in for the LiteHttp library (not on Maven Central): executeAsync runs the
 * request's GET on its own thread and hands the body, or an HttpException, to the
 * request's listener on that thread.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.common.assist.Network;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;

public class LiteHttp {
    private final HttpConfig config;

    LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static HttpConfig build(Context context) {
        return new HttpConfig(context);
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void executeAsync(final StringRequest request) {
        new Thread() {
            public void run() {
                Response<String> response = new Response<String>();
                String body;
                try {
                    if (config.detectNetwork && !Network.isConnected(config.context)) {
                        throw new HttpException("no network");
                    }
                    body = config.httpClient.get(request.getUri(), config);
                } catch (HttpException e) {
                    request.getHttpListener().onFailure(e, response);
                    return;
                }
                request.getHttpListener().onSuccess(body, response);
            }
        }.start();
    }
}
