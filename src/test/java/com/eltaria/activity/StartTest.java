/*
 * Drives the app's start through Robolectric against a local server from Screens.startServer: the
 * welcome screen's agreement gate, the main screen's tabs and paper drawer, a splash ad shown on a
 * later launch, and a stored user's profile, channels and open-app credit. setUp clears the stored
 * user and the stored splash ad, and tearDown withdraws the agreement, so each test begins from
 * the same stored state. The helpers chain together: launch builds the welcome screen, next pops
 * the screen it started, and mainScreen builds MainActivity from that intent and waits for a
 * condition. Tests that change the server's store put the old value back in a finally block, even
 * when the wait fails.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.bean.UserBo;
import com.eltaria.Screens;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.google.gson.JsonObject;
import com.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Tests read its store and its recorded requests, and change store entries for the length of a
     * test.
     */
    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        // The user and the splash ad are cleared so that a launch shows neither unless a test
        // first logs in or lets the main screen fetch the ad.
        UserManager.clear(app);
        SpHelper.INSTANCE.setFlashAd(null);
    }

    /** The next test's application starts as a fresh install, without the SDKs an accept starts. */
    @After
    public void tearDown() {
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    /** The launcher screen, as a tap on the app icon starts it. */
    private WelcomeActivity launch() {
        // setup() carries the screen to resumed, but the work it queues runs only as the test
        // idles the looper.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The screen started last. */
    private Intent next() {
        // The intent is removed from the queue, so successive calls give the screens in start
        // order and null once none are left, which the skip check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the app to its main screen and lets it run until it shows what the test needs of the server's replies. */
    private MainActivity mainScreen(java.util.function.Predicate<MainActivity> ready) throws Exception {
        launch();
        // Peeking leaves the intent queued, so next() below still gets it.
        Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The condition is checked between idles, so it may read views and stored values the
        // server's replies fill in.
        Screens.idleUntil(() -> ready.test(activity));
        return activity;
    }

    /** Lets a screen run while it is drawn, as a shown window is, so that its animations move on. */
    private static void frames(Activity activity, long millis) throws InterruptedException {
        // An offscreen 320×480 bitmap is enough for draw() to run the view tree's animation step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // One draw and 100 ms of idle per step: frames(main, 1000) draws ten times.
        for (long t = 0; t < millis; t += 100) {
            activity.getWindow().getDecorView().draw(canvas);
            Screens.idle(100);
        }
    }

    @Test
    public void agreementGateHoldsTheStartUntilAcceptedAndShowsOnlyOnce() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(false);
        // With the region list cleared, the non-empty list checked later can only come from a
        // fetch made while the gate is shown.
        SpHelper.INSTANCE.setAllRegionStreet(null);
        WelcomeActivity welcome = launch();
        // Six seconds of the welcome screen run first, so the checks below see the screen after
        // its wait, not just after create.
        Screens.idle(6000);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.fl_protocol).getVisibility());
        TextView text = welcome.findViewById(R.id.tv_protocol);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the first must open the privacy page and the second the user
        // protocol, each passing its address as the "url" extra.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals(NetworkManager.INSTANCE.getPrivacyUrl(), next().getStringExtra("url"));
        links[1].onClick(text);
        assertEquals(NetworkManager.INSTANCE.getUserProtocolUrl(), next().getStringExtra("url"));
        // the countdown waits and skip does nothing until accepted
        welcome.findViewById(R.id.tv_time).performClick();
        assertNull(next());
        assertFalse(welcome.isFinishing());
        // The region and street list arrives while the gate is still up, before any accept.
        Screens.idleUntil(() -> !SpHelper.INSTANCE.getAllRegionStreet().isEmpty());
        assertFalse(SpHelper.INSTANCE.getAllRegionStreet().isEmpty());

        welcome.findViewById(R.id.btn_accept).performClick();
        assertTrue(SpHelper.INSTANCE.isAcceptAgreement());
        // An accept starts the SDKs; their start is seen here only as an "初始化" entry logged under
        // the tag "cpd".
        assertTrue(ShadowLog.getLogsForTag("cpd").stream().anyMatch(l -> "初始化".equals(l.msg)));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The accepted flag is stored, so the second launch hides the gate and starts the main
        // screen without a tap.
        WelcomeActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.fl_protocol).getVisibility());
        Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void mainScreenSwitchesTabsAndListsTheServersPapersInTheDrawer() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // A style_gray_set of 1 in the server's version reply is what turns on grey mode, checked
        // through SpHelper.isGrey.
        server.store.object("version").addProperty("style_gray_set", 1);
        MainActivity main;
        try {
            // Both the grey flag and at least one paper in the drawer are needed, so the wait
            // covers the version reply and the paper list.
            main = mainScreen(m -> SpHelper.INSTANCE.isGrey() && ((ViewGroup) m.findViewById(R.id.layout_paper)).getChildCount() > 0);
        } finally {
            server.store.object("version").addProperty("style_gray_set", 0);
        }
        RadioGroup tabs = main.findViewById(R.id.rb_tabGroup);
        // Tabs are tapped from 3 down to 0; each tap must select the pager page of the same index,
        // and the loop ends on page 0, whose search button the next checks read.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, main.mViewPager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_top_bg_default).getVisibility());
        assertTrue(SpHelper.INSTANCE.isGrey());

        main.findViewById(R.id.tv_drawer).performClick();
        DrawerLayout drawer = main.findViewById(R.id.layout_drawer);
        // The drawer opens by animation, which moves on only while the window is drawn.
        frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.containsAll(Arrays.asList("新快报", "信息时报", "番禺日报", "地铁报", "老人报")));
        ViewGroup papers = main.findViewById(R.id.layout_paper);
        // Two entries sit in the paper list; the one at index 1 opens epaper/xkb.html under the
        // server's address.
        assertEquals(2, papers.getChildCount());
        papers.getChildAt(1).performClick();
        assertEquals(server.url() + "epaper/xkb.html", next().getStringExtra("url"));
        main.findViewById(R.id.layout_guangzhou).performClick();
        assertEquals(main.getString(R.string.text_guangzhou_news_url), next().getStringExtra("url"));
        main.onBackPressed();
        // A single back press shows this toast instead of leaving.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashAdFetchedByTheMainScreenShowsOnTheNextStartAndOpensItsLink() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // The main screen fetches the splash ad and stores it; once its cover_3 is set, the next
        // launch has an ad to show.
        mainScreen(m -> SpHelper.INSTANCE.getFlashAd().getCover_3() != null);
        WelcomeActivity welcome = launch();
        Screens.idleUntil(() -> welcome.findViewById(R.id.iv_adv).getVisibility() == View.VISIBLE);  // the ad's picture, from the server
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_adv).getVisibility());
        TextView countdown = welcome.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString().endsWith(" 跳过"));
        // One tap starts two screens in order: the ad's link in the web view, then the main
        // screen, both checked by popping the queue.
        welcome.findViewById(R.id.iv_adv).performClick();
        Intent page = next();
        assertEquals(SZBWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "style/activity.html", page.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void mallAdOpensTheMainScreenOnItsFirstTabWithTheShop() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // The welcome-position ad is found by its "position" value exactly as the store spells it.
        JsonObject ad = server.store.find("advs", "position", "wellcome");
        ad.addProperty("mall", true);
        try {
            mainScreen(m -> SpHelper.INSTANCE.getFlashAd().getCover_3() != null);
        } finally {
            ad.addProperty("mall", false);
        }
        WelcomeActivity welcome = launch();
        Screens.idleUntil(() -> welcome.findViewById(R.id.iv_adv).getVisibility() == View.VISIBLE);
        welcome.findViewById(R.id.iv_adv).performClick();
        // The main screen built from the ad tap's intent opens on page 0 and starts the shop with
        // the ad's link as "goodsUrl".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        assertEquals(0, main.mViewPager.getCurrentItem());
        Intent shop = next();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(server.url() + "style/activity.html", shop.getStringExtra("goodsUrl"));
    }

    @Test
    public void adWithoutALinkLeavesTheSplashWhenItsCountdownEnds() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(true);
        JsonObject ad = server.store.find("advs", "position", "wellcome");
        // The removed element is kept so the finally block can put the same link back.
        com.google.gson.JsonElement link = ad.remove("link");
        try {
            mainScreen(m -> SpHelper.INSTANCE.getFlashAd().getCover_3() != null);
        } finally {
            ad.add("link", link);
        }
        WelcomeActivity welcome = launch();
        Screens.idleUntil(() -> welcome.findViewById(R.id.iv_adv).getVisibility() == View.VISIBLE);
        // Idles until the countdown finishes the screen; the screen it then starts must be the
        // main one.
        welcome.findViewById(R.id.iv_adv).performClick();  // nothing to open: the countdown goes on
        Screens.idleUntil(welcome::isFinishing);
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void storedUserGetsProfileChannelsAndTheOpenAppCredit() throws Exception {
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // Logs in through the app's own user API against the server and stores the result as the
        // current user.
        UserBo user = NetworkManager.INSTANCE.getRemoteUserApi().login("13800000000", MD5Util.md5("123456")).blockingFirst().getData();
        UserManager.save(app, user);
        // With channels cleared, the eight checked below must come from the server for this user.
        SpHelper.INSTANCE.setMyChannel(null);
        // The count before start: opening the app must add exactly one credit record for user
        // 10001.
        int credits = server.store.filter("credits", "userId", "10001").size();
        MainActivity main = mainScreen(m -> SpHelper.INSTANCE.getMyChannel().size() == 8 && "每日打开 +2积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10001", server.requests("remote-user-api/loadUserInfo.do").get(0).get("userId"));
        assertEquals(8, SpHelper.INSTANCE.getMyChannel().size());
        assertEquals("每日打开 +2积分", ShadowToast.getTextOfLatestToast());
        assertEquals(credits + 1, server.store.filter("credits", "userId", "10001").size());
        // The name label is looked up from the avatar's parent, the header both views share.
        View header = (View) main.findViewById(R.id.circle_header_pic).getParent();
        assertEquals("羊城读者", ((TextView) header.findViewById(R.id.text_name)).getText().toString());
    }
}
