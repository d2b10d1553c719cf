/*
 * Loads a channel link in a web view whose title and link travel in the fragment arguments from
 * newInstance. onRootViewInflated looks up the web view and loading overlay, then initData reads
 * the link, turns on scripts, DOM storage and wide viewport, installs the link handler and loads
 * the page. reload shows the overlay before loading and a finished page hides it again. Until the
 * views are found, reload and refresh do nothing.
 */
package com.eltaria.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gmedia.dayooapp.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 链接频道(channelType 1): 在网页视图中显示频道的外链
 */
public class WebViewFragment extends BaseFragment {
    /**
     * The channel link; a tap on the selected tab loads it again.
     */
    public String url;
    private WebView webView;
    private View loadingView;

    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected String getPageName() {
        // With null arguments the name part becomes the text "null", since string concatenation
        // turns a null into that word.
        return "频道" + (arguments != null ? arguments.getString("name") : null);
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        super.onRootViewInflated(rootView);
        // initData uses webView without a null check, so it relies on this lookup having run
        // first.
        webView = rootView.findViewById(R.id.webview);
        loadingView = rootView.findViewById(R.id.layout_loading);
    }

    @Override
    protected void initData() {
        super.initData();
        if (arguments != null) {
            // When arguments exist they replace any url set on the field beforehand.
            url = arguments.getString("url");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Web links stay in this page; other schemes are not opened.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    view.loadUrl(link);
                }
                // Returning true for every link keeps the view from navigating on its own, so the
                // loadUrl above is the only navigation. It does not show the overlay again.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                // Runs after every finished page, including those from refresh, which never shows
                // the overlay.
                loadingView.setVisibility(View.GONE);
            }
        });
        reload(url);
    }

    public void reload(String url) {
        // A null or empty link, or a call before the views are found, is ignored. The parameter
        // shadows the field, so the stored url keeps its value.
        if (webView != null && !TextUtils.isEmpty(url)) {
            loadingView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * Reloads the page on screen.
     */
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }
}
