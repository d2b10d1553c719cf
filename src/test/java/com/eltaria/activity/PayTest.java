/*
 * Tests of the pay flows in the app's web pages and in the shop. Each test gets the SDK WebView's
 * underlying system view, calls its client's shouldOverrideUrlLoading to act as the page following
 * a link, and reads the answer from the last URL loaded into the view, which is a
 * javascript:eltariaPayCallback call or the unchanged page. One test feeds WeChat's answer through
 * the OpenSDK channel, one checks the shop's Alipay link and back navigation, and one checks how a
 * signed-in user's profile reaches the shop page. setUp accepts the agreement and tearDown resets
 * it and clears the saved user, so no state leaks into later tests.
 */
package com.eltaria.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.eltaria.Screens;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.gmedia.dayooapp.wxapi.WXPayEntryActivity;
import com.network.NetworkManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay links of web pages and of the shop; WeChat and Alipay are not reachable here. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The server's url() is the base of every page loaded here.
     */
    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        SpHelper.INSTANCE.setAcceptAgreement(true);
    }

    @After
    public void tearDown() {
        SpHelper.INSTANCE.setAcceptAgreement(false);
        // This removes the user that the signed-in shop test saves.
        UserManager.clearUser(app);
    }

    private static android.webkit.WebView system(android.app.Activity activity, int id) {
        // The layout holds the SDK's WebView. Its getView() is the android.webkit.WebView that
        // Robolectric shadows, where the client and loaded URLs are recorded.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
    }

    @Test
    public void aPagesPayLinksGoToTheSdksAndThePageHearsNoSuccess() throws Exception {
        Intent intent = new Intent(app, SZBWebViewActivity.class).putExtra("url", server.url() + "style/about.html");
        SZBWebViewActivity activity = Robolectric.buildActivity(SZBWebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = system(activity, R.id.wv_data);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The page URL is remembered so that a later callback load can be detected as a change.
        String page = shadowOf(web).getLastLoadedUrl();
        Screens.idle(3000);  // PayTask refuses as a repeat any pay within 3 s of the clock's start

        // WeChat's sendReq answers false without WeChat; its result would come from WeChat only
        assertTrue(client.shouldOverrideUrlLoading(web, "dayooapp://action?wxpay&appid=wx1&partnerid=2&prepayid=3&package=Sign%3DWXPay&noncestr=4&timestamp=5&sign=6"));
        Screens.idle(500);
        // The unchanged last URL shows that no callback reached the page for the WeChat attempt.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Alipay's PayTask answers 4000 when its app is missing and its servers unreachable
        String order = Base64.encodeToString("app_id=1&method=alipay.trade.app.pay&sign=x".getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(client.shouldOverrideUrlLoading(web, "dayooapp://action?alipay&str=" + Uri.encode(order)));
        Screens.idleUntil(() -> !page.equals(shadowOf(web).getLastLoadedUrl()));  // PayTask answers from its own thread
        assertEquals("javascript:eltariaPayCallback(false,'支付失败');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weChatsAnswerToAWxpayLinkReachesThePage() {
        Intent intent = new Intent(app, SZBWebViewActivity.class).putExtra("url", server.url() + "style/about.html");
        SZBWebViewActivity activity = Robolectric.buildActivity(SZBWebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = system(activity, R.id.wv_data);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // the WeChat client answers through the OpenSDK's channel, which starts the app's WXPayEntryActivity
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        String[] heard = {"javascript:eltariaPayCallback(true,'支付成功');", "javascript:eltariaPayCallback(false,'支付失败');"};
        // These pair with heard by index: errCode 0 expects the success callback and -2 expects
        // the failure callback.
        int[] errCodes = {0, -2};  // paid, cancelled
        for (int i = 0; i < 2; i++) {
            // The link is followed again in each round, so each answer has a pay request to
            // complete.
            assertTrue(client.shouldOverrideUrlLoading(web, "dayooapp://action?wxpay&appid=wx1&partnerid=2&prepayid=3&package=Sign%3DWXPay&noncestr=4&timestamp=5&sign=6"));
            PayResp resp = new PayResp();
            resp.errCode = errCodes[i];
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            // The token marks the bundle as an OpenSDK message for the receiving activity.
            answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = WXPayEntryActivity.class.getName();
            args.bundle = answer;
            // send starts an activity through the context, and the application's shadow records
            // it.
            assertTrue(MMessageActV2.send(weChat, args));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());
            // The entry activity handles the answer and finishes itself, and the callback loaded
            // into the page is checked next.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get().isFinishing());
            assertEquals(heard[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theShopsAlipayLinkOpensOnlyTheAppAndBackFromPaymentAsksToCancel() throws Exception {
        // as a live room's goods item opens it (LiveTest)
        Intent intent = new Intent(app, ShopActivity.class).putExtra("goodsUrl", server.url() + "shop/new_mobile.html?goods=1");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // The idle time lets the shop load its goods page before the URL is read.
        Screens.idle(1500);
        android.webkit.WebView web = system(shop, R.id.wv_shop);
        ShadowWebView engine = shadowOf(web);
        android.webkit.WebViewClient client = engine.getWebViewClient();
        String goods = engine.getLastLoadedUrl();
        engine.pushEntryToHistory(goods);  // Robolectric's web view keeps no history of its own

        // without the Alipay app the cashier's link is kept from the page and nothing opens
        String alipay = "alipays://platformapi/startapp?appId=20000125&orderSuffix=1";
        // No activity resolves the scheme yet, so the link is consumed with nothing loaded and
        // nothing started.
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        assertEquals(goods, engine.getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        ResolveInfo alipayApp = new ResolveInfo();
        alipayApp.activityInfo = new ActivityInfo();
        alipayApp.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipayApp.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        // Once an app resolves ACTION_VIEW for the alipays scheme, the same link starts it with
        // that URI as its data.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipayApp);
        assertTrue(client.shouldOverrideUrlLoading(web, alipay));
        assertEquals(Uri.parse(alipay), shadowOf(app).getNextStartedActivity().getData());

        // back on UnionPay's page steps back; back on the gateway asks, then leaves the payment's three pages
        for (String url : new String[]{server.url() + "shop/order.html", server.url() + "pay/Paygateway.html",
                server.url() + "pay/Paygateway.html?bank=1", "https://static.95516.com/pay.html"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            engine.pushEntryToHistory(url);
        }
        // Back from the top bar on the card pay page steps back one entry without a dialog.
        shop.findViewById(R.id.top_bar_iv_back).performClick();
        assertEquals(server.url() + "pay/Paygateway.html?bank=1", web.getUrl());
        assertNull(ShadowDialog.getLatestDialog());
        // Back on the gateway page asks for confirmation.
        shop.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消支付吗？", shadowOf(ask).getMessage().toString());
        // Confirming steps back from gateway?bank=1, past gateway and order, so the view ends on
        // the goods page.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals(goods, web.getUrl());
    }

    @Test
    public void aSignedInUsersShopGetsTheProfileInItsOwnFields() throws Exception {
        // The login goes to the replacement server with the password's MD5, and blockingFirst
        // waits for the reply. The user is saved before the shop is built so its URL carries the
        // profile.
        UserManager.saveUser(app, NetworkManager.INSTANCE.getRemoteUserApi().login("13800000000", MD5Util.md5("123456")).blockingFirst().getData());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent(app, ShopActivity.class)).setup().get();
        Screens.idle(1500);
        android.webkit.WebView web = system(shop, R.id.wv_shop);
        String photo = server.url() + "images/avatar10001.png";
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL must start with the shop page followed by the os, user id, login flag and mobile
        // query fields in this order.
        assertTrue(page, page.startsWith(server.url() + "shop/new_mobile.html?os=android&userid=10001&islogin=1&mobile=13800000000&"));
        // The photo URL appears Uri-encoded as its own field between '&' separators.
        assertTrue(page, page.contains("&userphoto=" + Uri.encode(photo) + "&"));
        // the page's login button hands the signed-in user to the page's script
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        java.lang.reflect.Method toLogin = bridge.getClass().getMethod("toLogin");
        // setAccessible lets invoke work even if the bridge's class is not accessible from this
        // package.
        toLogin.setAccessible(true);
        toLogin.invoke(bridge);
        Screens.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:login("));
        // The login call passes the platform, user id, mobile, nickname, photo and '0' in that
        // order. The arguments after these are not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:login('android','10001','13800000000','羊城读者','" + photo + "','0',"));
    }
}
