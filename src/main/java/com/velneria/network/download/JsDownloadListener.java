/*
 * Download callbacks; JsResponseBody here calls onProgress as bytes are read.
 */
package com.velneria.network.download;

/**
 * 文件下载回调
 */

public interface JsDownloadListener {

    void onStart();
    void onProgress(double prog);
    void onError(String msg);
    void onFinish();
}
