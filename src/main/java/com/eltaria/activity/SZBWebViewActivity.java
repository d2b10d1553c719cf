/*
 * Hosts a web page in an embedded WebView and connects it to native sharing, login, image upload,
 * payment results and a user id read from the page. The static start methods pack the url and
 * optional share fields into Intent extras, and initView reads them back, configures the WebView
 * through initWebView and then calls loadPage, which may add signed query parameters and always
 * sends custom headers. The WebView clients and the JavaScript bridge write page state into shared
 * fields (pageTitle, currentUrl, userId, the upload callbacks) that share, the back handlers and
 * onActivityResult read later. Results from the file chooser, the login screen and the materials
 * screen come back through onActivityResult, which tells them apart by request code.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.bean.NewsBo;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.EltariaPayUtils;
import com.eltaria.utils.EltariaWebviewUtils;
import com.eltaria.utils.ImageFilePath;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.view.WebLongClickPopupWindow;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.ToastUtil;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义网页界面
 *
 */
public class SZBWebViewActivity extends BaseActivity {
    /**
     * Request codes checked in onActivityResult; the materials screen uses the literal 2096
     * instead of a constant.
     */
    private static final int REQUEST_LOLLIPOP_FILE_CHOOSER = 3;
    private static final int REQUEST_FILE_CHOOSER = 4;
    private static final int REQUEST_LOGIN = 9029; // 请求登录


    private WebView webView;
    /**
     * Replaced in handleLogin by the page's callbackUrl, so a successful login followed by
     * loadPage(originUrl) opens that callback page instead.
     */
    private String originUrl; // 原始链接
    private String pageTitle; //页面标题
    /**
     * Set by loadPage and by shouldOverrideUrlLoading; a click on layout_share reloads it, falling
     * back to originUrl when it is empty.
     */
    private String currentUrl; // 当前链接，重新加载时使用

    /**
     * Raw screen coordinates of the last ACTION_DOWN, recorded by the touch listener and used to
     * place the image long-press popup.
     */
    private int touchX;
    private int touchY;

    private boolean canGoBack = false; //是否执行App自定义的后退功能（返回到上一层webView），false按原样执行
    private String canShare = "1";//是否需要分享 1需要 0不需要
    private String shareUrl; //分享链接
    private String shareTitle; //分享标题
    private String shareText; //分享文字
    private String shareLogoUrl; //分享图片地址(logo文件地址，可选，不填显示默认logo)

    private LinearLayout loadingLayout;
    private LinearLayout shareLayout;


    /**
     * Only true while the shareAbout bridge call runs share(), which then shares fixed about-page
     * content instead of the page data.
     */
    private boolean shareAbout = false; //是否是分享关于我们
    /**
     * Single-Uri callback from openFileChooser; answered and cleared in onActivityResult under
     * REQUEST_FILE_CHOOSER.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Uri-array callback from onShowFileChooser; answered and cleared under
     * REQUEST_LOLLIPOP_FILE_CHOOSER.
     */
    private ValueCallback<Uri[]> filePathCallback;
    //照片的路径
    private String cameraPhotoPath;

    /**
     * Stays null until the page script calls setYJUserId; handleFda refuses to open the materials
     * screen while it is null.
     */
    private String userId; // 页面同步过来的用户id
    /**
     * Read by the final else of onActivityResult, which finishes the page for any result the
     * earlier branches do not match, such as a cancelled login.
     */
    private boolean finishOnCancel = true; // 登录未成功时是否关闭页面


    /**
     * canShare is only put when non-empty and canGoBack only when non-null, so initView otherwise
     * keeps the field defaults "1" and false.
     */
    public static void start(Context context, String url, String canShare, Boolean canGoBack) {
        Intent intent = new Intent(context, SZBWebViewActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(canShare)) {
            intent.putExtra("canShare", canShare);
        }
        if (canGoBack != null) {
            intent.putExtra("canGoBack", canGoBack.booleanValue());
        }
        context.startActivity(intent);
    }

