/*
 * A WebView that, on a long press, checks its hit-test result for an image and passes the image
 * URL to its LongClickCallBack. Returning false leaves the long click unconsumed.
 */
package com.eltaria.view;

import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView implements View.OnLongClickListener {
    private LongClickCallBack callback;

    public interface LongClickCallBack {
        public void onImageLongClick(String url);
    }

    @Override
    public boolean onLongClick(View v) {
        final HitTestResult result = getHitTestResult();
        if (result.getType() == HitTestResult.IMAGE_TYPE) {
            String url = result.getExtra();
            if (callback != null) callback.onImageLongClick(url);
        }
        return false;
    }

    protected CustomWebView() {
        super(null);
    }

}
