/*
 * Hosts the shop web page inside an embedded browser view and bridges it to the native app. After
 * the view is inflated, initData configures the browser, loads a starting URL and then fetches a
 * remote config that may swap the page for a redirect URL. buildShopUrl and syncLoginToWeb pass
 * the app user's profile to the page, and the loggedInToWeb flag they set is what later triggers a
 * logged-out reset on tab selection or visibility. The back button is routed through handleBack,
 * which walks browser history and guards payment pages. Pages can call back through the
 * JsInterface bridge, and file picks come back through onActivityResult.
 */
package com.eltaria.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bean.NewsBo;
import com.bean.UserBo;
import com.bean.VersionInfoBo;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.eltaria.EltariaApplication;
import com.eltaria.activity.LoginActivity;
import com.eltaria.events.DisplayConfigChangeEvent;
import com.eltaria.utils.AppIdUtil;
import com.eltaria.utils.EventBusManager;
import com.eltaria.utils.LocationUtils;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.ShareHelper;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.eltaria.view.TopBar;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.App;
import com.velneria.baseblock.util.LogUtil;
import com.velneria.baseblock.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Substring that marks a payment page in handleBack, where going back first asks the user to
     * confirm cancelling payment.
     */
    private static final String PAY_GATEWAY_KEY = "Paygateway";

    private TopBar topBar;
    private WebView webView;
    /**
     * Shop entry URL read from properties when the fragment is created; buildShopUrl appends query
     * parameters to it before loading.
     */
    private String baseUrl = PropertiesUtil.getShopUrl();
    private LinearLayout loadingLayout;
    /**
     * Redirect target and on/off flag from the remote config, filled by loadMallControl; a flag of
     * "1" makes the fragment load the redirect instead of the shop.
     */
    private String shopRedirectUrl;
    private String shopDisable;
    private static final String TAG = "ShopFragment";
    /**
     * True until the fragment first becomes visible; setUserVisibleHint clears session cookies
     * only on that first visible call.
     */
    public boolean firstVisit = true;
    /**
     * When true, loadUrlWithParams loads the plain base URL before the requested page.
     */
    public boolean loadBaseUrlFirst = true;
    /**
     * Set through setStandalone; when true, leaving the first history entry finishes the host
     * activity instead of running the double-press exit.
     */
    private boolean standalone = false;
    /**
     * Time of the last back press that showed the exit hint; starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * If set before initData runs, initData clears it along with firstVisit, so the first visible
     * call skips the cookie clear.
     */
    public boolean pendingRefresh = false;
    /**
     * Whether the page was last given a logged-in identity; set by buildShopUrl and
     * syncLoginToWeb, cleared when a logout is detected.
     */
    private boolean loggedInToWeb = false;
    /**
     * Pending file-chooser callbacks from the page; each must receive exactly one value, even
     * null, before it is replaced or dropped.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Request codes that onActivityResult uses to tell which callback field the chooser result
     * belongs to.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE_LEGACY = 2;
    private static final int REQUEST_CODE_CHOOSE_FILE = 1;
    /**
     * Last history URL that countBackSteps removed; handleBack then steps back over consecutive
     * entries equal to it.
     */
    private String skippedUrl = "";
    /**
     * Path of the file a camera capture was told to write, used when the camera returns no data
     * Uri.
     */
    private String cameraPhotoPath;

    /**
     * Destination set by the page through tonavigation and read by both navigation launchers.
     */
    private double destLatitude;
    private double destLongitude;
    /**
     * Set after a confirmed payment cancel; the next onPageStarted reads it once and then always
     * resets it.
     */
    boolean pendingPayReturn;

    @Override
    protected int getLayoutId() {
        // Layout holding the top bar, the browser view and the loading overlay looked up in
        // onRootViewInflated.
        return R.layout.fragment_shop;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        // The views are cached here because initData and the browser callbacks all use them
        // directly.
        super.onRootViewInflated(rootView);
        topBar = (TopBar) rootView.findViewById(R.id.topBar);
        webView = (WebView) rootView.findViewById(R.id.wv_shop);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
    }

    @Override
    protected void initData() {
        super.initData();
        // The WeChat API object is registered with the app id and not kept in a field.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The browser is configured before any load below so the client, bridge and user agent
        // apply to the first page.
        setupWebView();
        topBar.setRightIcon(R.mipmap.ic_share_top);
        // Items 1 and 4 start hidden; page callbacks show the back item once history exists, and
        // the redirect path shows item 4.
        topBar.setItemVisibilty(1, View.INVISIBLE);
        topBar.setItemVisibilty(4, View.INVISIBLE);
        // A pending refresh marks the first visit as done, so setUserVisibleHint will not clear
        // cookies on this visit.
        if (pendingRefresh) {
            firstVisit = false;
            pendingRefresh = false;
        }

        Bundle arguments = this.arguments;
        String goodsUrl = null;
        if (arguments != null) {
            goodsUrl = arguments.getString("goodsUrl");
        }

        // Start page priority: an explicit goodsUrl argument, then the shop URL when the config is
        // incomplete, then the redirect when the flag is "1", else the shop URL.
        if (!TextUtils.isEmpty(goodsUrl)) {
            loadUrlWithParams(goodsUrl);
        } else if (TextUtils.isEmpty(shopDisable) || TextUtils.isEmpty(shopRedirectUrl)) {
            webView.loadUrl(buildShopUrl(baseUrl));
        } else if (Integer.parseInt(shopDisable) == 1) {
            topBar.setItemVisibilty(4, View.VISIBLE);
            webView.loadUrl(shopRedirectUrl);
        } else {
            webView.loadUrl(buildShopUrl(baseUrl));
        }

        topBar.setListener(new TopBar.OnItemClickListener() {
            @Override
            public void onTopBarItemClick(View v, int item) {
                // Item 1 is back, items 2 and 3 scroll the page to the top, and items 4 and 5
                // share the app.
                switch (item) {
                    case 1:
                        // If the base URL contains "shoppingmall", back always goes to the exit
                        // path; pages on the 95516 static host take a single plain step back and
                        // skip handleBack.
                        if (baseUrl.contains("shoppingmall")) {
                            exitApp();
                        } else if (webView.getUrl().contains("https://static.95516.com/")) {
                            webView.goBack();
                        } else {
                            handleBack();
                        }
                        break;
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                    case 4:
                    case 5:
                        shareApp();
                        break;
                }
            }
        });
        // Runs after the start page is loaded, so a config that arrives later reloads the page a
        // second time with its own choice.
        loadMallControl();// 商城开关
    }

    /**
     * 商城开关
     */
    private void loadMallControl() {

        // The false argument is passed to the observer's constructor; success is handled below,
        // failures are left to the observer base class.
        DefObserver<VersionInfoBo> observer = new DefObserver<VersionInfoBo>(mContext, false) {
            @Override
            protected void onSuccess(VersionInfoBo bo) {

                if (bo == null) {
                    return;
                }
                List<Map<String, String>> app_zjshop_setting = bo.app_zjshop_setting;
                // Each entry overwrites both fields, so with several entries only the last one's
                // values remain.
                if (app_zjshop_setting != null && app_zjshop_setting.size() > 0) {
                    for (Map<String, String> item : app_zjshop_setting) {
                        shopRedirectUrl = item.get("shop_redirect");
                        shopDisable = item.get("shop_disable");
                        LogUtil.d("mallControlSwitch_onSuccess: shopRedirectUrl-> " + shopRedirectUrl);
                        LogUtil.d("mallControlSwitch_onSuccess: shopDisable-> " + shopDisable);
                    }

                }

                // Picks the page again from the fresh config: flag "1" loads the redirect URL,
                // anything else, including an empty flag, reloads the shop URL with user
                // parameters.
                if (!TextUtils.isEmpty(shopDisable) && Integer.parseInt(shopDisable) == 1) {
                    topBar.setItemVisibilty(4, View.VISIBLE);
                    webView.loadUrl(shopRedirectUrl);
                } else {
                    webView.loadUrl(buildShopUrl(baseUrl));
                }

                // The remaining config switches are stored as booleans (a value of 1 means
                // disabled) and an event is posted so other screens can reread them.
                SpHelper.INSTANCE.setAppExtra(bo);
                SpHelper.INSTANCE.setDisableKwRec(bo.getApp_disable_kw_rec() == 1);
                SpHelper.INSTANCE.setDisableSearch(bo.getApp_disable_search() == 1);
                SpHelper.INSTANCE.setDisableGbhEntry(bo.getApp_disable_gbhentry() == 1);
                EventBusManager.post(new DisplayConfigChangeEvent());
            }

        };
        // bindUntilDestroy stops delivery after the fragment is destroyed, so onSuccess never
        // touches dead views.
        NetworkManager.INSTANCE.getRemoteApi().getVersionInfo().compose(bindUntilDestroy()).subscribe(observer);


    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The first visible call only clears session cookies; later visible calls reset the page
        // when the app user is logged out but the page was given a logged-in identity.
        if (isVisible && firstVisit && !pendingRefresh) {
            firstVisit = false;
            cookieManager.removeSessionCookie();
        } else if (isVisible && !firstVisit && !UserManager.isLoggedIn() && null != webView && loggedInToWeb) {
            cookieManager.removeSessionCookie();
            webView.clearCache(true);
            webView.loadUrl(baseUrl + "os=android&islogin=0");
            loggedInToWeb = false;
        }
        // The super call comes last, after the web state has been adjusted.
        super.setUserVisibleHint(isVisible);
    }

    private void setupWebView() {
        // File access stays on for the view but file URLs may not read other file URLs;
        // shouldOverrideUrlLoading also refuses to navigate to file: links.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // App cache limit is 8 MB, 1024 * 1024 * 8 = 8388608 bytes, stored under the app's cache
        // directory set below.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        String originUA = webView.getSettings().getUserAgentString();
        String PREFIX = " app/newsappAndroid core/newsappApp newsappAndroid/";
        // Appends an app marker and the app version to the default user agent so pages can detect
        // they run inside this app.
        webView.getSettings().setUserAgentString(originUA + PREFIX + UseUtil.getAppVersionName(mContext));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollbarOverlay(true);
        // Exposes JsInterface to page scripts under the global name AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(mContext), "AndroidWebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //所有的加载完毕了   隐藏loadingLayout
                loadingLayout.setVisibility(View.GONE);
                // The back item is shown once the view has history; hiding it again is left to
                // handleBack.
                if (view.canGoBack()) {
                    topBar.setItemVisibilty(1, android.view.View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a cache-miss error triggers a reload; other errors leave the page as it is.
                if (description.equals("net::ERR_CACHE_MISS")) {
                    view.reload();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                if (view.canGoBack()) {
                    topBar.setItemVisibilty(1, android.view.View.VISIBLE);
                }
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                // After a confirmed payment cancel, landing on an order page moves the view by one
                // less than the number of order entries in the whole history: with 3 such entries
                // it goes back 2.
                if (pendingPayReturn && (url.contains("scar-orderBonusList_mobile") || url.contains("scar-ordercount_mobile"))) {
                    int indexOrder = 0;
                    for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
                        if (webBackForwardList.getItemAtIndex(i).getUrl().contains("orderBonusList_mobile") || webBackForwardList.getItemAtIndex(i).getUrl().contains("ordercount_mobile")) {
                            indexOrder++;
                        }
                    }
                    webView.goBackOrForward(-(indexOrder - 1));
                }
                // Cleared on every page start, so the order-page jump can only happen on the first
                // start after the cancel.
                pendingPayReturn = false;

                loadingLayout.setVisibility(View.GONE);

                // Listed pages hide the top bar and push the view down by the status bar height,
                // applied only on API 19 and up; all other pages get full-size params and a
                // visible top bar.
                if (url.contains("www.youoil.cn/webapp/loginOil.do") || url.contains("http://www.youoil.cn/webapp/demand/choose.html") || url.contains("http://www.youoil.cn/webapp/redEnevlopeShopping/index.htm") || url.contains("http://www.yht189.com")) {
                    topBar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    wvParams.topMargin = getStatusBarHeight();
                    if (Build.VERSION.SDK_INT >= 19) {
                        webView.setLayoutParams(wvParams);
                    }
                } else {
                    RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(wvParams);
                    topBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtil.d("urlurl_Loading", url);
                // Payment-scheme links start the external app when one can handle the scheme;
                // otherwise nothing is loaded, because the method still returns true.
                if (!TextUtils.isEmpty(url) && url.contains("alipays://platformapi")) {
                    if (isAlipayInstalled(mContext)) {
                        Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        alipayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(alipayIntent);
                    }
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")) {//客服电话
                    // Phone and mail links first ask for confirmation, then open only if some
                    // activity can handle the Uri, else a toast is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("联系客服");
                    if (url.contains("tel")) {
                        builder.setMessage("是否拨打客服电话?");
                    } else {
                        builder.setMessage("是否发送邮件联系客服?");
                    }
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (mContext.getPackageManager().resolveActivity(intent, 0) != null) {//防止没有安装的情况
                                startActivity(intent);
                            } else {
                                ToastUtil.INSTANCE.showToast("没有安装电话应用或邮件应用");
                            }
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.create().show();
                } else {
                    // Returning false lets the view load URLs containing "qiao.baidu" itself
                    // instead of loading them here.
                    if (!TextUtils.isEmpty(url) && url.contains("qiao.baidu")) {
                        // 百度客服页面交给 WebView 自行加载
                        return false;
                    }
                    // Case-insensitive check on the first five characters; file: links are
                    // swallowed and never loaded.
                    if (url.regionMatches(true, 0, "file:", 0, 5)) {
                        return true;
                    }
                    // Every other link is loaded in this same view, which keeps navigation inside
                    // the fragment and adds it to its history.
                    view.loadUrl(url);
                    Log.e(TAG, "shopUrl_view.loadUrl(url): " + url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows a page alert natively; the dialog cannot be cancelled, so the result is
                // always confirmed through the OK button.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(mContext);
                b.setTitle("提示对话框");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Maps page confirm() to OK and Cancel; returning true tells the view the result
                // will be delivered through JsResult.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(mContext);
                b.setTitle("待选择的对话框");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Inflates a prompt layout with the message and default text; OK returns the
                // edited text, Cancel and dismissal both cancel the result.
                LayoutInflater factory = getLayoutInflater();
                final View promptView = factory.inflate(R.layout.dialog_prompt, view, false);
                ((TextView) promptView.findViewById(R.id.TextView_PROM)).setText(message);
                ((EditText) promptView.findViewById(R.id.EditText_PROM)).setText(defaultValue);
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(mContext);
                b.setTitle("带输入的对话框");
                b.setView(promptView);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = ((EditText) promptView.findViewById(R.id.EditText_PROM)).getText().toString();
                                result.confirm(value);
                            }
                        });
                b.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.show();
                return true;
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             final WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier callback that never got a value is given null first, so the page's
                // previous request is closed before the new one is stored.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                }

                uploadMessageArray = filePathCallback;

                Intent intent = null;
                // When the page asks for capture and a camera activity exists, a photo is taken
                // into a new timestamped JPEG under the public DCIM folder.
                if (fileChooserParams.isCaptureEnabled()) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), System.currentTimeMillis() + ".jpg");
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(mContext, "com.gmedia.dayooapp.provider", photoFile)
                                : Uri.fromFile(photoFile));
                        // Size limit of 1024 * 1024 * 3 = 3145728 bytes passed to the camera; the
                        // path is kept because the camera may return no data Uri.
                        takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 3);
                        cameraPhotoPath = photoFile.getPath();

                        intent = takePictureIntent;
                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
                        return true;
                    }
                }

                // Without capture, or with no camera app, the chooser intent built from the page's
                // own accept parameters is started under the same request code.
                intent = fileChooserParams.createIntent();
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
                return true;
            }


        });
    }


    /**
     * Checks whether any activity resolves the payment app's scheme; a null component means none
     * is installed.
     */
    private static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    private String buildShopUrl(String initialUrl) {

        StringBuilder sb = new StringBuilder();
        sb.append(initialUrl);
        if (initialUrl.contains("?") && !initialUrl.endsWith("?")) {
            sb.append("&");
        } else if (!initialUrl.endsWith("?")) {
            sb.append("?");
        }

        // Logged in: adds os, userid and islogin=1, then each non-empty profile field Uri-encoded,
        // and records that the page now has a logged-in identity.
        if (UserManager.isLoggedIn()) {
            UserBo userBo = UserManager.getUser(mContext);
            String userId = userBo.getUserid();
            sb.append("os=android&userid=").append(userId);
            sb.append("&islogin=1");
            loggedInToWeb = true;

            if (!TextUtils.isEmpty(userBo.getUserPhone())) {
                sb.append("&").append("mobile=").append(Uri.encode(userBo.getUserPhone()));
            }
            if (!TextUtils.isEmpty(userBo.getUserName())) {
                sb.append("&").append("username=").append(Uri.encode(userBo.getUserName()));
            }
            if (!TextUtils.isEmpty(userBo.getUserPhoto())) {
                sb.append("&").append("userphoto=").append(Uri.encode(userBo.getUserPhoto()));
            }
            if (!TextUtils.isEmpty(userBo.getSex())) {
                sb.append("&").append("sex=").append(Uri.encode(userBo.getSex()));
            }
            if (!TextUtils.isEmpty(userBo.getBirthDay())) {
                sb.append("&").append("birthday=").append(Uri.encode(userBo.getBirthDay()));
            }
            if (!TextUtils.isEmpty(userBo.getRegion())) {
                sb.append("&").append("region=").append(Uri.encode(userBo.getRegion()));
            }
            if (!TextUtils.isEmpty(userBo.getEducation())) {
                sb.append("&").append("education=").append(Uri.encode(userBo.getEducation()));
            }
            if (!TextUtils.isEmpty(userBo.getProfession())) {
                sb.append("&").append("profession=").append(Uri.encode(userBo.getProfession()));
            }
            if (!TextUtils.isEmpty(userBo.getDialect())) {
                sb.append("&").append("dialect=").append(Uri.encode(userBo.getDialect()));
            }
            if (!TextUtils.isEmpty(userBo.getWxOpenid())) {
                sb.append("&").append("userwxopenid=").append(Uri.encode(userBo.getWxOpenid()));
            }
            if (!TextUtils.isEmpty(userBo.getQqId())) {
                sb.append("&").append("userqqid=").append(Uri.encode(userBo.getQqId()));
            }
        } else {
            // Logged out: adds "&islogin=0" after the separator and records that the page has no
            // identity.
            sb.append("&islogin=0");
            loggedInToWeb = false;
        }

        double latitude = LocationUtils.Companion.getLatitude();
        double longitude = LocationUtils.Companion.getLongitude();

        // Coordinates are sent only when both are non-zero, each shifted by a fixed offset:
        // latitude 23.100 is sent as 23.094 and longitude 113.300 as 113.2935.
        if (0 != latitude && 0 != longitude) {
            sb.append("&").append("latitude=").append(String.valueOf(latitude - 0.006));

            sb.append("&").append("longitude=").append(String.valueOf(longitude - 0.0065));
        }
        // Region, city and province come from the location helper and are each appended only when
        // non-empty.
        if (!TextUtils.isEmpty(LocationUtils.Companion.getRegion())) {
            sb.append("&").append("area=").append(LocationUtils.Companion.getRegion());
        }
        if (!TextUtils.isEmpty(LocationUtils.Companion.getCity())) {
            sb.append("&").append("city=").append(LocationUtils.Companion.getCity());
        }
        if (!TextUtils.isEmpty(LocationUtils.Companion.getProvince())) {
            sb.append("&").append("province=").append(LocationUtils.Companion.getProvince());
        }

        return sb.toString();
    }

    /**
     * Reads the system status_bar_height dimension in pixels; returns 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void shareApp() {
        // Shares a fixed title, text, logo image and download page link through ShareHelper.
        ShareHelper.shareWithImageAndUrl("示例新闻客户端", "示例聚一切，一步进入互联网南大门",
                "http://www.newsapp.example/style/images/app-logo.jpg", "http://www.newsapp.example/article/download.html");
    }

    private void scrollToTop() {
        // Runs scrollTo(0,0) in the current page through a javascript: URL instead of scrolling
        // the native view.
        webView.loadUrl("javascript:scrollTo(0,0);");
    }

    private void openAmapNavigation() {
        // Builds a navigation deep link to the stored destination and limits it to the map package
        // given, so only that app can receive it.
        Intent tent = new Intent();
        tent.setData(Uri.parse("androidamap://navi?sourceApplication=" + "appname" + "&lat=" + destLatitude + "&lon" + "=" + destLongitude + "&dev=" + 0 + "&style=" + 2));
        tent.setPackage("com.autonavi.minimap");
        startActivity(tent);
    }

    private void openBaiduNavigation() {
        // Uses the current location as origin and the current city as region, and the
        // page-supplied destination as target.
        double latitude = LocationUtils.Companion.getLatitude();
        double longitude = LocationUtils.Companion.getLongitude();
        String myLoacation = LocationUtils.Companion.getCity();
        String baiduIntent = "intent://map/direction?origin=latlng:" + latitude + "," + longitude +
                "|name:" + "我的位置" + "&destination=latlng:" + destLatitude + "," + destLongitude +
                "|name:" + "终点" + "&mode=" + "driving" + "&region=" + myLoacation +
                "&src=yourCompanyName|yourAppName" +
                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

        try {
            // parseUri turns the intent: string into an Intent with scheme and package from its
            // fragment; a malformed string is only logged.
            Intent intent = Intent.parseUri(baiduIntent, 0);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handling: payment pages ask before leaving, otherwise history is rewound by
     * countBackSteps, and with no history the app exits or the activity finishes.
     */
    public void handleBack() {
        if (null != webView && webView.canGoBack()) {
            Log.e(TAG, "shopUrl_WebView.getUrl(): " + webView.getUrl());
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // A payment page, matched by the gateway key or "95516" in the URL, needs
                // confirmation; confirming jumps back three entries and arms pendingPayReturn for
                // onPageStarted.
                if (url.contains(PAY_GATEWAY_KEY) || url.contains("95516")) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.title_tip).setMessage(R.string.title_cancel_pay_content);
                    builder.setNegativeButton(R.string.title_cancel_pay_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.title_cancel_pay_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                webView.goBackOrForward(-3);
                                pendingPayReturn = true;
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else {
                    // When the current URL is a prefix of the base URL, the page is treated as the
                    // shop entry and only one step back is taken.
                    if (!TextUtils.isEmpty(baseUrl) && baseUrl.startsWith(webView.getUrl())) {
                        topBar.setItemVisibilty(1, View.INVISIBLE);
                        webView.goBack();
                    } else {
                        final WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                        if (null != webBackForwardList && webBackForwardList.getCurrentIndex() > 0) {
                            // Collects URLs from the first entry up to the current one, so forward
                            // entries never count as history.
                            List<String> history = new ArrayList<>();
                            for (int i = 0; i <= webBackForwardList.getCurrentIndex(); i++) {
                                history.add(webBackForwardList.getItemAtIndex(i).getUrl());
                            }
                            int currentHistorySize = countBackSteps(history);
                            webView.goBackOrForward(-currentHistorySize);

                            // History is copied again after the jump, then entries equal to
                            // skippedUrl at and before the new position are also skipped.
                            final WebBackForwardList webBackForwardList1 = webView.copyBackForwardList();
                            int extraBackSteps = 0;
                            for (int j = webBackForwardList1.getCurrentIndex(); j >= 0; j--) {
                                if (!TextUtils.isEmpty(skippedUrl) && skippedUrl.equals(webBackForwardList1.getItemAtIndex(j).getUrl())) {
                                    extraBackSteps++;
                                } else {
                                    break;
                                }
                            }
                            if (extraBackSteps > 0) {
                                webView.goBackOrForward(-extraBackSteps);
                            }
                        }
                    }
                    // The back item stays visible while history remains or in standalone mode, and
                    // is hidden otherwise.
                    if (webView.canGoBack()) {
                        topBar.setItemVisibilty(1, View.VISIBLE);
                    } else if (standalone) {
                        topBar.setItemVisibilty(1, View.VISIBLE);
                    } else {
                        topBar.setItemVisibilty(1, View.INVISIBLE);
                    }
                }
            }
        } else if (null != webView && !webView.canGoBack()) {
            topBar.setItemVisibilty(1, View.INVISIBLE);
            if (!standalone) {
                exitApp();
            } else {
                getActivity().finish();
            }
        }
        assert webView != null;
        // Last check hides the back item whenever no history remains, unless in standalone mode.
        if (!webView.canGoBack() && !standalone) {
            topBar.setItemVisibilty(1, View.INVISIBLE);
        }
    }

    private void exitApp() {
        // A second press within 2000 ms exits: a press at t shows the hint, a press at t + 1500 ms
        // runs onExit and ends the process.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(mContext.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            EltariaApplication.onExit(mContext);
            System.exit(0);
        }
    }

    /**
     * Counts how far back to go: it always removes the last entry and counts 1, and counts on
     * recursively while the last two entries look like pages of one section.
     */
    private int countBackSteps(List<String> history) {
        // Fewer than two entries, or an empty or short (eight characters or less) one, gives 0 so
        // handleBack does not move.
        if (history.size() > 1) {
            String middle = history.get(history.size() - 2);
            String last = history.get(history.size() - 1);
            if (TextUtils.isEmpty(middle) || TextUtils.isEmpty(last)) {
                return 0;
            }
            if (middle.length() <= 8 || last.length() <= 8) {
                return 0;
            }
            if (middle.endsWith("/")) {
                middle = middle.substring(0, middle.length() - 1);
            }
            if (last.endsWith("/")) {
                last = last.substring(0, last.length() - 1);
            }
            // Cuts the file part, then one more folder when both still have a '/' past the host,
            // whose slash is the first one found from index 8.
            middle = middle.substring(0, middle.lastIndexOf('/'));
            last = last.substring(0, last.lastIndexOf('/'));
            int pos1 = middle.indexOf('/', 8);
            int pos2 = last.indexOf('/', 8);
            if (pos1 > 0 && pos2 > 0) {
                if (middle.lastIndexOf('/') > pos1 && last.lastIndexOf('/') > pos2) {
                    middle = middle.substring(0, middle.lastIndexOf('/'));
                    last = last.substring(0, last.lastIndexOf('/'));
                }
            }
            if (middle.indexOf("//", 8) > 0) {
                middle = middle.substring(0, 8) + middle.substring(8, middle.length()).replace("//", "/");
            }
            if (last.indexOf("//", 8) > 0) {
                last = last.substring(0, 8) + last.substring(8, last.length()).replace("//", "/");
            }
            // Example: ".../a/b/x.html" then ".../a/b/y.html" both reduce to ".../a" and match, so
            // y is removed and the method recurses on the rest; otherwise the last entry is
            // removed and 1 is returned.
            if ((pos1 > 0 && pos2 > 0) && last.equals(middle) || (last.contains(history.get(history.size() - 2).substring(0, history.get(history.size() - 2).lastIndexOf('.')))
                    && history.get(history.size() - 2).lastIndexOf('.') > pos1)) {
                skippedUrl = history.remove(history.size() - 1);
                return 1 + countBackSteps(history);
            } else {
                skippedUrl = history.remove(history.size() - 1);
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Opens a given page: optionally the base URL first, then signed app parameters, user
     * parameters for shop URLs, and device headers.
     */
    public void loadUrlWithParams(String url) {
        if (loadBaseUrlFirst) {
            webView.loadUrl(baseUrl);
        }
        // Only logged-in users get the signed appKey; any failure while signing is printed and the
        // URL stays unsigned.
        if (UserManager.isLoggedIn()) {
            try {
                Map<String, Object> signParams = new HashMap<>();
                signParams.put("appKey", PropertiesUtil.getAppKey());
                String sign = NetUtils.getSign(signParams);
                signParams.put("sign", sign);
                String stringSign = NetUtils.getParamString(signParams);
                if (url.contains("?")) {
                    url += "&" + stringSign;
                } else {
                    url += "?" + stringSign;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // URLs on the shop host, matched by the shop URL with "/new_mobile.html?" removed, also
        // get the user and location parameters.
        if (url.startsWith(PropertiesUtil.getShopUrl().replace("/new_mobile.html?", ""))) {
            url = buildShopUrl(url);
        }

        Map<String, String> header = new HashMap<>();
        // The headers carry a device id, the device model, the phone number when known and the app
        // key.
        header.put("deviceToken", AppIdUtil.getAppId());
        header.put("platforms", android.os.Build.MODEL);
        if (UserManager.isLoggedIn() && !TextUtils.isEmpty(UserManager.getUser(mContext).getUserPhone())) {
            header.put("phone", UserManager.getUser(mContext).getUserPhone());
        }
        header.put("appKey", PropertiesUtil.getAppKey());

        final String targetUrl = url;
        Handler handler = new Handler();
        // The load runs 1000 ms later on the calling thread's looper, so it is issued after the
        // base URL load above.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(targetUrl)) {
                    webView.loadUrl(targetUrl, header);
                    topBar.setItemVisibilty(1, View.VISIBLE);
                }
            }
        }, 1000);

    }

    private class JsInterface {
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(String name) {
            Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void toLogin() {
            // Not logged in: starts the login screen for a result. Logged in: sends the current
            // user to the page on the main thread.
            if (!UserManager.isLoggedIn()) {
                LoginActivity.startForResult(getActivity(), 1);
            } else {
                //login on webview side
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        syncLoginToWeb();
                    }
                });
            }
        }

        @JavascriptInterface
        public void showTitle(String title) {

        }

        @JavascriptInterface
        public void showSoftAdvContent(String linkTo, String linkToID, String title) {
            // Opens the app's news screen for an advert, using linkTo as the item id; linkToID is
            // not used.
            NewsBo newsBo = new NewsBo();
            newsBo.setAdv(true);
            newsBo.setTitle(title);
            newsBo.setId(linkTo);
            UseUtil.openNewsDefault(context, newsBo);
        }

        @JavascriptInterface
        public void tonavigation(String destLongitude, String destLatitude, String address) {
            // Arguments come longitude first; a non-numeric value makes parseDouble throw before
            // any field changes.
            ShopFragment.this.destLatitude = Double.parseDouble(destLatitude);
            ShopFragment.this.destLongitude = Double.parseDouble(destLongitude);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNavigationDialog();
                }
            });
        }
    }

    /**
     * Must be called before the user presses back to affect how handleBack and its back icon
     * behave.
     */
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    private void showNavigationDialog() {
        // Action sheet with two map options; position 0 is the first map app and position 1 the
        // second.
        new AlertView.Builder()
                .setContext(mContext)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(getString(R.string.text_select_navigation_mode))
                .setMessage((String) null)
                .setCancelText(getString(R.string.text_cancel))
                .setOthers(new String[]{
                        getString(R.string.text_baidu_maps_navigation),
                        getString(R.string.text_high_moral_map_navigation)
                })
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // If the chosen app is missing, its store page opens when a store app
                            // resolves the market Uri, otherwise a toast explains what to install.
                            if (isAppInstalled("com.baidu.BaiduMap")) {
                                openBaiduNavigation();
                            } else {
                                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resolveInfoList.size() > 0) {
                                    startActivity(intent);
                                } else {
                                    ToastUtil.INSTANCE.showToast("您没有安装百度地图请安装百度地图后重试");
                                }
                            }
                        } else if (position == 1) {
                            if (isAppInstalled("com.autonavi.minimap")) {
                                openAmapNavigation();
                            } else {
                                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resolveInfoList.size() > 0) {
                                    startActivity(intent);
                                } else {
                                    ToastUtil.INSTANCE.showToast("您没有安装高德地图请安装高德地图后重试");
                                }
                            }
                        }
                    }
                })
                .build()
                .setCancelable(true)
                .show();

    }

    /**
     * Calls the page's login() with 'android' followed by 11 user fields, each escaped for a
     * single-quoted JS string.
     */
    public void syncLoginToWeb() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:login('android'");
        if (UserManager.isLoggedIn()) {
            UserBo userBo = UserManager.getUser(mContext);
            sb.append(",'").append(escapeJs(userBo.getUserid())).append("'")
                    .append(",'").append(escapeJs(userBo.getUserPhone())).append("'")
                    .append(",'").append(escapeJs(userBo.getUserName())).append("'")
                    .append(",'").append(escapeJs(userBo.getUserPhoto())).append("'")
                    .append(",'").append(escapeJs(userBo.getSex())).append("'")
                    .append(",'").append(escapeJs(userBo.getBirthDay())).append("'")
                    .append(",'").append(escapeJs(userBo.getRegion())).append("'")
                    .append(",'").append(escapeJs(userBo.getEducation())).append("'")
                    .append(",'").append(escapeJs(userBo.getProfession())).append("'")
                    .append(",'").append(escapeJs(userBo.getDialect())).append("'")
                    .append(",'").append(escapeJs(userBo.getWxOpenid())).append("'")
                    .append(")");
            // The script is run only when logged in; loggedInToWeb is still updated either way.
            webView.loadUrl(sb.toString());
        }
        loggedInToWeb = UserManager.isLoggedIn();
    }

    /**
     * 转义反斜杠和单引号，使值可安全放入 JS 单引号字符串中
     */
    private static String escapeJs(String value) {
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled: it's becomes it\'s, and a null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    public void onPageSelected(int position) {
        // If the page still holds a logged-in identity after the app logged out, cookies and cache
        // are cleared and the logged-out page is loaded.
        if (loggedInToWeb && !UserManager.isLoggedIn()) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            webView.clearCache(true);
            webView.loadUrl(baseUrl + "os=android&islogin=0");
            loggedInToWeb = false;
        }
        // Position 0 makes the page go back one step through its own history; other positions push
        // the login to the page when logged in.
        if (position == 0) {
            webView.loadUrl("javascript:history.go(-1)");
        } else if (UserManager.isLoggedIn() && null != webView) {
            syncLoginToWeb();
        }
    }

    private boolean isAppInstalled(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for unknown packages;
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept.
            ApplicationInfo packageInfo = App.INSTANCE.getApplication().getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            LogUtil.i(packageInfo.packageName + "已安装");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(uri + "未安装");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 answers the single-Uri callback; the result is the returned data Uri only
        // when the result is OK and an intent came back.
        if (requestCode == REQUEST_CODE_CHOOSE_FILE_LEGACY) {
            if (uploadMessage == null) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
            if (uploadMessageArray == null) {
                return;
            }
            Uri[] results = null;
            // Cancelled results deliver null; an OK result without a data Uri uses the camera file
            // path, and otherwise the returned data Uri is used.
            if (resultCode != Activity.RESULT_OK) {
                results = null;
            } else if (intent == null || intent.getData() == null) {
                // If there is not data, then we may have taken a photo
                if (cameraPhotoPath != null) {
                    Log.d("camera_photo_path",cameraPhotoPath);
                    results = new Uri[]{Uri.fromFile(new File(cameraPhotoPath))};
                }
            } else {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    Log.d("camera_dataString",dataString);
                }
                results = new Uri[]{intent.getData()};
            }
            // The callback and camera path are cleared after delivery so the next chooser starts
            // with fresh state.
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
            cameraPhotoPath = null;
        }
    }
}
