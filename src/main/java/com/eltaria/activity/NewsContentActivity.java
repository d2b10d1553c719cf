/*
 * Shows one news article in a WebView and adds native controls around it for comments, favourites,
 * sharing and text size. The start methods put a NewsBo in the intent extras. setupContent reads
 * it, loadContextDetail fetches the article detail, and loadWebUrl loads either the detail URL or
 * the one from buildFallbackUrl, with extra headers. As each page loads, injectPageScript reads
 * hidden fields from the page and passes them back through the JavaInterFace bridge registered as
 * "Android", which fills newsBo, visitCount and the favourite state. Favourite state is split into
 * favorited, from the server or page, and localFavorited, from a local record store; the
 * server-side paths clear the icon only while localFavorited is false. Links tapped in the page go
 * through shouldOverrideUrlLoading, which opens other screens by query parameter or reloads this
 * one for another article.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bean.ContextDetailBo;
import com.bean.NewsBo;
import com.bean.UserBo;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.CacheCleanUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.RealNameAuthHelper;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.view.CommentPopupWindow;
import com.eltaria.view.WebLongClickPopupWindow;
import com.gmedia.dayooapp.R;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.DefSimpleObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Article screen that is its own long-click, touch, radio-group and seek-bar listener, and also
 * receives the clicks of the views wired in setupContent through its onClick override.
 */