    /**
     * For an advert the share link is the item's own url; otherwise it is the article page on the
     * web base url with the item id. A logo without "http", such as "a/b.jpg", gets the image base
     * url prepended. Empty values are left out so initView reads them as null.
     */
    public static void start(Context context, String url, NewsBo newBo) {
        Intent intent = new Intent(context, SZBWebViewActivity.class);
        intent.putExtra("url", url);

        if (newBo != null) {
            String shareTitle = newBo.getTitle();
            String shareText = newBo.getBrief();
            String shareLogoUrl = newBo.getImage();
            String shareUrl;
            if (newBo.isAdv()) {
                shareUrl = newBo.getUrl();
            } else {
                shareUrl = PropertiesUtil.getWebBaseUrl() + "weixin/article.html?id=" + newBo.getId();
            }
            if (!TextUtils.isEmpty(shareLogoUrl) && !shareLogoUrl.contains("http")) {
                shareLogoUrl = PropertiesUtil.getImageBaseUrl() + newBo.getImage();
            }

            if (!TextUtils.isEmpty(shareUrl)) {
                intent.putExtra("shareUrl", shareUrl);
            }

            if (!TextUtils.isEmpty(shareTitle)) {
                intent.putExtra("shareTitle", shareTitle);
            }

            if (!TextUtils.isEmpty(shareText)) {
                intent.putExtra("shareText", shareText);
            }

            if (!TextUtils.isEmpty(shareLogoUrl)) {
                intent.putExtra("shareLogoUrl", shareLogoUrl);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Same extras as start(Context, String, NewsBo), plus FLAG_ACTIVITY_NEW_TASK so the activity
     * can be launched from a context that is not an Activity.
     */
    public static void startOnNewTask(Context context, String url, NewsBo newBo) {
        Intent intent = new Intent(context, SZBWebViewActivity.class);
        intent.putExtra("url", url);

        if (newBo != null) {
            String shareTitle = newBo.getTitle();
            String shareText = newBo.getBrief();
            String shareLogoUrl = newBo.getImage();
            String shareUrl;
            if (newBo.isAdv()) {
                shareUrl = newBo.getUrl();
            } else {
                shareUrl = PropertiesUtil.getWebBaseUrl() + "weixin/article.html?id=" + newBo.getId();
            }
            if (!TextUtils.isEmpty(shareLogoUrl) && !shareLogoUrl.contains("http")) {
                shareLogoUrl = PropertiesUtil.getImageBaseUrl() + newBo.getImage();
            }

            if (!TextUtils.isEmpty(shareUrl)) {
                intent.putExtra("shareUrl", shareUrl);
            }

            if (!TextUtils.isEmpty(shareTitle)) {
                intent.putExtra("shareTitle", shareTitle);
            }

            if (!TextUtils.isEmpty(shareText)) {
                intent.putExtra("shareText", shareText);
            }

            if (!TextUtils.isEmpty(shareLogoUrl)) {
                intent.putExtra("shareLogoUrl", shareLogoUrl);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Passes no logo, canShare or canGoBack, so the default logo, sharing and normal back
     * behaviour apply.
     */
    public static void start(Context context, String url, String shareUrl, String shareTitle, String shareText) {
        Intent intent = new Intent(context, SZBWebViewActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(shareUrl)) {
            intent.putExtra("shareUrl", shareUrl);
        }

        if (!TextUtils.isEmpty(shareTitle)) {
            intent.putExtra("shareTitle", shareTitle);
        }

        if (!TextUtils.isEmpty(shareText)) {
            intent.putExtra("shareText", shareText);
        }

        context.startActivity(intent);
    }

    /**
     * A null or empty url opens nothing.
     */
    public static void start(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, SZBWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // initView and initWebView dereference these three views, so they must be bound before
        // those run.
        webView = (WebView) findViewById(R.id.wv_data);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        shareLayout = (LinearLayout) findViewById(R.id.layout_share);
    }

    @Override
    protected void initView() {
        super.initView();
        // Shows the share icon by default; it stays this way when no extras were passed.
        setToolbar(null, R.mipmap.ic_share_top);
        if (extras != null) {
            originUrl = extras.getString("url");

            //动态设置是否分享以及是否自定义后退：canShare=0 不需要分享，canGoBack=true 自定义返回
            canShare = extras.getString("canShare", canShare);
            canGoBack = extras.getBoolean("canGoBack", canGoBack);
            shareUrl = extras.getString("shareUrl");
            shareTitle = extras.getString("shareTitle");
            shareText = extras.getString("shareText");
            shareLogoUrl = extras.getString("shareLogoUrl");

            // canShare cannot be null here because getString falls back to the field's current
            // value.
            if (canShare.equals("0")) {//如果出现了分享的按钮，隐藏掉
                setToolbar();
            } else {
                setToolbar(null, R.mipmap.ic_share_top);
            }

        }
        // The WebView is configured, and the bridge and clients are attached, before the first
        // load so that first page already sees them.
        initWebView();

        shareLayout.setOnClickListener(this);
        loadPage(originUrl);
        registerPayCallback();
    }


    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true); // 设置放大缩小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置内部布局
        webView.getSettings().setLoadWithOverviewMode(true); //设置自适应屏幕

        // 设置H5调用原生的类
        webView.addJavascriptInterface(new JavaInterFace(SZBWebViewActivity.this), "Android");
        //监听下载事件,有些后台返回的网页要求点击下载，此处需设置下载监听把链接返回给其他程序下载比如浏览器，用系统的下载器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download itself is not handled here; the url is passed to whichever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends an app marker and the version name to the default user agent; onActivityResult
        // later inspects this same user agent string.
        webView.getSettings().setUserAgentString(userAgent + " eltariaAndroid/" + UseUtil.getAppVersionName(this) + " core/eltariaApp");

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits open the popup, placed at the last touch point 10 px lower;
                // returning false for other hits keeps the default long-press handling.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {//长按图片触发此事件
                    WebLongClickPopupWindow webLongClickPopupWindow = WebLongClickPopupWindow.Companion.create(SZBWebViewActivity.this, result);
                    webLongClickPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, touchX, touchY + 10);
                    return true;
                }
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the event still reaches the WebView for scrolling and clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2); // MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Fires on every progress update from 50 up, so the layouts are hidden and the
                // user id sync runs several times per page load.
                if (progress >= 50) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                    shareLayout.setVisibility(View.INVISIBLE);
                    syncUserIdToPage();
                }
            }

