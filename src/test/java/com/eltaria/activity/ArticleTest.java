/*
 * Robolectric tests of reading articles against the replacement server from Screens.startServer:
 * the detail request and page load, the reading credit, font size, read records, live links,
 * comments, favourites and the share panel. Screens are reached as the app reaches them.
 * openArticle finds an item on the headline list and opens it through UseUtil.openNewsDefault, and
 * start builds whatever activity the app last asked for from its recorded intent, then waits until
 * answered sees the server's reply. web returns the Robolectric shadow behind the article's web
 * view, so tests read the loaded URL and headers and fire its client callbacks by hand, and get
 * fetches a page again with those headers to check its content. login goes through the network API
 * rather than a screen.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.NewsBo;
import com.bean.UserBo;
import com.eltaria.Screens;
import com.eltaria.utils.DBHelper;
import com.eltaria.utils.MD5Util;
import com.eltaria.utils.OtherUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UseUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.network.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens its screens from the launch intents the app records on the shadow application.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // Every test starts logged out; tests that need a user log in through the API helper.
        UserManager.clearUser(app);
    }

    /**
     * Sends the MD5 hash of the password to the login API and stores the returned user without any
     * screen.
     */
    private void login(String phone, String password) {
        UserBo user = NetworkManager.INSTANCE.getRemoteUserApi().login(phone, MD5Util.md5(password)).blockingFirst().getData();
        UserManager.saveUser(app, user);
    }

    /** Opens an article of the headline list as a tap on its row does. */
    private NewsContentActivity openArticle(String id) throws Exception {
        NewsBo news = null;
        // Searches only the first page of 20 items of channel "1"; an id not on that page leaves
        // news null.
        for (NewsBo n : NetworkManager.INSTANCE.getRmcRemoteApi().getChannelNews("1", 20, 1, "", "android").blockingFirst().getData()) {
            if (n.getId().equals(id)) news = n;
        }
        // A bare activity serves as the launcher, and the intent it starts is recorded on the
        // shadow application for start() to pick up.
        UseUtil.openNewsDefault(Robolectric.buildActivity(Activity.class).setup().get(), news);
        return (NewsContentActivity) start();
    }

    private Activity start() throws Exception {
        // getNextStartedActivity takes the oldest recorded start off the queue, so each call
        // builds the next screen in the order the app asked for them.
        Intent next = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        Screens.idleUntil(() -> answered(activity));
        return activity;
    }

    /** Whether a screen shows the server's answer: an article its page, the comments or favourites their rows (read records are local). */
    private static boolean answered(Activity a) {
        // An article counts as loaded once its web view has been asked to load any URL.
        if (a instanceof NewsContentActivity) return web(a).getLastLoadedUrl() != null;
        RecyclerView rows = a.findViewById(a instanceof CommentListActivity ? R.id.list_comment : R.id.list_favorite);
        // A screen with neither list gets null here and counts as answered at once.
        return rows == null || rows.getChildCount() > 0;
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf(((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.wv_data)).getView() instanceof android.webkit.WebView
                ? (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.wv_data)).getView() : null);
    }

    private static String get(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static ReplacementServer.Request last(List<ReplacementServer.Request> requests) {
        // Throws on an empty list, so callers first make sure a request was recorded.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void anArticleOpensWithItsDetailAndIsRecorded() throws Exception {
        login("13800000000", "123456");
        NewsContentActivity a = openArticle("1001");
        // The detail request carries the article id as cntxId.
        assertEquals("1001", last(server.requests("rmcRemote-api/loadContextDetailById.do")).get("cntxId"));
        ShadowWebView web = web(a);
        // The page URL adds the logged-in user's id, 10001.
        assertEquals(server.url() + "article/document.do?id=1001&userId=10001", web.getLastLoadedUrl());
        // Fetching it again with the same headers shows what the page holds.
        String page = get(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders());
        assertTrue(page.contains("广州地铁新线路今日开通运营") && page.contains("广州日报"));
        assertTrue(Screens.visibleTexts(a).contains("2"));
        // Counted before the simulated load, so only this page's credit is checked.
        int credits = server.requests("remote-api/addCredit.do").size();
        // the page's load as the web view reports it
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.wv_data)).getView();
        // The load callbacks are fired by hand in the order a real load gives: start, progress
        // 100, finish.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        web.getWebChromeClient().onProgressChanged(view, 100);
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        Screens.idleUntil(() -> server.requests("remote-api/addCredit.do").size() > credits);
        assertEquals("read_news", last(server.requests("remote-api/addCredit.do")).get("code"));
        // Exactly one read_news credit for one page load.
        assertEquals(credits + 1, server.requests("remote-api/addCredit.do").size());
        boolean[] cancelled = {false};
        // The handler only records cancel(), and the assertion below needs the page's client to
        // call it on an SSL error.
        web.getWebViewClient().onReceivedSslError(view, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        a.findViewById(R.id.img_textsize).performClick();
        // The size popup starts at progress 65.
        View sizes = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(65, ((SeekBar) sizes.findViewById(R.id.sb_changesize)).getProgress());
        // The largest size maps to progress 100 and font level 4, both in the page's script call
        // and in SpHelper.
        sizes.findViewById(R.id.big).performClick();
        assertEquals("javascript:$.adjustFont(4);", web.getLastLoadedUrl());
        assertEquals(100, ((SeekBar) sizes.findViewById(R.id.sb_changesize)).getProgress());
        assertEquals(4, SpHelper.INSTANCE.getTextSize());
        // the next page keeps the size picked
        web.getWebViewClient().onPageStarted(view, server.url() + "article/document.do?id=1002", null);
        assertEquals(4, SpHelper.INSTANCE.getTextSize());

        // records read on the 1st of the last two months
        Calendar day = Calendar.getInstance();
        // Starting from the 1st of this month, each step goes back one month: back 1 gives the 1st
        // of last month, back 2 the 1st of the month before.
        day.set(Calendar.DAY_OF_MONTH, 1);
        for (int back = 1; back <= 2; back++) {
            day.add(Calendar.MONTH, -1);
            ContentValues row = new ContentValues();
            row.put("id", "r" + back);
            row.put("title", "记录" + back);
            row.put("readtime", OtherUtils.formatDate(day.getTime()));
            // The rows go straight into the local readRecord table, without the server.
            new DBHelper(app).insertRecord("readRecord", row);
        }
        ReadRecordActivity.Companion.start(a);
        Activity recordScreen = start();
        List<String> records = Screens.visibleTexts(recordScreen);
        // Today's read of 1001 is counted as one and listed by title.
        assertTrue(records.contains("您今天阅读了1篇新闻"));
        assertTrue(records.contains("广州地铁新线路今日开通运营"));
        // paging the calendar back lists the records of each month's 1st
        for (int back = 1; back <= 2; back++) {
            ((ViewPager) recordScreen.findViewById(R.id.vp_calender)).setCurrentItem(3 - back);
            // The test relies on page 3 being the current month, so page 3 - back shows the month
            // that is back months ago; the pause lets that page list its records.
            Screens.idle(300);
            assertTrue(Screens.visibleTexts(recordScreen).contains("记录" + back));
        }
    }

    @Test
    public void aLiveLinkInAnArticleOpensThatLive() throws Exception {
        // No login here: the live link is handled without a user.
        NewsContentActivity a = openArticle("1001");
        web(a).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.wv_data)).getView(),
                server.url() + "article/document.do?cntType=4&shId=3001");
        // A document link with cntType=4 opens the live screen, with its shId passed as the id.
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("3001", live.getStringExtra("id"));
    }

    @Test
    public void aCommentWrittenShowsInTheListAndAnEmptyOneIsRefused() throws Exception {
        login("13800000000", "123456");
        // The comment icon opens the comment list for the article.
        openArticle("1001").findViewById(R.id.img_comment).performClick();
        Activity comments = start();
        assertTrue(Screens.visibleTexts(comments).contains("希望早日延伸到我家附近。"));
        comments.findViewById(R.id.ll_comment).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Send with an empty field is refused, and the toast is read after a pause.
        popup.findViewById(R.id.text_send).performClick();
        Screens.idle(1000);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.edt_comment)).setText("终于等到了！");
        popup.findViewById(R.id.text_send).performClick();
        // The wait needs both the success toast and the new row, since the row appears only after
        // the list has updated.
        Screens.idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && Screens.visibleTexts(comments).contains("终于等到了！"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.visibleTexts(comments).contains("终于等到了！"));
        // a tap on a related-news row opens that article
        RecyclerView related = comments.findViewById(R.id.list_related_news);
        Screens.idleUntil(() -> related.getChildCount() > 0);
        // The first related row opens an article whose title matches the row's.
        related.getChildAt(0).performClick();
        assertEquals(((TextView) related.getChildAt(0).findViewById(R.id.text_title)).getText().toString(),
                ((NewsBo) shadowOf(app).getNextStartedActivity().getSerializableExtra("news")).getTitle());
    }

    @Test
    public void writingACommentNeedsALoginAndARealName() throws Exception {
        NewsContentActivity a = openArticle("1001");
        // While logged out, writing a comment shows the user-module toast.
        a.findViewById(R.id.text_comment).performClick();
        assertEquals("用户模块暂时停用", ShadowToast.getTextOfLatestToast());
        // This user logs in but has no real name yet, so the real-name prompt appears.
        login("13900000000", "654321");
        a.findViewById(R.id.text_comment).performClick();
        assertEquals("实名认证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aFavouriteIsSavedListedAndRemoved() throws Exception {
        login("13800000000", "123456");
        NewsContentActivity a = openArticle("1002");
        // Favouriting sends flag 1 and saves a local favorite record.
        a.findViewById(R.id.img_favorite).performClick();
        Screens.idleUntil(() -> !server.requests("rmctodo-api/todoAddFavorite.do").isEmpty() && "1".equals(last(server.requests("rmctodo-api/todoAddFavorite.do")).get("flag")));
        assertEquals("1", last(server.requests("rmctodo-api/todoAddFavorite.do")).get("flag"));
        assertTrue(UseUtil.isRecordSaved("favorite", "1002", app));

        FavoritesActivity.Companion.start(a);
        // The favourites screen lists both saved articles.
        Activity favorites = start();
        List<String> texts = Screens.visibleTexts(favorites);
        assertTrue(texts.contains("市民文化节开幕 百余场活动等你来") && texts.contains("今年首批新建学校秋季开学"));
        RecyclerView list = favorites.findViewById(R.id.list_favorite);
        // A row tap opens the article screen.
        list.getChildAt(0).performClick();
        assertEquals(NewsContentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first tap on the right menu enters edit mode, and the second asks to delete the
        // marked rows.
        favorites.findViewById(R.id.top_bar_tv_right_menu).performClick();
        // The festival article's row is picked by its place among the visible texts: 1 if it comes
        // after the school article, otherwise 0.
        list.getChildAt(texts.indexOf("市民文化节开幕 百余场活动等你来") > texts.indexOf("今年首批新建学校秋季开学") ? 1 : 0)
                .findViewById(R.id.iv_favorite).performClick();
        favorites.findViewById(R.id.top_bar_tv_right_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal sends flag 2 with the article id as contextIds, and the wait also needs the
        // row to be gone.
        Screens.idleUntil(() -> "2".equals(last(server.requests("rmctodo-api/todoAddFavorite.do")).get("flag"))
                && !Screens.visibleTexts(favorites).contains("市民文化节开幕 百余场活动等你来"));
        ReplacementServer.Request removal = last(server.requests("rmctodo-api/todoAddFavorite.do"));
        assertEquals("2", removal.get("flag"));
        assertEquals("1002", removal.get("contextIds"));
        assertFalse(UseUtil.isRecordSaved("favorite", "1002", app));
        assertFalse(Screens.visibleTexts(favorites).contains("市民文化节开幕 百余场活动等你来"));
    }

    @Test
    public void theSharePanelOffersTheArticle() throws Exception {
        openArticle("1001").findViewById(R.id.img_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog is titled with the article title; its text is the title, a full stop
        // and the shared page's URL.
        assertEquals("广州地铁新线路今日开通运营", shadowOf(dialog).getTitle());
        assertEquals("广州地铁新线路今日开通运营。\n" + server.url() + "weixin/article.html?id=1001",
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        // Two share targets are offered, in this order.
        assertEquals("[微信, QQ]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
    }
}
