/*
 * Wraps an OkHttp response body so that reading it reports progress, while content type and length
 * come from the wrapped body. source() wraps the underlying source once and caches it, so every
 * read goes through the same counting stream and totalRead accumulates across calls.
 */
package com.velneria.network.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应Body，读取时回调下载进度
 */

public class JsResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private JsDownloadListener listener;
    private BufferedSource bufferedSource;

    public JsResponseBody(ResponseBody responseBody, JsDownloadListener listener){
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if(bufferedSource == null){
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source){
            long totalRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream (-1) adds nothing to the running total.
                totalRead += bytesRead != -1?bytesRead:0;
                // Progress is reported only when the length is known and positive, as totalRead
                // divided by that length; for example, 512 of 2048 bytes gives 0.25.
                if(listener != null && bytesRead != -1 && responseBody.contentLength() > 0){
                    listener.onProgress((double)totalRead/(double)responseBody.contentLength());
                }

                return bytesRead;
            }
        };
    }
}