            // 选择单个图片上传
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The chosen image reaches the page only when onActivityResult answers this
                // callback.
                uploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE_CHOOSER);
            }

            // 拍照或从图库选择图片上传
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackLocal, WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so that request is not left open.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackLocal;


                // Set up the intent to capture a photo
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A camera option is prepared only when some app can handle image capture.
                if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        // At this point cameraPhotoPath is the plain absolute path that
                        // createImageFile just set; the next block rewrites it with a "file:"
                        // prefix.
                        pictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // For example "/storage/tmp.png" becomes "file:/storage/tmp.png";
                        // onActivityResult either uses it as is or removes the 5-character prefix
                        // again.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        // From API 24 the camera gets a content Uri from the FileProvider
                        // authority; older versions get a plain file Uri.
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", photoFile) : Uri.fromFile(photoFile));

                    } else {
                        // Without a target file the camera option is dropped and only the gallery
                        // is offered.
                        pictureIntent = null;
                    }
                }

                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");

                Intent[] intentArray;
                if (pictureIntent != null) {
                    intentArray = new Intent[]{pictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The gallery picker is the main intent and the camera, when present, an extra
                // initial choice; returning true tells the WebView the callback will be answered
                // later.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, REQUEST_LOLLIPOP_FILE_CHOOSER);


                return true;
            }


        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String s) {
                // Records the finished page's title for share() and syncs the user id once more.
                pageTitle = webView.getTitle();
                syncUserIdToPage();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hides the retry layout at the start of each load.
                shareLayout.setVisibility(View.GONE);
                pageTitle = webView.getTitle();
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When handleUrl does not consume the link, the default WebViewClient handling
                // decides.
                return EltariaWebviewUtils.handleUrl(view, url, new EltariaWebviewUtils.DefOnUrlHandleFunction(context) {
                    @Override
                    public boolean handle(WebView view, String url, EltariaWebviewUtils.ResponseObject responseObject) {
                        // Links using the app's own scheme are not recorded, so a retry reloads
                        // the last web page, not the in-app action.
                        if (!url.startsWith("dayooapp://")) {
                            currentUrl = url; //记录当前页面链接，以便于重新进入刷新
                        }
                        pageTitle = webView.getTitle();
                        return super.handle(view, url, responseObject);
                    }

                    @Override
                    protected void handleFda(WebView view, String url, EltariaWebviewUtils.ResponseObject responseObject, int fdaType) {
                        // The sync result reaches userId only through a runnable posted later from
                        // the bridge, so the check below sees the value stored by an earlier sync.
                        syncUserIdToPage();
                        if (userId == null) {
                            ToastUtil.INSTANCE.showToastResource(R.string.user_access_information_failed_Please_try_again_later);
                        } else {
                            // Type 1 opens the materials screen without a target and type 2 passes
                            // the page's targetId; a RESULT_OK under 2096 reloads the WebView.
                            if (fdaType == 1) {
                                FDASubmitMeterialsActivity.startForResult(SZBWebViewActivity.this.context, 2096, userId, null);
                            } else if (fdaType == 2) {
                                FDASubmitMeterialsActivity.startForResult(SZBWebViewActivity.this.context, 2096, userId, (String) responseObject.getParams().get("targetId"));
                            }
                        }
                    }

                    @Override
                    protected void handleLogin(WebView view, String url, boolean finishOnCancel, EltariaWebviewUtils.ResponseObject responseObject) {
                        // Keeps the page's choice for onActivityResult, which finishes the
                        // activity after an unsuccessful login when it is true.
                        SZBWebViewActivity.this.finishOnCancel = finishOnCancel;

                        // An empty or missing callbackUrl leaves originUrl as it was.
                        String callbackUrl = (String) responseObject.getParams().get("callbackUrl");
                        if (!TextUtils.isEmpty(callbackUrl)) {
                            originUrl = callbackUrl;
                        }
                        LoginActivity.startForResult(SZBWebViewActivity.this.context, REQUEST_LOGIN);
                    }
                }) || super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * Sets this activity's callback on the shared pay helper instance, so results are delivered to
     * this page's WebView.
     */
    private void registerPayCallback() {
        EltariaPayUtils.getInstance().setPayCallback(new EltariaPayUtils.EltariaPayCallback() {

            @Override
            public void onPayResult(int code, String msg, int version, boolean isSuccess) {
                String success = isSuccess ? "true" : "false";
                // 转义后再放入JS字符串
                String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are escaped first so the backslashes added by later replacements are
                // not doubled; for example the message it's becomes it\'s inside the single-quoted
                // JS argument. A null message is concatenated as the text null.
                webView.loadUrl("javascript:eltariaPayCallback(" + success + ",'" + safeMsg + "');");
            }
        });
    }

    /**
     * Builds the final url and headers for a load; also called for retries and after login.
     */
    private void loadPage(String url) {

        String userPhone = "";
        if (UserManager.getUser(this) != null) {
            userPhone = UserManager.getUser(this).getUserPhone();
        }
        String userId = UserManager.getUserId(this);
        // Signing needs a logged-in user id; the parameters are joined with "&", so the url is
        // expected to carry a query already. If signing throws, the url is loaded unchanged.
        if (url.contains("outlink.do") && !TextUtils.isEmpty(userId)) {//添加外链签名
            try {

                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("appKey", PropertiesUtil.getAppKey());
                urlParams.put("userId", userId);
                if (!TextUtils.isEmpty(userPhone)) {
                    urlParams.put("phone", userPhone);
                }
                // The signature covers appKey, userId and, when present, phone, and is computed
                // before sign itself is added to the map.
                urlParams.put("sign", NetUtils.sign(urlParams));

                url += ("&" + NetUtils.buildQuery(urlParams));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The about page and canShare "0" both hide the share icon.
        if (url.contains("style/about.html") || canShare.equals("0")) {//如果出现了分享的按钮，隐藏掉
            setToolbar();
        } else {
            setToolbar(null, R.mipmap.ic_share_top);
        }

        // Headers go with this load only: device token, device model, phone when logged in,
        // appKey, Referer for outlink urls and mmii when stored.
        Map<String, String> heads = new HashMap<>();
        heads.put("deviceToken", AppIdUtil.getAppId());
        heads.put("platforms", android.os.Build.MODEL);
        if (UserManager.isLogin() && !TextUtils.isEmpty(UserManager.getUser(context).getUserPhone())) {
            heads.put("phone", UserManager.getUser(context).getUserPhone());
        }
        heads.put("appKey", PropertiesUtil.getAppKey());
        if (url.contains("outlink.do?")) {
            heads.put("Referer", url);
        }

        String mmiiStr = UserManager.getMmii(this);
        if (!TextUtils.isEmpty(mmiiStr)) {
            heads.put("mmii", mmiiStr);
        }


        //进入征稿单独url
        //带上appKey,phone,userId,sign到原链接页面
        String zhengGaoUrl = PropertiesUtil.getContributionUrl();
        // For the contribution page, currentUrl stays the bare contribution url so a retry signs
        // again, and the load url is rebuilt from it, dropping any query on the incoming url. If
        // signing throws, the bare url is loaded.
        if (url.contains(zhengGaoUrl)) {
            this.currentUrl = zhengGaoUrl;

            try {
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("appKey", PropertiesUtil.getAppKey());
                urlParams.put("userId", userId);
                if (!TextUtils.isEmpty(userPhone)) {
                    urlParams.put("phone", userPhone);
                }
                urlParams.put("sign", NetUtils.sign(urlParams));
                url = zhengGaoUrl + "?" + NetUtils.buildQuery(urlParams);

            } catch (Exception e) {
                e.printStackTrace();
                url = zhengGaoUrl;
            }

        } else {
            // Here currentUrl keeps the url after any outlink parameters were appended above.
            this.currentUrl = url;
        }
        webView.loadUrl(url, heads);
    }


    /**
     * 同步用户id到页面中
     */
    private void syncUserIdToPage() {
        // Passes the value of the first element named userId to the bridge; when the page has no
        // such element the script fails and userId keeps its previous value.
        webView.loadUrl("javascript:(function(){" +
                "window.Android.setYJUserId(document.getElementsByName('userId')[0].value);" +
                "})()");
    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread, so each one posts its work with
     * runOnUiThread.
     */
    public class JavaInterFace {
        public Context context;

        public JavaInterFace(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void shareAbout() {

            // The flag is set and cleared around one share call, so only this path sends the about
            // content.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareAbout = true;
                    share(pageTitle);
                    shareAbout = false;
                }
            });

        }

        @JavascriptInterface
        public void setYJUserId(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SZBWebViewActivity.this.userId = userId;
                }
            });
        }
    }

    /**
     * Always uses the same tmp.png in the external storage root, so each capture reuses one file.
     * If creation fails the error is only logged and the File is still returned.
     */
    private File createImageFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        cameraPhotoPath = file.getAbsolutePath();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    @Override
    protected boolean interceptTopBarBack(View v) {
        // The WebView goes back only when custom back is enabled and history exists; otherwise the
        // base class handles the top bar back.
        if (webView.canGoBack() && canGoBack) {//返回并不退出
            webView.goBack();
            return true;
        } else {
            return super.interceptTopBarBack(v);
        }
    }

    @Override
    public void onTopBarItemClick(View v, int position) {
        // Position 1 goes back or closes, 2 and 3 scroll the page to the top, 4 and 5 share; other
        // positions do nothing.
        switch (position) {
            case 1: // 返回
                if (webView.canGoBack() && canGoBack) {//返回并不退出
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case 2:
            case 3: // 回到顶部
                webView.loadUrl("javascript:scrollTo(0,0);");
                break;
            case 4:
            case 5: // 分享
                share(pageTitle);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // layout_share serves as a retry: it reloads the last recorded url, or the original
            // one when none was recorded.
            case R.id.layout_share:
                if (!TextUtils.isEmpty(currentUrl)) {
                    loadPage(currentUrl);
                } else {
                    loadPage(originUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the top bar back: step back in the WebView history only when canGoBack is
        // set.
        if (webView.canGoBack() && canGoBack) {//返回并不退出
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 分享链接
     *
     * @param title 标题
     */
    private void share(String title) {

        // An empty page title falls back to a fixed string, and a passed shareTitle overrides
        // either one. The link is shareUrl when given, otherwise originUrl.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.guangzhou_daily_ocean_web_services_information_transfer);
        }
        String logoUrl;
        if (!TextUtils.isEmpty(shareLogoUrl)) {
            logoUrl = shareLogoUrl;
        } else {
            logoUrl = "http://app.example/style/images/app-logo.jpg"; //默认logo地址
        }

        if (!TextUtils.isEmpty(shareTitle)) {
            title = shareTitle;
        }

        String url = originUrl;
        if (!TextUtils.isEmpty(shareUrl)) {
            url = shareUrl;
        }

        // The about branch ignores title, text and link and shares fixed strings with the chosen
        // logo.
        if (shareAbout) {
            String weixinTitle = getString(R.string.guangzhou_daily_ocean_web_services_information_transfer);
            String qqContent = getString(R.string.guangzhou_daily_services_information_gathering_step_into_south_internet);
            ShareHelper.shareWithImageAndUrl(weixinTitle, qqContent, logoUrl, "http://app.example/article/download.html");
        } else if (!(TextUtils.isEmpty(title))) {

            ShareHelper.shareWithImageAndUrl(title, shareText, logoUrl, url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The materials screen started by handleFda uses 2096; the page is reloaded only on
        // RESULT_OK.
        if (requestCode == 2096) {
            if (resultCode == RESULT_OK) {
                webView.reload();
            }
        } else if (requestCode == REQUEST_FILE_CHOOSER) {
            if (null == uploadCallback) return;
            // Cancel or no data gives null. A pick that ImageFilePath resolves to a path is turned
            // into a file Uri; otherwise the returned Uri is kept. The callback is always answered
            // and then cleared.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (null != result) {
                String filePath = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(filePath)) {
                    result = Uri.parse("file:///" + filePath);
                }
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;

        } else if (requestCode == REQUEST_LOLLIPOP_FILE_CHOOSER && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                // No data string means the camera was used, so the result is the photo path stored
                // when the chooser opened.
                if (intent == null || intent.getDataString() == null) {
                    if (cameraPhotoPath != null) {
                        // When the user agent contains this marker the 5-character "file:" prefix
                        // is stripped, leaving the plain path.
                        if (webView.getSettings().getUserAgentString().contains("MQQBrowser")) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath.substring(5))};
                        } else {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }

                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Always answered, with null on cancel, then cleared so the next chooser starts fresh.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loadPage(originUrl);
        } else {
            // Reached by every result the branches above do not match, such as a cancelled login,
            // or a chooser result arriving after its callback was cleared.
            if (finishOnCancel) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent before its child views are removed and it is
        // destroyed.
        if (webView != null) {
            ViewGroup rootView = (ViewGroup) webView.getParent();
            if (rootView != null) {
                rootView.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_szb_webview;
    }
}