public class NewsContentActivity extends BaseActivity implements View.OnLongClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Returns true only on API 26 (Android 8.0) and above, false below.
     */
    @Override
    protected boolean isLandscape() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }


    private TextView tvCommentCount;
    private WebView webView;
    private LinearLayout loadingLayout;
    private ImageView imgShare;
    private LinearLayout reloadLayout;
    private ImageView imgFavorite;
    private ImageView imgComment;
    private ImageView imgTextSize;
    private TextView tvComment;
    private PopupWindow textSizePopup;
    private RadioGroup textSizeRadioGroup;
    private SeekBar textSizeSeekBar;
    private CommentPopupWindow commentPopup;

    /**
     * Text size level from 1 (small) to 4 (big). It is loaded from SpHelper, saved back whenever
     * the radio group changes, and sent both to the page's $.adjustFont and to the fallback URL.
     */
    private int fontSize;
    /**
     * Raw screen coordinates of the last touch-down on the WebView, used to place the image
     * long-press popup.
     */
    private int touchX, touchY;
    private NewsBo newsBo;
    private String channelId;
    /**
     * Favourite state from the server side: set by the detail response, by the page's collectStaus
     * field, and by a successful add or cancel request.
     */
    private boolean favorited = false;
    /**
     * Whether a local favourite record exists for newsBo's id; while it is true, the server-side
     * paths leave the filled icon in place.
     */
    private boolean localFavorited = false;
    private ContextDetailBo contextDetail;
    private String userId;
    /**
     * Guards the read credit report so only one request is in flight; after a success it stays
     * true for the rest of this activity, since no page start resets it.
     */
    private boolean readReported = false;
    /**
     * Reset on every page start and set at the first progress tick of 60 or more, so the early
     * script injection happens once per page.
     */
    private boolean pageScriptInjected = false;
    /**
     * Visit count read from the page's visit field; returned to the caller as "visitCount", or "0"
     * when it was never set.
     */
    public String visitCount;
    private View commentLayout;

    /**
     * Starts this screen for a result from an Activity, an androidx Fragment or a platform
     * Fragment, passing resultCode as the request code. Any other obj returns without starting
     * anything. The channelId extra is added only when non-empty, so in that case setupContent
     * reads it as null.
     */
    public static void startForResult(Object obj, int resultCode, NewsBo newsBo, String channelId) {
        Intent intent = null;
        if (obj instanceof Activity) {
            intent = new Intent((Activity) obj, NewsContentActivity.class);
        } else if (obj instanceof Fragment) {//导入的是兼容包里面的Fragment
            Fragment fragment = (Fragment) obj;
            intent = new Intent(fragment.getContext(), NewsContentActivity.class);
        } else if (obj instanceof android.app.Fragment) {//导入的不是兼容包里面的Fragment
            android.app.Fragment fragment = (android.app.Fragment) obj;
            intent = new Intent(fragment.getActivity(), NewsContentActivity.class);
        } else {
            return;
        }
        // The intent is built only for the three handled types, so it is non-null by this point.
        intent.putExtra("news", newsBo);
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra("channelId", channelId);
        }
        if (obj instanceof Activity) {
            ((Activity) obj).startActivityForResult(intent, resultCode);
        } else if (obj instanceof Fragment) {//导入的是兼容包里面的Fragment
            ((Fragment) obj).startActivityForResult(intent, resultCode);
        } else if (obj instanceof android.app.Fragment) {//导入的不是兼容包里面的Fragment
            ((android.app.Fragment) obj).startActivityForResult(intent, resultCode);
        }
    }

    public static void start(Context context, NewsBo newsBo) {
        Intent intent = new Intent(context, NewsContentActivity.class);
        intent.putExtra("news", newsBo);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as a service or the
     * application, start this screen.
     */
    public static void startOnNewTask(Context context, NewsBo newsBo) {
        Intent intent = new Intent(context, NewsContentActivity.class);
        intent.putExtra("news", newsBo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_content;
    }

    /**
     * Only binds views. setupContent, run from initView, uses these fields, so they must be bound
     * before it runs.
     */
    @Override
    protected void initData() {
        super.initData();
        tvComment = (TextView) findViewById(R.id.text_comment);
        webView = (WebView) findViewById(R.id.wv_data);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        reloadLayout = (LinearLayout) findViewById(R.id.layout_reload);
        imgShare = (ImageView) findViewById(R.id.img_share);
        commentLayout = findViewById(R.id.layout_comment);
        imgTextSize = (ImageView) findViewById(R.id.img_textsize);
        imgFavorite = (ImageView) findViewById(R.id.img_favorite);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        imgComment = (ImageView) findViewById(R.id.img_comment);

    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        setupContent();
        // SwipeBackHelper.onCreate here pairs with the onPostCreate and onDestroy calls below; the
        // page can also toggle swipe-back through the bridge.
        SwipeBackHelper.onCreate(this);
    }


    private void clearCache() {
        CacheCleanUtils.clearWebViewCookies(context);
    }

    /**
     * Wires click listeners, reads the user id and saved text size, takes the article from the
     * extras and starts the detail request. It also runs again from onActivityResult, so the user
     * id and favourite state are re-read after a login returns.
     */
    private void setupContent() {
        reloadLayout.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        webView.setOnClickListener(this);
        imgComment.setOnClickListener(this);
        imgTextSize.setOnClickListener(this);
        imgFavorite.setOnClickListener(this);
        userId = UserManager.getUserId(this);
        fontSize = SpHelper.INSTANCE.getTextSize();
        if (extras != null) {
            newsBo = (NewsBo) extras.getSerializable("news");
            channelId = extras.getString("channelId");
        }
        // Without an article there is nothing to load, so the screen shows a toast and closes; the
        // early return also skips refreshFavoriteState, which needs newsBo's id.
        if (newsBo == null) {
            ToastUtil.INSTANCE.showToast("访问路径异常，请稍后重试");
            finish();
            return;
        } else {
            loadContextDetail();
        }
        // Runs before the asynchronous detail response arrives, so the icon first reflects the
        // local record; onContextDetail may later set it filled from the server status.
        refreshFavoriteState();
    }

    /**
     * Requests the article detail for the current user, news id, advert flag and channel. The
     * response sets the server favourite flag and the comment badge and picks the URL. An error
     * message still loads the article through buildFallbackUrl, so the page is shown either way.
     */
    private void loadContextDetail() {
        NetworkManager.INSTANCE.getRmcRemoteApi()
                .getNewsDetail(userId, newsBo.getId(), newsBo.isAdv(), channelId)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver(context, false) {
                    @Override
                    protected void onSuccess(Object contexDetailtBo) {
                        onContextDetail((ContextDetailBo) contexDetailtBo);
                    }

                    @Override
                    protected void showMessage(Object response) {
                        // Forwards to the BaseResponse overload below, which shows the message and
                        // then loads the fallback URL.
                        showMessage((BaseResponse) response);
                    }

                    protected void onContextDetail(ContextDetailBo contexDetailtBo) {
                        // A collect status of 1 marks the article as favourited. Otherwise the
                        // icon is cleared only when no local record exists, so a locally saved
                        // favourite keeps its filled icon.
                        if (contexDetailtBo != null && contexDetailtBo.getCollectStaus() == 1) {
                            favorited = true;
                            imgFavorite.setImageResource(R.mipmap.ic_favorite);
                        } else {
                            favorited = false;
                            if (!localFavorited) {
                                imgFavorite.setImageResource(R.mipmap.ic_favorite_no);
                            }
                        }
                        contextDetail = contexDetailtBo;
                        if (contextDetail != null && contextDetail.getCount() > 0) {
                            tvCommentCount.setVisibility(View.VISIBLE);
                            // The badge is capped at two digits: a count of 150 shows "99+", 42
                            // shows "42", and a count of 0 or a null detail hides it.
                            tvCommentCount.setText(contextDetail.getCount() > 99 ? "99+" : "" + contextDetail.getCount());
                        } else {
                            tvCommentCount.setVisibility(View.GONE);
                        }
                        if (contextDetail != null) {
                            loadWebUrl(contextDetail.getUrl());
                        } else {
                            loadWebUrl(buildFallbackUrl());
                        }
                    }

                    @Override
                    protected void showMessage(BaseResponse bo) {
                        super.showMessage(bo);
                        loadWebUrl(buildFallbackUrl());
                    }
                });
    }

    /**
     * Builds the article URL from the base URL and the news id, adding userId, channelId and
     * fontSize only when each is set. For id 1001, no user, channel 7 and font level 3 it gives
     * base + "article/document.do?shId=1001&channelId=7&fontSize=3".
     */
    private String buildFallbackUrl() {
        String url;
        if (TextUtils.isEmpty(userId)) {
            url = PropertiesUtil.getBaseUrl() + "article/document.do?shId=" + newsBo.getId();
        } else {
            url = PropertiesUtil.getBaseUrl() + "article/document.do?shId=" + newsBo.getId() + "&userId=" + userId;
        }
        if (!TextUtils.isEmpty(channelId)) {
            url = url + "&channelId=" + channelId;
        }
        if (fontSize > 0) {
            url = url + "&fontSize=" + fontSize;
        }
        return url;
    }

    /**
     * 刷新收藏按钮状态
     */
    private void refreshFavoriteState() {
        // The icon here follows only the local record keyed by "favorite" and the news id,
        // overwriting any server state shown before; favorited is left untouched.
        localFavorited = UseUtil.isRecordSaved("favorite", "" + newsBo.getId(), this);
        if (localFavorited) {
            imgFavorite.setImageResource(R.mipmap.ic_favorite);
        } else {
            imgFavorite.setImageResource(R.mipmap.ic_favorite_no);
        }
    }

    /**
     * Builds the full-screen text size popup, and tapping top_view dismisses it. It is rebuilt on
     * each page start, so the text size button does nothing until the first page has started.
     */
    private void initTextSizePopup() {
        View view = View.inflate(this, R.layout.change_text_size_pop, null);
        textSizeRadioGroup = (RadioGroup) view.findViewById(R.id.rg_group);
        view.findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSizePopup.dismiss();
            }
        });
        textSizePopup = new PopupWindow(this);
        textSizePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textSizePopup.setContentView(view);
        textSizePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        textSizePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        textSizePopup.setBackgroundDrawable(colorDrawable);
        textSizePopup.setOutsideTouchable(true);
        textSizePopup.setFocusable(true);
        textSizePopup.update();
        textSizeSeekBar = (SeekBar) view.findViewById(R.id.sb_changesize);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        // The radio listener is attached before the button below is checked, so if checking
        // changes the selection, onCheckedChanged runs and sends the level to the page and to
        // SpHelper again.
        textSizeRadioGroup.setOnCheckedChangeListener(this);
        // fontSize is a level from 1 to 4. It picks radio button fontSize - 1 and the snap point of
        // that button, so level 2 selects the second button and sets progress to 33.
        int progress = new int[]{0, 33, 65, 100}[fontSize - 1];
        textSizeSeekBar.setProgress(progress);
        RadioButton radioButton = (RadioButton) textSizeRadioGroup.getChildAt(fontSize - 1);

        radioButton.setChecked(true);
    }

    /**
     * Configures the WebView and its clients and loads url. It runs for each detail response, so
     * every call installs fresh clients and registers the "Android" bridge again.
     */
    private void loadWebUrl(String url) {
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress is reported many times per load; the script injection and font call run
                // at the first tick of 60 or more of each page.
                if (i >= 60 && !pageScriptInjected) {
                    pageScriptInjected = true;
                    injectPageScript();
                    loadingLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    NewsContentActivity.this.webView.loadUrl("javascript:$.adjustFont(" + fontSize + ");");
                }
                //上报已读
                if (i > 90 && UserManager.isLogin() && !readReported) {
                    // Set before the request so later ticks above 90 send no duplicates; the
                    // failure and error callbacks reset it so a later tick can try again.
                    readReported = true;
                    // Reports a "read_news" credit with the user id and phone number; on success
                    // the toast shows the server's message.
                    NetworkManager.INSTANCE.getRemoteApi()
                            .addCredit(UserManager.getUserId(context), UserManager.getUser(NewsContentActivity.this.context).getUserPhone(), "read_news")
                            .compose(getObservableTransformer())
                            .subscribe(new DefSimpleObserver<BaseResponse<Object>>(NewsContentActivity.this.context, false) {
                                @Override
                                protected void onSuccess(BaseResponse<Object> bo) {
                                    readReported = true;
                                    ToastUtil.INSTANCE.showToast(bo.getMessage());
                                }

                                @Override
                                protected void onFailure(BaseResponse<Object> bo) {
                                    readReported = false;
                                }

                                @Override
                                protected void handleError(Throwable ex) {
                                    readReported = false;
                                }
                            });
                }
                super.onProgressChanged(webView, i);
            }
        });
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Passing false limits the clear to the in-memory cache, as in the WebView API.
        webView.clearCache(false);
        //允许js在webview中打开网页
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        // Appends app markers and the app version name to the default user agent, so requests from
        // this WebView carry them.
        String userAgent = webView.getSettings().getUserAgentString() + " app/newsAndroid core/" + "newsApp" + " newsAndroid/" + UseUtil.getAppVersionName(this);
        webView.getSettings().setUserAgentString(userAgent);
        LogUtil.INSTANCE.d("webview userAgent:" + webView.getSettings().getUserAgentString());
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes JavaInterFace as window.Android; injectPageScript calls its setters through this
        // name.
        webView.addJavascriptInterface(new JavaInterFace(this), "Android");
        webView.setOnLongClickListener(this);
        webView.setOnTouchListener(this);
        // A zoom of 100 keeps the page at its own size whatever the system font scale; text size
        // changes only through $.adjustFont.
        webView.getSettings().setTextZoom(100);
        // mmii is sent only for a logged-in user; deviceToken is always sent, and is empty when
        // AppIdUtil.getAppId throws.
        Map<String, String> extraHeaders = new HashMap<>();
        if (UserManager.isLogin()) {
            String mmii = UserManager.getMmii(context);
            extraHeaders.put("mmii", mmii);
            LogUtil.INSTANCE.d("webview mmii set");
        }
        String deviceToken = "";
        try {
            deviceToken = AppIdUtil.getAppId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        extraHeaders.put("deviceToken", deviceToken);
        LogUtil.INSTANCE.d("webview deviceToken:" + deviceToken);
        webView.loadUrl(url, extraHeaders);
        //Webview的另外一个回调WebviewClient，重写WebviewClient并覆写里面的方法
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Also covers pages that finish before a progress tick reaches 60. The bar state
                // and the script are applied again here, so the script normally runs twice per
                // page.
                loadingLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                NewsContentActivity.this.webView.getSettings().setJavaScriptEnabled(true);
                injectPageScript();

                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.INSTANCE.d("webview", url);
                if (url.contains("target=_blank")) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    String cntType = uri.getQueryParameter("cntType");
                    String shId = uri.getQueryParameter("shId");
                    boolean isRWNewContext = false;
                    // isRW=1 keeps the link inside this screen: it blocks the mall and cntType 3
                    // hand-offs, and for cntType values other than 1, 2 and 4 it loads the URL in
                    // place.
                    if (!TextUtils.isEmpty(uri.getQueryParameter("isRW")) && "1".equals(uri.getQueryParameter("isRW"))) {
                        isRWNewContext = true;
                    }

                    String mall = uri.getQueryParameter("mall");
                    // mall=true passes 3 and the URL to MainActivity.start and closes this screen.
                    if (!TextUtils.isEmpty(mall) && mall.equals("true") && !isRWNewContext) {
                        //商城嵌套url
                        MainActivity.start(context, 3, url);
                        finish();
                    } else if (!TextUtils.isEmpty(cntType) && !cntType.equals("null")) {
                        // Branches 1 and 2 declare a local newsBo that shadows the field, so the
                        // article held by this screen is left unchanged. Types 1 and 3 close this
                        // screen, while 2 and 4 keep it open below the new one.
                        if (Integer.parseInt(cntType) == 1) {//图集
                            NewsBo newsBo = new NewsBo();
                            newsBo.setId(shId);
                            newsBo.setType(Integer.parseInt(cntType));
                            PicsContentActivity.start(context, newsBo);
                            finish();
                        } else if (Integer.parseInt(cntType) == 3
                                && !isRWNewContext) {
                            SZBWebViewActivity.start(context, url, newsBo);
                            finish();
                        } else if (Integer.parseInt(cntType) == 2) {//专题
                            NewsBo newsBo = new NewsBo();
                            newsBo.setId(shId);
                            newsBo.setType(Integer.parseInt(cntType));
                            SpecialContentActivity.Companion.start(context, newsBo);
                        } else if (Integer.parseInt(cntType) == 4) {
                            //播放直播
                            LiveVideoActivity.start(context, shId, null);
                        } else if (isRWNewContext) {
                            webView.loadUrl(url);
                        } else {
                            // Any other content type reloads this screen for article shId: the
                            // field newsBo and channelId are replaced, a new detail request loads
                            // its URL, and the favourite icon is re-read for the new id.
                            newsBo = new NewsBo();
                            newsBo.setId(shId);
                            channelId = "";
                            newsBo.setAdv(false);
                            loadContextDetail();
                            refreshFavoriteState();
                            injectPageScript();
                        }
                    } else {
                        // A link with no cntType loads in place and newsBo is reset to an empty
                        // article; the injected script refills it from the new page through the
                        // bridge.
                        webView.loadUrl(url);
                        newsBo = new NewsBo();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Cleared so the first progress tick of 60 or more on this new page injects the
                // script again.
                pageScriptInjected = false;
                loadingLayout.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                // The popup is rebuilt on every page start from the current fontSize.
                initTextSizePopup();
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancels any load that reports a certificate error, so such a page is not shown.
                sslErrorHandler.cancel();
            }
        });

    }

    /**
     * 向webview注入h5方法
     */
    private void injectPageScript() {
        Log.d("NewsContent", "addJavaInterFace");

        // Every element is read before any bridge call, so if one id is missing from the page the
        // script throws and none of the setters run. This runs at the first progress tick of 60 and
        // up and again on page finish, so each setter must tolerate repeated calls.
        webView.loadUrl("javascript:(function(){" +
                "var title = document.getElementById(\"title\").innerText;" +
                "var brief = document.getElementById(\"brief\").value;" +
                "var cntxId = document.getElementById(\"cntxId\").value;" +
                "var author = document.getElementById(\"author\").value;" +
                "var source = document.getElementById(\"source\").value;" +
                "var crtTime = document.getElementById(\"crtTime\").value;" +
                "var collectStaus = document.getElementById(\"collectStaus\").value;" +
                "var visit = document.getElementById(\"visit\").value;" +
                "window.Android.setVisit(visit);" +
                "window.Android.setTitle(title);" +
                "window.Android.setBrief(brief);" +
                "window.Android.setId(cntxId);" +
                "window.Android.setAuthor(author);" +
                "window.Android.setSource(source);" +
                "window.Android.setCrtTime(crtTime);" +
                "window.Android.setIsFavorite(collectStaus);" +
                "})()");
    }

    /**
     * 以下为JS操作Native方法
     */
    public class JavaInterFace {
        public Context context;

        public JavaInterFace(Context context) {
            this.context = context;
        }


        /**
         * Bridge methods are called on a WebView thread, not the main thread. That is why the ones
         * touching views post through runOnUiThread, while the plain setters write newsBo and
         * visitCount directly.
         */
        @JavascriptInterface
        public void setTitle(String title) {
            newsBo.setTitle(title);
        }

        @JavascriptInterface
        public void setAuthor(String author) {
        }

        @JavascriptInterface
        public void setId(String id) {
            // The page's cntxId replaces the article id, so later favourite, comment and share
            // calls use the id the page reports.
            newsBo.setId(id);
        }

        @JavascriptInterface
        public void setSource(String source) {
            newsBo.setResourceName(source);
        }


        @JavascriptInterface
        public void setCrtTime(String crtTime) {
        }


        @JavascriptInterface
        public void setVisit(String visit) {
            visitCount = visit;
        }


        @JavascriptInterface
        public void setIsFavorite(String collectStaus) {
            // "1" marks the article favourited; any other value clears the icon only when no local
            // record exists, matching onContextDetail.
            if (collectStaus.equals("1")) {
                favorited = true;
                //收藏刷新
                NewsContentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imgFavorite != null) {
                            imgFavorite.setImageResource(R.mipmap.ic_favorite);
                        }
                    }
                });
            } else {
                favorited = false;
                if (!localFavorited) {
                    //取消收藏刷新
                    NewsContentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imgFavorite != null) {
                                imgFavorite.setImageResource(R.mipmap.ic_favorite_no);
                            }
                        }
                    });
                }
            }
        }


        @JavascriptInterface
        public void setBrief(String brief) {
            // Fills only an empty brief, so a brief already held by newsBo is kept.
            if (TextUtils.isEmpty(newsBo.getBrief())) {
                newsBo.setBrief(brief);
            }
        }

        @JavascriptInterface
        public void stopSwipeBackHelper() {
            // Lets the page turn off this screen's swipe-back gesture; startSwipeBackHelper below
            // turns it on again. Both switch to the main thread because bridge calls arrive off
            // it.
            NewsContentActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {//运行在主线程中
                    SwipeBackHelper.getCurrentPage(NewsContentActivity.this).setSwipeBackEnable(false);
                }
            });
        }

        @JavascriptInterface
        public void startSwipeBackHelper() {
            NewsContentActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {//运行在主线程中
                    SwipeBackHelper.getCurrentPage(NewsContentActivity.this).setSwipeBackEnable(true);
                }
            });
        }

    }


    /**
     * Maps the checked button to a level and a snap point; an unmatched id keeps level 3 without
     * moving the seek bar. The level goes to the page's $.adjustFont, to fontSize and to SpHelper,
     * so the next page and later openings of this screen use it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int level = 3;
        switch (checkedId) {
            case R.id.big:
                textSizeSeekBar.setProgress(100);
                level = 4;
                break;
            case com.hhl.library.R.id.middle:
                textSizeSeekBar.setProgress(33);
                level = 2;
                break;
            case R.id.small:
                textSizeSeekBar.setProgress(0);
                level = 1;
                break;
            case R.id.standard:
                textSizeSeekBar.setProgress(65);
                level = 3;
                break;
        }
        Log.d("NewsContent", "调整字体大小");
        webView.loadUrl("javascript:$.adjustFont(" + level + ");");
        fontSize = level;
        SpHelper.INSTANCE.setTextSize(level);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only image hit types open WebLongClickPopupWindow, placed at the last touch-down point
        // and 10 px lower. Returning false for everything else leaves the long press to the
        // WebView.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        if (type == 5 //处理图片
                || type == 6 // 链接中的图片
                || type == 8) // 带有链接的图片类型
        {
            WebLongClickPopupWindow.Companion.create(this, result)
                    .showAtLocation(v, Gravity.START | Gravity.TOP, touchX, touchY + 10);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only records the press point for onLongClick; returning false lets the WebView still
        // handle the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Reloads the page; onPageStarted then hides this reload layout again.
            case R.id.layout_reload:
                webView.reload();
                break;
            case R.id.text_comment://文章评论
            /**
             *需要判断是否需要实名认证
             */
                String id = UserManager.getUserId(this);
                long uId;
                try {
                    uId = Long.parseLong(id);
                } catch (Exception e) {
                    uId = -1;
                    e.printStackTrace();
                }
                if (uId == -1) {
                    LoginActivity.start(context);
                } else {
                    showCommentPopup();
                }
                break;
            case R.id.img_textsize:
                // textSizePopup exists only once a page has started, so this does nothing before
                // then.
                if (textSizePopup != null && !textSizePopup.isShowing()) {
                    textSizePopup.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.img_comment:
                CommentListActivity.Companion.start(context, newsBo);
                break;
            case R.id.img_favorite:
                // Either flag counts as favourited, so a tap cancels. The icon flips at once,
                // without waiting for the request.
                if (favorited || localFavorited) {
                    cancelFavorite();
                    imgFavorite.setImageResource(R.mipmap.ic_favorite_no);
                } else {
                    addFavorite();
                    imgFavorite.setImageResource(R.mipmap.ic_favorite);
                }
                break;
            case R.id.img_share://文章分享
                shareNews();
                break;
        }
    }

    /**
     * 网页可以后退时回退并刷新收藏状态，否则带结果关闭页面
     */
    @Override
    protected boolean interceptTopBarBack(View backView) {
        // After goBack the article is reset to empty, and the script and refreshFavoriteState run
        // at once; onPageFinished injects the script again for the page shown after going back.
        // Returns true in both branches.
        if (webView.canGoBack()) {
            webView.goBack();
            newsBo = new NewsBo();
            injectPageScript();
            refreshFavoriteState();
        } else {
            finishWithResult();
        }
        return true;
    }

    @Override
    public void onTopBarItemClick(View v, int position) {
        super.onTopBarItemClick(v, position);
        // Top-bar items 2 and 3 scroll the page back to the top.
        if (position == 2 || position == 3) {
            webView.loadUrl("javascript:scrollTo(0,0);");
        }
    }

    /**
     * 取消收藏
     */
    private void cancelFavorite() {
        // Both branches first remove the local record and re-read localFavorited. A logged-in user
        // also calls the addFavorite endpoint with "2", where addFavorite below passes "1".
        // favorited clears only when that request succeeds, so after a failure the next tap
        // cancels again. Only the logged-out branch shows a toast.
        if (TextUtils.isEmpty(userId)) {
            UseUtil.removeFavorite(context, "" + newsBo.getId());
            ToastUtil.INSTANCE.showToast(getString(R.string.cancel_collection));
            localFavorited = UseUtil.isRecordSaved("favorite", "" + newsBo.getId(), this);
        } else {
            UseUtil.removeFavorite(context, "" + newsBo.getId());
            localFavorited = UseUtil.isRecordSaved("favorite", "" + newsBo.getId(), this);
            NetworkManager.INSTANCE.getRmctodoApi()
                    .addFavorite(userId, newsBo.getId(), "2", newsBo.isAdv())
                    .compose(getObservableTransformer())
                    .subscribe(new DefObserver<Boolean>(context) {
                        @Override
                        protected void onSuccess(Boolean result) {
                            favorited = false;
                        }
                    });
        }
    }

    /**
     * 信息“查看”页面的评论功能
     */
    private void sendComment(String strInfo) {
        // An empty comment only shows a toast. The user id is read fresh from UserManager rather
        // than from the field, so a login made since setupContent is seen.
        if (TextUtils.isEmpty(strInfo)) {
            ToastUtil.INSTANCE.showToast(getString(R.string.please_fillcomment));
            return;
        }
        String userId = UserManager.getUserId(this);
        if (TextUtils.isEmpty(userId)) {//用户没有登录
            LoginActivity.start(context);
            return;
        }
        NetworkManager.INSTANCE.getRmctodoApi()
                .addComment(userId, newsBo.getId(), newsBo.isAdv(), strInfo)
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Boolean>(context) {
                    @Override
                    protected void onSuccess(Boolean result) {
                        if (result != null && result) {
                            ToastUtil.INSTANCE.showToast(getResources().getString(R.string.text_comment_success));
                            if (commentPopup != null) {
                                commentPopup.clearInput();
                                commentPopup.dismiss();
                            }
                            // Calls the page's own $.goPlace after a successful post; a false or
                            // null result only shows the failure toast.
                            webView.loadUrl("javascript:$.goPlace()");
                        } else {
                            ToastUtil.INSTANCE.showToast(getResources().getString(R.string.text_comment_fail));
                        }
                    }
                });
    }

    /**
     * 添加收藏
     */
    private void addFavorite() {
        // The local record is saved and the toast shown before any network call, so a logged-out
        // user still gets a local favourite; favorited becomes true only on a successful server
        // response.
        String userId = UserManager.getUserId(this);
        UseUtil.addFavorite(newsBo, this);
        ToastUtil.INSTANCE.showToast(getString(R.string.successful_collection));
        localFavorited = UseUtil.isRecordSaved("favorite", "" + newsBo.getId(), this);

        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String shId = newsBo.getId();
        NetworkManager.INSTANCE.getRmctodoApi()
                .addFavorite(userId, shId, "1", newsBo.isAdv())
                .compose(getObservableTransformer())
                .subscribe(new DefObserver<Boolean>(context) {
                    @Override
                    protected void onSuccess(Boolean result) {
                        favorited = true;
                    }
                });
    }

    private void shareNews() {
        // Shares a link built from the base URL and news id. When the article or the detail
        // response carries the RW flag, the WebView's current URL is shared instead. Because &&
        // binds tighter than ||, contextDetail is read only when non-null.
        String url = PropertiesUtil.getBaseUrl() + "weixin/article.html?id=" + newsBo.getId();
        if (newsBo.isRW() || contextDetail != null && contextDetail.isRW()) {
            url = webView.getUrl();
        }
        ShareHelper.shareWithImageAndUrl(newsBo.getTitle(), newsBo.getBrief(), newsBo.getImage(), url);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb snaps it to a level. RadioGroup.check ignores the id that is already
        // checked, so onCheckedChanged fires only when the selection changes; a release at 90
        // checks big, sends level 4 and leaves progress at 100.
        double progress = seekBar.getProgress();
        // Snap points are 0, 33, 65 and 100. Each cut-off lies about halfway between neighbouring
        // points, so 16.5 splits 0 and 33, 49.5 splits 33 and 65, and 82.5 splits 65 and 100. A
        // release at 40 checks middle and snaps to 33.
        if (progress >= 0 && progress <= 16.5) {
            textSizeRadioGroup.check(R.id.small);
            seekBar.setProgress(0);
        } else if (progress > 16.5 && progress <= 49.5) {
            textSizeRadioGroup.check(com.hhl.library.R.id.middle);
            seekBar.setProgress(33);
        } else if (progress > 49.5 && progress <= 82.5) {
            textSizeRadioGroup.check(R.id.standard);
            seekBar.setProgress(65);
        } else {
            textSizeRadioGroup.check(R.id.big);
            seekBar.setProgress(100);
        }
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded so the WebView stops and restarts its page work together
        // with the activity.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Calls CacheCleanUtils.clearWebViewCookies on every resume, before the WebView resumes.
        clearCache();
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    private void showCommentPopup() {
        // A null user does nothing. A user with idVerify set gets the comment popup, created once
        // and reused; otherwise the real-name dialog appears only when identifyType is not 0.
        UserBo user = UserManager.getUser(context);
        if (user != null) {
            if (user.getIdVerify() != null) {
                if (commentPopup == null) {
                    commentPopup = new CommentPopupWindow(context);
                    commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    commentPopup.setOnCommentSendListener(
                            new CommentPopupWindow.OnCommentSendListener() {
                                @Override
                                public void onCommentSend(String content) {
                                    sendComment(content);
                                }
                            });
                }
                commentPopup.showAtLocation((View) findViewById(R.id.layout_root),
                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                if (user.getIdentifyType() != 0)
                    showRealNameAuth(user);
            }
        }
    }

    private void showRealNameAuth(UserBo userInfo) {
        // Confirming the real-name dialog closes this screen; cancelling runs clearCache only for
        // identifyType 1.
        RealNameAuthHelper.show(context, userInfo, new RealNameAuthHelper.OnButtonClickListener() {
            @Override
            public void onConfirm(DialogInterface dialog, UserBo user) {
                NewsContentActivity.this.finish();
            }

            @Override
            public void onCancel(DialogInterface dialog, UserBo user) {
                if (user.getIdentifyType() == 1) {
                    clearCache();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed only if it is showing. The WebView is detached from its parent
        // before destroy, so the view tree no longer holds it.
        super.onDestroy();
        if (textSizePopup != null && textSizePopup.isShowing()) {
            textSizePopup.dismiss();
            textSizePopup = null;
        }

        if (null != webView) {
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (null != viewGroup) {
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK reruns setupContent, which re-reads the user id and
        // reloads the detail and favourite state; the click listeners are simply set again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setupContent();
        }
    }

    private void finishWithResult() {
        // Returns RESULT_CANCELED with newsBoId, "" when newsBo is null, and visitCount, "0" when
        // the page never reported one.
        Intent intent = new Intent();
        String newsId = "";
        if (newsBo != null) {
            newsId = "" + newsBo.getId();
        }
        intent.putExtra("newsBoId", newsId);
        intent.putExtra("visitCount", visitCount == null ? "0" : visitCount);
        setResult(RESULT_CANCELED, intent);//返回一个返回值
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
