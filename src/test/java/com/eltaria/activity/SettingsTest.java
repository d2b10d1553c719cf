/*
 * Drives the settings screen, feedback form, update dialog, push handling, web page link routing
 * and the points page against a ReplacementServer started before each test. The server's store is
 * the JSON data behind its answers. Tests read it to see what a request stored and change it to
 * change the answers. Tests that raise the version, change the download URL or force the update
 * put those values back in finally blocks. The agreement is set to accepted in setUp so screens
 * skip the first-start panel, and tearDown clears the user and the flag. login() signs in through
 * the real remote API, so the stored user is exactly what the server returns.
 */
package com.eltaria.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bean.NewsBo;
import com.bean.UserBo;
import com.eltaria.EltariaApplication;
import com.eltaria.Screens;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.eltaria.utils.updata.DownUpdateService;
import com.eltaria.utils.updata.UpdateHelper;
import com.gmedia.dayooapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.network.NetworkManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, updates, push handling, web page links and points. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept per test to reach its store, its URL and the requests it has received.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        SpHelper.INSTANCE.setAcceptAgreement(true);
    }

    @After
    public void tearDown() {
        UserManager.clearUser(RuntimeEnvironment.getApplication());
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    private static void login() {
        // Signs in with the password's MD5, as the app sends it, and blockingFirst waits for the
        // answer. The returned user is then stored so that screens and the app see a logged-in
        // reader.
        UserBo user = NetworkManager.INSTANCE.getRemoteUserApi().login("13800000000", MD5Util.md5("123456")).blockingFirst().getData();
        UserManager.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        OpinionActivity activity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.edit_content);
        View send = activity.findViewById(R.id.btn_send);
        // The size is read again after each send, so the test relies on this being the store's
        // live list of stored feedback.
        JsonArray feedbacks = server.store.list("feedbacks");
        int before = feedbacks.size();

        // An empty send must toast and store nothing: the count stays at its earlier value.
        send.performClick();
        Screens.idle(500);
        assertEquals(activity.getString(R.string.content_must_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedbacks.size());

        content.setText("字体太小");
        send.performClick();
        // Waits until the success toast appears, which happens only after the server has answered.
        Screens.idleUntil(() -> activity.getString(R.string.submit_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, feedbacks.size());
        String stored = feedbacks.get(before).getAsJsonObject().get("comment").getAsString();
        // The server keeps the comment URL-encoded, so it is decoded before comparing with the
        // typed text.
        assertEquals("字体太小", URLDecoder.decode(stored, "UTF-8"));
        assertEquals(activity.getString(R.string.submit_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCacheIsShownAndCleared() throws Exception {
        // A 300 KiB file in the cache directory, so the shown size must change once the cache is
        // cleared.
        java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        java.nio.file.Files.write(cached.toPath(), new byte[300 * 1024]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.text_cachesize);
        // The size text before clearing, kept to detect that the shown size was later refreshed.
        String full = size.getText().toString();
        activity.findViewById(R.id.clean_item).performClick();
        Screens.idleUntil(() -> !cached.exists() && !full.equals(size.getText().toString()));  // cleared, then shown after 800 ms of real time
        assertTrue(!cached.exists());
        assertTrue(!full.equals(size.getText().toString()));
    }

    @Test
    public void anUpdateIsOfferedAndCanBeIgnored() throws Exception {
        // The server now offers version 41, above the 40 restored in finally, so an update is
        // found.
        server.store.object("version").addProperty("app_android_version", 41);
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // the update dialog binds the app's download service, as the system would start it
            Intent service = new Intent(activity, DownUpdateService.class);
            // Robolectric binds this intent to the service's real binder; without it the dialog's
            // bind would never connect.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service,
                    service.getComponent(), Robolectric.buildService(DownUpdateService.class).create().get().onBind(service));
            UpdateHelper.INSTANCE.checkUpdate(activity, false);
            Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            CheckBox ignore = dialog.findViewById(R.id.cb_versionNoUpdate);
            assertEquals(View.VISIBLE, ignore.getVisibility());
            ignore.setChecked(true);
            dialog.findViewById(R.id.dialog_no).performClick();
            Screens.idle(200);
            // Ticking the box and then declining records version 41 as ignored.
            assertTrue(SpHelper.INSTANCE.isIgnoreVersion(41));

            // A second check for the same ignored version opens no new dialog, so the latest
            // dialog is still the first one.
            UpdateHelper.INSTANCE.checkUpdate(activity, false);
            Screens.idle(1500);
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            server.store.object("version").addProperty("app_android_version", 40);
        }
    }

    @Test
    public void aPushTapOpensItsArticleInANewTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the application's startup so the push click handler is registered before it is
        // fetched.
        app.onCreate();
        UmengNotificationClickHandler handler = (UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler();
        // The payload mirrors a push message; the news sits as a JSON string under the extra key
        // datas.
        JSONObject extra = new JSONObject().put("datas", "{\"id\":\"1001\",\"type\":0,\"title\":\"推送新闻\"}");
        JSONObject body = new JSONObject().put("after_open", "go_custom").put("custom", "news").put("title", "推送新闻").put("text", "");
        UMessage msg = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "notification").put("body", body).put("extra", extra));
        // The handler is called directly, as the push SDK would on a tap.
        handler.dealWithCustomAction(app, msg);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK, which is
        // what this asserts.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPagesAppLinksAreRouted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SZBWebViewActivity.class)
                .putExtra("url", server.url() + "style/about.html");
        SZBWebViewActivity activity = Robolectric.buildActivity(SZBWebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView page = activity.findViewById(R.id.wv_data);
        // The wrapper web view holds a system WebView here, whose shadow gives the client the page
        // uses.
        android.webkit.WebView system = (android.webkit.WebView) page.getView();
        android.webkit.WebViewClient client = shadowOf(system).getWebViewClient();

        // A true return means the app handled the login link itself rather than loading it; the
        // toast shows the user module is off.
        assertTrue(client.shouldOverrideUrlLoading(system, "dayooapp://action?login&callbackUrl=" + server.url() + "a.html"));
        assertEquals("用户模块暂时停用", ShadowToast.getTextOfLatestToast());

        // the page hands its user id over its JS bridge, then opens the material form
        Object bridge = shadowOf(system).getJavascriptInterface("Android");
        // The bridge's class is not visible to the test, so its method is found and called by
        // reflection.
        bridge.getClass().getMethod("setYJUserId", String.class).invoke(bridge, "10001");
        Screens.idle(100);
        assertTrue(client.shouldOverrideUrlLoading(system, "newsapp://action?yjMaterialUpload=1"));
        Intent fda = shadowOf(activity).getNextStartedActivity();
        assertEquals(FDASubmitMeterialsActivity.class.getName(), fda.getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(system, "newsapp://action?yjMaterialEdit=1&targetId=7"));
        // The targetId from the edit link reaches the form as an extra.
        assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("targetId"));
    }

    @Test
    public void settingsAreKeptAndTheirPagesOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Level 2 is the middle size; the popup below must show it at progress 33 with the middle
        // button checked.
        SpHelper.INSTANCE.setTextSize(2);
        // the main screen keeps the server's extra setting rows; one without an open flag is not shown
        server.store.object("version").getAsJsonArray("app_setting_extra").add(com.google.gson.JsonParser.parseString("{\"name\": \"意见反馈\"}"));
        // Stores the server's version answer as the app's extra settings, as the main screen does.
        SpHelper.INSTANCE.setAppExtra(NetworkManager.INSTANCE.getRemoteApi().getVersionInfo().blockingFirst().getData());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch push = activity.findViewById(R.id.switch_btn);
        assertTrue(push.isChecked());
        // the flag is kept once the push service confirms (its answer given here as the SDK passes it on)
        activity.findViewById(R.id.push_item).performClick();
        // The switch flips at once, but the stored flag changes only after the push service's
        // callback reports success.
        assertFalse(push.isChecked());
        assertTrue(SpHelper.INSTANCE.isPushEnable());
        PushAgent.getInstance(app).getCallback().onSuccess();
        assertFalse(SpHelper.INSTANCE.isPushEnable());
        // A new settings screen reads the stored flag, so its switch starts off; a second tap and
        // success turn the flag back on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.<Switch>findViewById(R.id.switch_btn).isChecked());
        again.findViewById(R.id.push_item).performClick();
        PushAgent.getInstance(app).getCallback().onSuccess();
        assertTrue(SpHelper.INSTANCE.isPushEnable());

        // the kept level shows at its own notch; a tap on another size keeps that one
        activity.findViewById(R.id.textsize_item).performClick();
        // The size picker opens in a popup window, found through the application's shadow.
        View sizes = shadowOf(app).getLatestPopupWindow().getContentView();
        SeekBar bar = sizes.findViewById(R.id.sb_changesize);
        assertEquals(33, bar.getProgress());
        assertTrue(((RadioButton) sizes.findViewById(R.id.middle)).isChecked());
        // Choosing big stores level 4 and moves the bar to 100.
        sizes.findViewById(R.id.big).performClick();
        assertEquals(100, bar.getProgress());
        assertEquals(4, SpHelper.INSTANCE.getTextSize());
        assertEquals(activity.getString(R.string.text_size_big), ((TextView) activity.findViewById(R.id.text_textsize)).getText().toString());

        activity.findViewById(R.id.about_item).performClick();
        // Each of these rows opens a web screen, whose url extra is compared.
        assertEquals(server.url() + "style/about.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.rl_protocol).performClick();
        assertEquals(NetworkManager.INSTANCE.getPrivacyUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.rl_user_protocol).performClick();
        assertEquals(NetworkManager.INSTANCE.getUserProtocolUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        ViewGroup extra = activity.findViewById(R.id.extra_container);
        assertEquals(1, extra.getChildCount());
        assertEquals("帮助中心", ((TextView) extra.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        extra.getChildAt(0).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "style/help.html", help.getStringExtra("url"));
        // The help row is opened with sharing off, passed as the string 0.
        assertEquals("0", help.getStringExtra("canShare"));

        activity.findViewById(R.id.update_item).performClick();
        // With the default version, a manual check ends in the up-to-date toast.
        Screens.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateDownloadsToTheInstallerAndAForcedOneLeavesOnCancel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.store.object("version").addProperty("app_android_version", 41);
        Intent service = new Intent(app, DownUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.buildService(DownUpdateService.class).create().get().onBind(service));
        // public directories lie under the external storage, as on a device
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // The original package URL, kept so the finally block can restore it.
        String url = server.store.object("version").get("app_android_url").getAsString();
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // a package the server does not have: the dialog offers a retry and no installer opens
            server.store.object("version").addProperty("app_android_url", "{server}/nothing/dayooapp.apk");
            activity.findViewById(R.id.update_item).performClick();
            // A loading dialog comes first, so the test waits for the one that has the confirm
            // button.
            Screens.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);  // the update dialog after the loading one
            TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok);
            retry.performClick();
            Screens.idleUntil(() -> retry.getText().toString().equals("下载失败，点击重试"));
            assertEquals("下载失败，点击重试", retry.getText().toString());
            assertTrue(retry.isEnabled());
            // A failed download opens no installer.
            assertNull(shadowOf(app).getNextStartedActivity());

            server.store.object("version").addProperty("app_android_url", url);
            activity.findViewById(R.id.update_item).performClick();
            // A new dialog is recognized by a confirm button that is not the one from the failed
            // attempt.
            Screens.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != retry);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The ignore-this-version box is hidden in the dialog opened from the settings row.
            assertEquals(View.GONE, dialog.findViewById(R.id.cb_versionNoUpdate).getVisibility());
            TextView ok = dialog.findViewById(R.id.dialog_ok);
            assertEquals("立即更新", ok.getText().toString());
            java.util.List<String> shown = new java.util.ArrayList<>();
            // Records each text the button shows while downloading, in order.
            ok.addTextChangedListener(new android.text.TextWatcher() {
                public void beforeTextChanged(CharSequence t, int a, int b, int c) {
                }

                public void onTextChanged(CharSequence t, int a, int b, int c) {
                    shown.add(t.toString());
                }

                public void afterTextChanged(android.text.Editable e) {
                }
            });
            ok.performClick();
            Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            Screens.idle(200);
            // Exactly one request for the package file, so the download ran once.
            assertEquals(1, server.requests("download/dayooapp-3.1.1.apk").size());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer receives a content URI under the app's provider authority, not a file
            // path.
            assertEquals("com.gmedia.dayooapp.provider", install.getData().getAuthority());
            java.io.File apk = UpdateHelper.INSTANCE.getApkFile(new com.google.gson.Gson().fromJson(server.store.object("version"), com.bean.VersionInfoBo.class));
            assertTrue(apk.getName(), apk.length() > 0);
            assertTrue(ok.isEnabled());
            // Start and near-end progress, then the button label returns once the download
            // completes.
            assertEquals(java.util.Arrays.asList("0.00%", "99.99%", "立即更新"), shown);

            // A forced update: the dialog can't be cancelled and its decline button quits the app.
            server.store.object("version").addProperty("app_focusUpdate", true);
            UpdateHelper.INSTANCE.checkUpdate(activity, false);
            Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
            Dialog forced = ShadowDialog.getLatestDialog();
            TextView quit = forced.findViewById(R.id.dialog_no);
            assertFalse(shadowOf(forced).isCancelable());
            assertEquals("退出", quit.getText().toString());
            // Lets every permission check pass but turns System.exit into an exception, so
            // quitting ends this test instead of the JVM.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                quit.performClick();
                org.junit.Assert.fail("the app stays");
            } catch (SecurityException left) {
                assertEquals("exit 0", left.getMessage());
                // The screen was finished before the exit call, with status 0.
                assertTrue(activity.isFinishing());
            } finally {
                // Removed in finally, so later code can exit normally.
                System.setSecurityManager(null);
            }
        } finally {
            // Restores the version entry for later tests: version 40, no forced update, original
            // URL.
            server.store.object("version").addProperty("app_android_version", 40);
            server.store.object("version").addProperty("app_focusUpdate", false);
            server.store.object("version").addProperty("app_android_url", url);
        }
    }

    @Test
    public void thePushTokenIsBoundToTheUserAndUnboundAtLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login();
        // Startup runs after login, so the push setup sees the stored user.
        app.onCreate();
        // the push service hands the app its device token
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("device-token-1");
        Screens.idleUntil(() -> server.store.find("users", "userid", "10001").has("pushTokens")
                && server.store.find("users", "userid", "10001").getAsJsonArray("pushTokens").contains(new JsonPrimitive("device-token-1")));
        assertEquals("device-token-1", SpHelper.INSTANCE.getPushToken());
        JsonArray tokens = server.store.find("users", "userid", "10001").getAsJsonArray("pushTokens");
        assertTrue(tokens.contains(new JsonPrimitive("device-token-1")));
        // Logout must remove the token from the user's list on the server; the wait relies on this
        // being the live array.
        EltariaApplication.onLogout(app);
        Screens.idleUntil(() -> !tokens.contains(new JsonPrimitive("device-token-1")));
        assertFalse(tokens.contains(new JsonPrimitive("device-token-1")));
    }

    @Test
    public void readingEarnsCreditThatThePointsPageShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login();
        // The score before reading; the page must later show this plus 1 for reading and 2 for
        // opening, e.g. 100 becomes 103.
        int score = server.store.find("users", "userid", "10001").get("score").getAsInt();
        NewsBo gallery = new NewsBo();
        gallery.setId("1003");
        // Opening the gallery earns the reading credit shown by the toast.
        Robolectric.buildActivity(PicsContentActivity.class, new Intent(app, PicsContentActivity.class).putExtra("news", gallery)).setup();
        Screens.idleUntil(() -> "阅读新闻 +1积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("阅读新闻 +1积分", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil(() -> "每日打开 +2积分".equals(ShadowToast.getTextOfLatestToast()));  // the open_app credit that the page counts
        ((android.widget.RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(3).performClick();
        Screens.idle(500);
        main.findViewById(R.id.layout_score).performClick();
        // Builds the points page from the intent the main screen started.
        SZBWebViewActivity points = Robolectric.buildActivity(SZBWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) points.findViewById(R.id.wv_data)).getView());
        assertEquals(server.url() + "remote-api/duibaUrl.do", web.getLastLoadedUrl());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web.getLastLoadedUrl()).openConnection();
        // Fetches the page with the same extra headers the web view sent, so the server knows
        // which user is asking.
        for (java.util.Map.Entry<String, String> h : web.getLastAdditionalHttpHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        String page = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("我的积分：" + (score + 1 + 2)) && page.contains("阅读新闻 +1") && page.contains("每日打开 +2"));
    }
}
