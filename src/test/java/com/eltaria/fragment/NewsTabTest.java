package com.eltaria.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.ChannelBo;
import com.bean.DateBean;
import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.Screens;
import com.eltaria.activity.LiveVideoActivity;
import com.eltaria.activity.MainActivity;
import com.eltaria.activity.NewsContentActivity;
import com.eltaria.activity.NoticeActivity;
import com.eltaria.activity.PicsContentActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.activity.SpecialContentActivity;
import com.eltaria.adapter.TopViewPagerAdapter;
import com.eltaria.utils.OtherUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.view.CalendarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gmedia.dayooapp.R;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    private ReplacementServer server;
    private MainActivity main;
    private NewsPagerFragment news;

    /**
     * The push SDK (started when an earlier test accepted the agreement) binds its own service:
     * Robolectric is told to name it, and not to answer an unbind with a disconnect, which the SDK
     * answers with another unbind.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "service"), null);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The preferences outlive the test's application: later tests start before the agreement again. */
    @After
    public void tearDown() {
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    /** Opens the main screen as the welcome screen does, past the agreement, on the News tab. */
    private void start() throws Exception {
        server = Screens.startServer();
        SpHelper.INSTANCE.setAcceptAgreement(true);
        Application app = RuntimeEnvironment.getApplication();
        int asked = pageRequests("1", 1);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Screens.idleUntil(() -> listed(asked));
        news = main.newsPagerFragment;
    }

    /** Whether the first page has asked the server for its news since the given count and lists news. */
    private boolean listed(int asked) {
        NewsPagerFragment pager = main.newsPagerFragment;
        if (pager == null || pager.fragments == null || pager.fragments.get(0).getView() == null) return false;
        return pageRequests("1", 1) > asked && rows(pager.fragments.get(0).getView().findViewById(R.id.list_data)).size() > 0;
    }

    private ViewGroup tabs() {
        return (ViewGroup) ((ViewGroup) news.getView().findViewById(R.id.tabs)).getChildAt(0);
    }

    private View page(int index) {
        return news.fragments.get(index).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<NewsBo> rows(RecyclerView list) {
        return (List<NewsBo>) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Scrolls the list to the row with the given title and returns its view. */
    private static View row(RecyclerView list, String title) throws Exception {
        List<NewsBo> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTitle().equals(title)) {
                list.scrollToPosition(i + 1);
                Screens.idle(200);
                return list.findViewHolderForAdapterPosition(i + 1).itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private int pageRequests(String channelId, int page) {
        int n = 0;
        for (ReplacementServer.Request r : server.requests("rmcRemote-api/loadContextLibByChannel.do")) {
            if (channelId.equals(r.get("channelId")) && String.valueOf(page).equals(r.get("page"))) n++;
        }
        return n;
    }

    /** A finger drawn down over the list's rows (below the banner). */
    private static void pullDown(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() - 100;
        float[] ys = {y, y + 40, y + 400, y + 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        Screens.idleUntil(() -> ((ViewGroup) v).getChildAt(0).getVisibility() == View.GONE);  // the refresh header, hidden once the reply is in
    }

    private Intent nextStarted() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void channelStripAndAChannelsPagedListWithBanners() throws Exception {
        start();
        assertEquals(Arrays.asList("头条", "时政", "通知", "广州", "珍集", "直播"), texts(tabs()));
        assertEquals(Arrays.asList(NewsListFragment.class, NewsListFragment.class, NewsListFragment.class,
                GuangzhouFragment.class, ZhenjiFragment.class, LiveListFragment.class), kinds());

        View page = page(0);
        RecyclerView list = page.findViewById(R.id.list_data);
        ViewPager banners = page.findViewById(R.id.pager_ads);
        assertTrue(banners.isShown());
        assertEquals("聚焦：广州高质量发展新篇章", text(page, R.id.text_title));
        assertEquals("聚焦", text(page, R.id.text_type));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.layout_dot)).getChildCount());
        banners.setCurrentItem(banners.getCurrentItem() - 1);  // back from the first banner to the last
        Screens.idle(500);
        assertEquals("花城广场春节灯会亮灯", text(page, R.id.text_title));
        banners.setCurrentItem(banners.getCurrentItem() + 1);
        Screens.idle(500);
        banners.setCurrentItem(banners.getCurrentItem() + 1);
        Screens.idle(500);
        assertEquals("花城广场春节灯会亮灯", text(page, R.id.text_title));

        assertEquals(20, rows(list).size());
        assertEquals("广州地铁新线路今日开通运营", rows(list).get(0).getTitle());
        int firstPages = pageRequests("1", 1);
        pullDown(page.findViewById(R.id.refresh_layout));
        assertEquals(firstPages + 1, pageRequests("1", 1));
        assertEquals(20, rows(list).size());

        int secondPages = pageRequests("1", 2);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idleUntil(() -> rows(list).size() > 20);
        assertEquals(25, rows(list).size());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idle(1500);
        assertEquals(secondPages + 1, pageRequests("1", 2));
        assertEquals(0, pageRequests("1", 3));
        assertTrue(Screens.visibleTexts(main).contains("没有更多数据"));

        ViewPager pages = news.getView().findViewById(R.id.viewPager_newsList);
        int listening = listeners().size();
        tabs().getChildAt(3).performClick();
        Screens.idle(1500);
        tabs().getChildAt(0).performClick();
        Screens.idle(1500);
        assertEquals(listening, listeners().size());  // the lists of the pages left behind no longer listen to the player
        tabs().getChildAt(3).performClick();
        Screens.idle(1500);
        assertEquals(3, pages.getCurrentItem());

        // the user's channels change (as a login stores them) and the catalog broadcast rebuilds the pages
        List<ChannelBo> mine = new ArrayList<>();
        for (String id : new String[]{"1", "150", "2", "4", "152", "160", "170", "180"}) {
            for (ChannelBo c : SpHelper.INSTANCE.getAllChannel()) if (c.getId().equals(id)) mine.add(c);
        }
        SpHelper.INSTANCE.setMyChannel(mine);
        main.sendBroadcast(new Intent(MainActivity.ACTION_CATALOG_CHANGE));
        Screens.idle(1500);
        assertEquals(Arrays.asList("头条", "广州", "时政", "通知", "珍集", "直播", "服务", "广报号"), texts(tabs()));
        assertEquals(Arrays.asList(NewsListFragment.class, GuangzhouFragment.class, NewsListFragment.class, NewsListFragment.class,
                ZhenjiFragment.class, LiveListFragment.class, WebViewFragment.class, GBHIndexListFragment.class), kinds());
        assertEquals(1, pages.getCurrentItem());
    }

    /** Who listens to the shared news player. */
    private static List<?> listeners() {
        return org.robolectric.util.ReflectionHelpers.getField(com.eltaria.utils.NewsPlayerHelper.Companion.getInstance(), "listeners");
    }

    private List<Class<?>> kinds() {
        List<Class<?>> out = new ArrayList<>();
        for (Object f : news.fragments) out.add(f.getClass());
        return out;
    }

    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void aTapOpensTheItemItShows() throws Exception {
        start();
        View page = page(0);
        RecyclerView list = page.findViewById(R.id.list_data);
        row(list, "广州地铁新线路今日开通运营").performClick();
        Intent article = nextStarted();
        assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", ((NewsBo) article.getSerializableExtra("news")).getId());

        Object[][] taps = {{"图集：花城春色满园", PicsContentActivity.class}, {"专题：粤港澳大湾区建设进行时", SpecialContentActivity.class},
                {"直播：2024广州马拉松", LiveVideoActivity.class}, {"新春购物节 全场满减", SZBWebViewActivity.class}};
        for (Object[] tap : taps) {
            View row = row(list, (String) tap[0]);
            row.performClick();
            Intent next = nextStarted();
            assertEquals(tap[0].toString(), ((Class<?>) tap[1]).getName(), next.getComponent().getClassName());
        }
        assertTrue(row(list, "图集：花城春色满园").findViewById(R.id.img_second).isShown());
        assertEquals("推广", text(row(list, "新春购物节 全场满减"), R.id.text_adv));

        list.scrollToPosition(0);
        Screens.idle(300);
        ViewPager banners = page.findViewById(R.id.pager_ads);
        banners.getChildAt(0).performClick();
        assertEquals("1026", ((NewsBo) nextStarted().getSerializableExtra("news")).getId());
    }

    /** The titles of the notices the server holds for a day, newest first. */
    private List<String> noticesOf(String day) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.store.list("news")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("channelId").getAsString().equals("4")
                    && OtherUtils.formatDate(new Date(n.get("pubTime").getAsLong())).equals(day)) out.add(n.get("title").getAsString());
        }
        return out;
    }

    /** The notice ticker of the notices channel's page, once the page and its header are there. */
    private ListView noticeTicker() {
        return page(2) == null ? null : page(2).findViewById(R.id.list_notice);
    }

    /**
     * Lets the main looper's clock run no faster than real time, as on a phone, until the condition
     * holds or sixty seconds have passed: the ticker's first turn stops it for good if the notice
     * reply has not come by then.
     */
    private static void inRealTimeUntil(BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis(), last = start;
        while (!condition.getAsBoolean() && last - start < 60_000) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    private static String shown(ListView ticker) {
        return text(ticker.getChildAt(0), R.id.text_notice);
    }

    @Test
    public void noticesTickerAndACalendarDay() throws Exception {
        ShadowChoreographer.setPaused(true);  // else a running animation's frames move the clock on by themselves
        // the notices page's news come after its notices, and the news list attaches the ticker's header again
        ReplacementServer.Handler[] pages = new ReplacementServer.Handler[1];
        pages[0] = Screens.startServer().route("rmcRemote-api/loadContextLibByChannel.do", r -> {
            if ("4".equals(r.get("channelId"))) Thread.sleep(1500);
            return pages[0].handle(r);
        });
        start();
        tabs().getChildAt(2).performClick();
        inRealTimeUntil(() -> noticeTicker() != null && noticeTicker().getChildCount() > 0
                && shown(noticeTicker()).equals("关于春节期间道路交通管制的通告") && "重要通知：春".equals(text(page(2), R.id.text_kekokele)));
        View page = page(2);
        assertEquals("重要通知：春", text(page, R.id.text_kekokele));
        ListView ticker = page.findViewById(R.id.list_notice);
        assertEquals("关于春节期间道路交通管制的通告", shown(ticker));
        // the ticker turns every 3 s from the page's start (a list set again has no rows until its next layout)
        inRealTimeUntil(() -> noticeTicker().getChildCount() > 0 && shown(noticeTicker()).equals("关于开展消防安全大检查的通知"));
        assertEquals("关于开展消防安全大检查的通知", shown(ticker));
        server.route("rmcRemote-api/loadContextLibByChannel.do", pages[0]);
        // two pages away and back: the ticker turns on. A page built again starts far down with the
        // cached notices, until its notice reply's adapter is laid out near row 0
        tabs().getChildAt(5).performClick();
        Screens.idle(1000);
        tabs().getChildAt(2).performClick();
        inRealTimeUntil(() -> noticeTicker() != null && noticeTicker().getChildCount() > 0 && noticeTicker().getFirstVisiblePosition() < 1000);
        page = page(2);
        ticker = page.findViewById(R.id.list_notice);
        int at = ticker.getFirstVisiblePosition();
        inRealTimeUntil(() -> noticeTicker().getFirstVisiblePosition() > at);
        assertTrue(ticker.getFirstVisiblePosition() > at);

        page.findViewById(R.id.text_notice).performClick();
        Activity notices = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup().get();
        Screens.idleUntil(() -> !titlesOf(notices.findViewById(R.id.view_content)).isEmpty());
        RecyclerView list = notices.findViewById(R.id.view_content);
        String today = OtherUtils.formatDate(new Date());
        assertEquals(noticesOf(today), titlesOf(list));
        assertEquals("今日公告" + noticesOf(today).size() + "条", text(notices.getWindow().getDecorView(), R.id.text_readcount));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) day = Calendar.getInstance();
        String date = OtherUtils.formatDate(day.getTime());
        ViewPager months = notices.findViewById(R.id.calendar_pager);
        CalendarView month = ((TopViewPagerAdapter) months.getAdapter()).getCalendarView(months.getCurrentItem() % 3);
        for (int i = 0; i < month.getCount(); i++) {
            DateBean cell = (DateBean) month.getItemAtPosition(i);
            if (cell.getType() == DateBean.TYPE_DEFAULT && OtherUtils.formatDate(cell.getDate()).equals(date)) {
                month.performItemClick(month.getChildAt(i - month.getFirstVisiblePosition()), i, i);
            }
        }
        Screens.idleUntil(() -> titlesOf(list).equals(noticesOf(date)));
        assertTrue(noticesOf(date).size() > 0);
        assertEquals(noticesOf(date), titlesOf(list));
    }

    /** A server that holds no notices yet: the notices page shows its news, and nothing ends the app. */
    @Test
    public void noNoticesYet() throws Exception {
        start();
        JsonArray notices = server.store.list("notices"), kept = notices.deepCopy();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);  // what a reply's handler throws, which ends the app on a phone
        try {
            while (notices.size() > 0) notices.remove(0);
            int asked = server.requests("remote-api/loadNoticesMsg.do").size();
            tabs().getChildAt(2).performClick();
            Screens.idleUntil(() -> server.requests("remote-api/loadNoticesMsg.do").size() > asked);
            Screens.idle(1000);
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertTrue(rows(page(2).findViewById(R.id.list_data)).size() > 0);
            assertTrue(page(2).findViewById(R.id.list_notice).isShown());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
            notices.addAll(kept);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> titlesOf(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (NewsBo n : (List<NewsBo>) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) out.add(n.getTitle());
        return out;
    }
}
