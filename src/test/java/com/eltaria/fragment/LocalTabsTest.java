/*
 * Tests the main screen's government, service and news tabs against the local server: the
 * government news and links lists with their paging, a district chosen on the region wheel, a
 * street list without a district, a reverse geocode, the zhenji search history, following a
 * broadcast account, and a failed next page of accounts. Each test starts from a resumed
 * MainActivity built in startMain; the tests reach views by searching the view tree for shown
 * text, through find, texts, tap and untilShown. SpHelper keeps its values across tests and the
 * server's store may be changed by a test, so forget clears the stored values and removes the news
 * and accounts the tests add.
 */
package com.eltaria.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.RegionBo;
import com.bean.StreetBo;
import com.bean.UserBo;
import com.eltaria.Screens;
import com.eltaria.activity.EltariaAccountActivity;
import com.eltaria.activity.GBAccountHotResActivity;
import com.eltaria.activity.GBAccountMyRssActivity;
import com.eltaria.activity.MainActivity;
import com.eltaria.activity.RegionSelectActivity;
import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.activity.ZhenjiSearchActivity;
import com.eltaria.interfaces.ThirdPartyCallback;
import com.eltaria.utils.LocationUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonPrimitive;
import com.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 2000dp-tall screen lets a list lay out many rows at once, so the text searches below find
 * items without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LocalTabsTest {
    private ReplacementServer server;
    /**
     * Rebuilt by the follow test after it stores a user, so that screen starts logged in.
     */
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        server = Screens.startServer();
        // SpHelper outlives a test's application, so an agreement accepted by an earlier test has
        // started the push SDK, whose service Robolectric would connect with a null name: refused
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("no push service"));
        // Drains the main looper, retrying up to three times when a queued task throws
        // NullPointerException; after a third failure it goes on without a drained looper.
        for (int i = 0; i < 3; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (NullPointerException ignored) {
            }
        }
        SpHelper.INSTANCE.setAcceptAgreement(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // newsTab reads newsPagerFragment's fragments, so the wait holds until both exist.
        Screens.idleUntil(() -> main.newsPagerFragment != null && main.newsPagerFragment.fragments != null);
    }

    /** SpHelper outlives a test's application: what these tests stored is taken back. */
    @After
    public void forget() {
        SpHelper.INSTANCE.setAcceptAgreement(false);
        SpHelper.INSTANCE.setLastSelectRegion(null);
        SpHelper.INSTANCE.setLastSelectStreet(null);
        SpHelper.INSTANCE.setAllRegionStreet(null);
        SpHelper.INSTANCE.setZhenjiSearchHistory(null);
        SpHelper.INSTANCE.setMyChannel(null);
        UserManager.clear(RuntimeEnvironment.getApplication());
        // Drops the news with "gov-" ids added by the government test, with the iterator's remove
        // so the walk stays valid.
        for (java.util.Iterator<com.google.gson.JsonElement> n = server.store.list("news").iterator(); n.hasNext(); ) {
            if (n.next().getAsJsonObject().get("id").getAsString().startsWith("gov-")) n.remove();
        }
        while (server.store.list("gbhAccounts").size() > 3) server.store.list("gbhAccounts").remove(3);
    }

    @Test
    public void governmentAndServiceTabsShowTheServerLists() throws Exception {
        ((RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(1).performClick();
        // The first government headlines show only once the server's news reply has been laid out.
        untilShown(main.getWindow().getDecorView(), "政务服务“一网通办”再升级", "我市发布2024年民生实事清单");
        View gov = fragment(main.getSupportFragmentManager().getFragments(), GovPagerFragment.class).getView();
        List<String> shown = texts(gov);
        assertTrue(shown.toString(), shown.contains("政务服务“一网通办”再升级"));
        assertTrue(shown.contains("我市发布2024年民生实事清单"));
        assertTrue(shown.contains("部门网站"));
        // twenty older news make a second, short page: reloaded by a tap on the title, the list
        // ends there with 没有更多数据 and asks for no further page
        for (int i = 1; i <= 20; i++) {
            // Each entry gets id gov-i, title 政务要闻i and pubTime i, so 政务要闻1 has the smallest
            // pubTime.
            server.store.list("news").add(com.google.gson.JsonParser.parseString(
                    "{\"id\":\"gov-" + i + "\",\"title\":\"政务要闻" + i + "\",\"type\":0,\"gov\":true,\"pubTime\":" + i + "}"));
        }
        gov.findViewById(R.id.top_bar_iv_title).performClick();
        RecyclerView news = fragment(fragment(main.getSupportFragmentManager().getFragments(), GovPagerFragment.class)
                .getChildFragmentManager().getFragments(), GovernmentMesFragment.class).getView().findViewById(R.id.list_data);
        // Scrolling to the last item on each check is what makes the list load its next page and
        // lay out the footer text.
        Screens.idleUntil(() -> {
            news.scrollToPosition(news.getAdapter().getItemCount() - 1);
            return texts(news).contains("政务要闻1") && texts(news).contains("没有更多数据");
        });
        List<ReplacementServer.Request> pages = server.requests("remote-api/loadContextLibByGov.do");
        // The last request made must be for page 2: no page beyond it was asked for.
        assertEquals("2", pages.get(pages.size() - 1).get("page"));

        ((TabLayout) gov.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        // The load count before the tap on the title, so the reload must add exactly one request.
        int loads = server.requests("rmcRemote-api/loadWebsiteLinkList.do").size();
        gov.findViewById(R.id.top_bar_iv_title).performClick();
        Screens.idleUntil(() -> server.requests("rmcRemote-api/loadWebsiteLinkList.do").size() > loads && find(gov, "市政府门户网站") != null);
        assertEquals(loads + 1, server.requests("rmcRemote-api/loadWebsiteLinkList.do").size());
        tap(gov, "市政府门户网站");
        // The url is the server's address plus this path, so only its end is compared.
        assertTrue(opened(SZBWebViewActivity.class).getStringExtra("url").endsWith("gov/portal.html"));

        ((RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(2).performClick();
        View service = fragment(main.getSupportFragmentManager().getFragments(), ServiceFragment.class).getView();
        assertTrue(texts(service).contains("生活服务"));
        tap(service, "公积金查询");
        assertTrue(opened(SZBWebViewActivity.class).getStringExtra("url").endsWith("service/fund.html"));
    }

    @Test
    public void aDistrictChosenOnTheWheelShowsItsNews() throws Exception {
        // Opens the 广州 news tab and waits for the city headline before the district is changed.
        GuangzhouFragment guangzhou = newsTab("广州", GuangzhouFragment.class, "广州发布城市更新三年行动方案");
        assertTrue(texts(guangzhou.getView()).contains("广州发布城市更新三年行动方案"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        guangzhou.getView().findViewById(R.id.view_location).performClick();
        // The location bar starts the region screen for a result; its intent is kept to feed the
        // result back to the main screen later.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        RegionSelectActivity select = Robolectric.buildActivity(RegionSelectActivity.class, request.intent).setup().get();
        // Both the region list and the no-location message must be in before the wheel can be
        // dragged.
        Screens.idleUntil(() -> !SpHelper.INSTANCE.getAllRegionStreet().isEmpty() && select.getString(R.string.failed_get_location_please_select)
                .equals(((TextView) select.findViewById(R.id.tv_location)).getText().toString()));
        // the location stand-in finds no location: the screen asks to choose by hand
        assertEquals(select.getString(R.string.failed_get_location_please_select),
                ((TextView) select.findViewById(R.id.tv_location)).getText().toString());
        // A one-row drag and the confirm return a district and street, checked below as tianhe and
        // street 101 and kept in SpHelper.
        drag(select.findViewById(R.id.wv_region), 1);
        select.findViewById(R.id.bt_confirm).performClick();
        // The region screen's result code and intent are handed to the main screen as if the
        // region screen had closed.
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        untilShown(guangzhou.getView(), "天河路商圈升级改造完成", "天河区举办科技创新大会", "石牌街道开展邻里节活动");

        assertEquals("天河区石牌街", ((TextView) guangzhou.getView().findViewById(R.id.tv_location)).getText().toString());
        List<String> shown = texts(guangzhou.getView());
        assertTrue(shown.toString(), shown.contains("天河路商圈升级改造完成"));
        assertTrue(shown.contains("天河区举办科技创新大会"));
        assertTrue(shown.contains("石牌街道开展邻里节活动"));
        assertEquals("tianhe", SpHelper.INSTANCE.getLastSelectRegion().getIdentify());
        assertEquals("101", SpHelper.INSTANCE.getLastSelectStreet().getId());

        // the whole city, then another district: that district's news, not the first one's
        choose(guangzhou, new RegionBo(150, "广州", "广州", null, "guangzhou", null), null);
        untilShown(guangzhou.getView(), "广州发布城市更新三年行动方案");
        // Index 1 of the stored region list, with its first street, as the second choice.
        RegionBo yuexiu = SpHelper.INSTANCE.getAllRegionStreet().get(1);
        choose(guangzhou, yuexiu, yuexiu.getCtBeanList().get(0));
        untilShown(guangzhou.getView(), "越秀区历史文化街区活化利用", "北京街道老旧小区加装电梯");
        assertFalse(texts(guangzhou.getView()).contains("天河区举办科技创新大会"));
    }

    @Test
    public void withoutADistrictTheStreetNewsStayInTheStreetList() throws Exception {
        // An empty district and street 201: without a district the banner stays hidden and the
        // street's news show in the list.
        RegionPagerFragment pager = RegionPagerFragment.Companion.newInstance("", "201");
        // commitNow adds the fragment at once, so its view exists for untilShown.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        untilShown(pager.getView(), "北京街道老旧小区加装电梯");
        assertEquals(View.GONE, pager.getView().findViewById(R.id.layout_banner).getVisibility());
        assertTrue(texts(pager.getView()).contains("北京街道老旧小区加装电梯"));
    }

    @Test
    public void theReverseGeocodeNamesTheStreetAtAPoint() throws Exception {
        List<String> answer = new ArrayList<>();
        // onSuccess or onError adds one entry; onComplete adds nothing, so the list ends with one
        // answer.
        LocationUtils.Companion.getTownship(113.27, 23.127, new ThirdPartyCallback<String>() {
            public void onComplete() {
            }

            public void onSuccess(String township) {
                answer.add(township);
            }

            public void onError(int errorCode, String message) {
                answer.add("error " + message);
            }
        });
        // The reply comes through the callback, so the test idles until an answer is in.
        Screens.idleUntil(() -> !answer.isEmpty());
        assertEquals("[北京街]", answer.toString());
    }

    @Test
    public void aZhenjiSearchIsKeptInHistoryUntilCleared() throws Exception {
        ZhenjiFragment zhenji = newsTab("珍集", ZhenjiFragment.class, "珍集｜清代广彩瓷盘赏析", "珍集｜岭南画派名家作品展");
        ViewPager pages = zhenji.getView().findViewById(R.id.vp);
        // The pager's first two pages show these two headlines in this order.
        assertEquals("珍集｜清代广彩瓷盘赏析", texts(pages.getChildAt(0)).get(0));
        assertEquals("珍集｜岭南画派名家作品展", texts(pages.getChildAt(1)).get(0));

        zhenji.getView().findViewById(R.id.tv_search).performClick();
        Intent start = opened(ZhenjiSearchActivity.class);
        ZhenjiSearchActivity search = Robolectric.buildActivity(ZhenjiSearchActivity.class, start).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("收藏");
        untilShown(search.findViewById(R.id.rv_result), "珍集｜老广州明信片里的旧时光");
        List<String> shown = texts(search.findViewById(R.id.rv_result));
        assertTrue(shown.toString(), shown.contains("珍集｜老广州明信片里的旧时光"));
        assertFalse(shown.contains("珍集｜岭南画派名家作品展"));

        // A new screen from the same intent reads the stored history, which now holds the one
        // search.
        search = Robolectric.buildActivity(ZhenjiSearchActivity.class, start).setup().get();
        assertEquals("[收藏]", texts(search.findViewById(R.id.rv_history)).toString());
        EditText field = search.findViewById(R.id.edt_search);
        // Ten searches on top of the one stored leave ten entries, newest first: 词10 at the front
        // and 收藏, the oldest, dropped.
        for (int i = 1; i <= 10; i++) {
            field.setText("词" + i);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // An empty search is not stored; the history stays at ten.
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> kept = SpHelper.INSTANCE.getZhenjiSearchHistory();
        assertEquals(10, kept.size());
        assertEquals("词10", kept.get(0));
        assertFalse(kept.contains("收藏"));

        // After the clear, a new screen shows the empty-history text in the history list.
        search.findViewById(R.id.tv_clean_history).performClick();
        search = Robolectric.buildActivity(ZhenjiSearchActivity.class, start).setup().get();
        assertEquals("[没有搜索历史]", texts(search.findViewById(R.id.rv_history)).toString());
    }

    @Test
    public void followingAnAccountShowsItInMySubscriptions() throws Exception {
        // Logs in as user 10002 through the user API and stores that user before the main screen
        // is rebuilt.
        UserBo user = NetworkManager.INSTANCE.getRemoteUserApi()
                .login("13900000000", "c3a5d5e3db1f84500ea96e43e1d80fe1").blockingFirst().getData();
        UserManager.save(main, user);
        // the user's channel choice holds every channel, the broadcast-account one among them
        SpHelper.INSTANCE.setMyChannel(SpHelper.INSTANCE.getAllChannel());
        // Rebuilt so the new screen starts with the stored user and the full channel choice.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GBHIndexListFragment channel = newsTab("广报号", GBHIndexListFragment.class, "广州发布：本周城市重点工作一览");
        assertTrue(texts(channel.getView()).contains("广州发布：本周城市重点工作一览"));

        channel.getView().findViewById(R.id.rl_hot_rss).performClick();
        GBAccountHotResActivity hot = Robolectric.buildActivity(GBAccountHotResActivity.class,
                opened(GBAccountHotResActivity.class)).setup().get();
        untilShown(hot.findViewById(R.id.rv), "广州交警");
        tap(hot.findViewById(R.id.rv), "广州交警");
        // The account screen is started for a result, which the hot list needs to show the account
        // as followed.
        ShadowActivity.IntentForResult request = shadowOf(hot).getNextStartedActivityForResult();
        EltariaAccountActivity account = Robolectric.buildActivity(EltariaAccountActivity.class, request.intent).setup().get();
        untilShown(account.findViewById(R.id.lv_data), "交警提示：节假日出行注意事项");
        assertTrue(texts(account.findViewById(R.id.lv_data)).contains("交警提示：节假日出行注意事项"));
        account.findViewById(R.id.follow_button).performClick();
        Screens.idleUntil(() -> "取消订阅".equals(((TextView) account.findViewById(R.id.follow_button)).getText().toString()));
        assertEquals("取消订阅", ((TextView) account.findViewById(R.id.follow_button)).getText().toString());
        // Following is checked in the server's store: user 10002's gbhFollows holds account id
        // "2".
        assertTrue(server.store.find("users", "userid", "10002").getAsJsonArray("gbhFollows").contains(new JsonPrimitive("2")));
        account.finish();
        // The account screen's result goes to the hot list, which then marks the account with 已订阅.
        shadowOf(hot).receiveResult(request.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        Screens.idle(300);
        assertTrue(texts(hot.findViewById(R.id.rv)).contains("已订阅"));

        channel.getView().findViewById(R.id.rl_my_rss).performClick();
        GBAccountMyRssActivity mine = Robolectric.buildActivity(GBAccountMyRssActivity.class,
                opened(GBAccountMyRssActivity.class)).setup().get();
        untilShown(mine.getWindow().getDecorView(), "交警提示：节假日出行注意事项", "交警：这些路段将实施临时交通管制");
        shown(mine, "交警提示：节假日出行注意事项", "交警：这些路段将实施临时交通管制");
        // My subscriptions shows the followed account's posts and not the channel index headline.
        assertFalse(texts(mine.findViewById(R.id.rss_listView)).contains("广州发布：本周城市重点工作一览"));

        // Tapping 已订阅 in the hot list unfollows; the server's follow list loses "2".
        tap(hot.findViewById(R.id.rv), "已订阅");
        Screens.idleUntil(() -> !server.store.find("users", "userid", "10002").getAsJsonArray("gbhFollows").contains(new JsonPrimitive("2")));
        assertFalse(server.store.find("users", "userid", "10002").getAsJsonArray("gbhFollows").contains(new JsonPrimitive("2")));
    }

    @Test
    public void aFailedNextPageOfAccountsOffersARetry() throws Exception {
        // Seven accounts are added to the three stored, so page 1 holds ten, a full page, and the
        // list asks for page 2.
        for (int i = 4; i <= 10; i++) {
            server.store.list("gbhAccounts").add(com.google.gson.JsonParser.parseString("{\"id\":\"" + i + "\",\"resName\":\"账号" + i + "\"}"));
        }
        // the first page of ten accounts comes, the next one fails
        ReplacementServer.Handler accounts = server.route("remote-gbhres-api/loadGbhList.do", r -> {
            // Page 1 answers from the store; any other page fails with a server error.
            if (!"1".equals(r.get("page"))) throw new ReplacementServer.Failure("服务器繁忙");
            return ReplacementServer.page(server.store.list("gbhAccounts"), 1, 10);
        });
        try {
            GBAccountHotResActivity hot = Robolectric.buildActivity(GBAccountHotResActivity.class).setup().get();
            RecyclerView list = hot.findViewById(R.id.rv);
            Screens.idleUntil(() -> {
                // Scrolling to the end on each check makes the list ask for the next page and lay
                // out its retry footer.
                if (list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return texts(list).contains("加载失败，请点我重试");
            });
            assertTrue(texts(list).toString(), texts(list).contains("加载失败，请点我重试"));
        } finally {
            server.route("remote-gbhres-api/loadGbhList.do", accounts);
        }
    }

    /** Taps the news tab of that name and returns the fragment it shows, once the pages show the texts. */
    private <T extends Fragment> T newsTab(String name, Class<T> type, String... shown) throws InterruptedException {
        // Taps the tab by its label, then waits for the texts in the news pager.
        tap(main.findViewById(R.id.tabs), name);
        untilShown(main.findViewById(R.id.viewPager_newsList), shown);
        return fragment(main.newsPagerFragment.getChildFragmentManager().getFragments(), type);
    }

    /** Taps the location bar and answers with the region and street, as the region screen's confirm does. */
    private void choose(GuangzhouFragment guangzhou, RegionBo region, StreetBo street) {
        // The tap starts the region screen for a result; instead of building that screen, the
        // result its confirm would give is fed back.
        guangzhou.getView().findViewById(R.id.view_location).performClick();
        Bundle chosen = new Bundle();
        chosen.putSerializable("mRegion", region);
        chosen.putSerializable("mStreet", street);
        // RESULT_OK with the region and street under "mRegion" and "mStreet" in a Bundle under
        // "bundle".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("bundle", chosen));
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // Returns the first fragment of the type; with none, the AssertionError lists the
            // fragments that were there.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + fragments);
    }

    private Intent opened(Class<? extends Activity> type) {
        // The application's queue is checked first, then the main screen's, as a screen may be
        // started from either context; the intent found is removed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void shown(Activity activity, String... expected) {
        // Texts from the whole visible window, so items anywhere on the screen count.
        List<String> texts = Screens.visibleTexts(activity);
        for (String text : expected) assertTrue(text + " in " + texts, texts.contains(text));
    }

    /** Taps the item that shows the text, as a finger on it would reach its nearest clickable view. */
    private static void tap(View root, String text) throws InterruptedException {
        // Depth-first: the first view whose text is exactly this one is chosen.
        View v = find(root, text);
        if (v == null) throw new AssertionError(text + " not in " + texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // 300 ms of idle lets the started screen or the reply settle before the caller checks.
        Screens.idle(300);
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so styled or spanned text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper run until the view shows the texts (the server's reply is in). */
    private static void untilShown(View root, String... expected) throws InterruptedException {
        Screens.idleUntil(() -> texts(root).containsAll(java.util.Arrays.asList(expected)));
    }

    /** The shown texts under a view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so none of its children's texts are
        // added.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Texts are trimmed, and blank ones are dropped.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Drags a wheel up by the given number of rows (a slow drag, not a fling) and lets go. */
    private static void drag(View wheel, int rows) throws InterruptedException {
        // The wheel is drawn once before any touch, as a shown wheel would be.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // One row is a fifth of the wheel's inner height: with height 500 and no padding a row is
        // 100 px, so rows = 1 moves the touch from y 250 to 150.
        float row = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5f;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        // The real 300 ms pause and the event times 100 ms then 400 ms apart keep the release
        // slow, so the wheel settles on the row rather than flinging on.
        Thread.sleep(300);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // Half a second of idle lets the wheel settle on its row before the confirm.
        Screens.idle(500);
    }
}
