/*
 * Shows a live-stream detail page in an X5 WebView and lets the user share it. start passes the
 * live id plus an optional title, image and brief. initView builds the page URL from
 * PropertiesUtil's base URL, adding the user id when someone is logged in, and a separate share
 * URL. The WebViewClient keeps link navigation inside the view, logs each followed URL as an
 * analytics event, and toggles the loading and retry layouts.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaria.utils.PageAnalyticsHelper;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

public class GovernmentWebViewLiveActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout loadingLayout, shareLayout;

    /**
     * Read when the activity object is constructed, so PropertiesUtil must already be initialised;
     * the Application does this in the main process.
     */
    private String baseUrl = PropertiesUtil.getBaseUrl();
    private String liveDetailPrefix = baseUrl + "/live_detail.jsp?lvId=";
    private String liveUrl;
    private String shareUrl;
    private String liveId;
    private String title;
    private String imageUrl;
    private String brief;

    public static void start(Context context,
                             String liveId,
                             String title,
                             String imageUrl,
                             String brief) {
        Intent starter = new Intent(context, GovernmentWebViewLiveActivity.class);
        starter.putExtra("liveId", liveId);
        // Optional fields are put only when non-empty, so on the receiving side extras.getString
        // returns null for them rather than an empty string.
        if (!TextUtils.isEmpty(title)) {
            starter.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            starter.putExtra("imageUrl", imageUrl);
        }
        if (!TextUtils.isEmpty(brief)) {
            starter.putExtra("brief", brief);
        }
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        super.initData();
        webView = (WebView) findViewById(R.id.web_data);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_layout);
        shareLayout = (LinearLayout) findViewById(R.id.ll_network_detection_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar(R.string.text_live_for_details, R.drawable.ic_share_white);

        if (extras != null) {
            liveId = extras.getString("liveId");
            title = extras.getString("title");
            imageUrl = extras.getString("imageUrl");
            brief = extras.getString("brief");
            liveUrl = liveDetailPrefix + liveId;
        }
        if (UserManager.isLoggedIn()) {
            // Rebuilds the URL with the user id: lvId 42 and user 7 give
            // baseUrl/live_detail.jsp?lvId=42&userId=7. The share URL below never carries the user
            // id.
            liveUrl = liveDetailPrefix + liveId + "&userId=" + UserManager.getUserId(this);
        }
        shareUrl = baseUrl + "/weixin/zhibo.html?id=" + liveId;

        initWebView();

        webView.loadUrl(liveUrl);

        shareLayout.setOnClickListener(this);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HashMap<String, String> map = new HashMap<>();
                map.put("url", url);
                PageAnalyticsHelper.onEvent(view.getContext(), "webview", map);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingLayout.setVisibility(View.VISIBLE);
                // The layout held as shareLayout (id ll_network_detection_layout) is hidden at
                // every page start; a click on it reloads liveUrl.
                shareLayout.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.ll_network_detection_layout) {
            // Retries the starting live URL, not the page the user last navigated to.
            webView.loadUrl(liveUrl);
        }
    }

    @Override
    public void onTopBarItemClick(View v, int position) {
        super.onTopBarItemClick(v, position);

        // Position 4 of the top bar triggers sharing; other positions are handled only by the base
        // class.
        if (position == 4) {
            shareLive();
        }
    }

    private void shareLive() {
        ShareHelper.shareWithImageAndUrl(title, brief, imageUrl, shareUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_government_live_webview;
    }
}
