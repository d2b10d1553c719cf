/*
 * Passes each request on unchanged and rebuilds the response around a JsResponseBody, which
 * reports read progress to the listener given at construction.
 */
package com.velneria.network.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class JsDownloadInterceptor implements Interceptor {


    private JsDownloadListener listener;

    public JsDownloadInterceptor(JsDownloadListener listener){
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        return originalResponse.newBuilder().body(new JsResponseBody(originalResponse.body(), listener)).build();
    }
}
