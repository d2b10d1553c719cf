/*
 * Tests that start MainActivity with the agreement accepted, then reach search, a photo gallery, a
 * special topic and listen-to-news from its news tab. Navigation clicks a view, takes the intent
 * just started from the application's shadow and builds that activity with open(). Lookups walk
 * only the shown view tree and wait with Screens.idleUntil until the text appears. Each test
 * relies on startMain having waited until the news pager has its fragments, and closeMain ends
 * MainActivity afterwards. The replacement server's recorded requests are counted to check when
 * searches and article fetches are sent.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bean.NewsBo;
import com.eltaria.Screens;
import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.utils.NewsPlayerHelper;
import com.eltaria.utils.SpHelper;
import com.gmedia.dayooapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, photo gallery, special topic and listen-to-news, from the news tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private ReplacementServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void startMain() throws Exception {
        server = Screens.startServer();
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // A fresh player, as in a new process (closing an earlier test's screens leaves one behind).
        NewsPlayerHelper.Companion.getInstance().release();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tests click inside the news tab, so setup waits until its pager fragment and page
        // list exist.
        Screens.idleUntil(() -> main.get().newsPagerFragment != null && main.get().newsPagerFragment.fragments != null);
    }

    @After
    public void closeMain() {
        // MainActivity goes through pause, stop and destroy so that its screens end before the
        // next test.
        main.pause().stop().destroy();
    }

    private static Intent nextStarted() {
        // Each call takes one recorded intent off the shadow's queue, so two calls return
        // different intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // Checking the target first makes a wrong navigation fail here with both class names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The idle time lets the screen's first network replies arrive.
        Screens.idle(1500);
        return activity;
    }

    /** The shown text view with this text (and id, unless 0). */
    private static TextView text(View root, int id, String text) {
        // A hidden view skips its whole subtree, so matching text under a GONE or invisible parent
        // is never found.
        if (!root.isShown()) return null;
        // The text must match exactly, and an id of 0 accepts any id.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && (id == 0 || id == root.getId())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first, and the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), id, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The text view with this text (and id, unless 0), once the screen shows it. */
    private static TextView shown(Activity activity, int id, String text) throws InterruptedException {
        Screens.idleUntil(() -> text(activity.getWindow().getDecorView(), id, text) != null);
        // The lookup is repeated because idleUntil does not return the view it found.
        TextView v = text(activity.getWindow().getDecorView(), id, text);
        assertNotNull(text, v);
        return v;
    }

    /** The list row that shows this text (in the view of this id, unless 0). */
    private static View row(Activity activity, int id, String text) throws InterruptedException {
        View v = shown(activity, id, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The search screen, opened from the news tab. */
    private SearchActivity openSearch() throws InterruptedException {
        main.get().findViewById(R.id.btn_search).performClick();
        return open(SearchActivity.class, nextStarted());
    }

    /** Opens the search result with this title, for the given keyword. */
    private Intent searchAndOpen(String keyword, String title) throws InterruptedException {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.edt_search)).setText(keyword);
        row(search, 0, title).performClick();
        return nextStarted();
    }

    private static String newsId(Intent intent, String extra) {
        // The extra holds a serialized NewsBo, and only its id is compared.
        return ((NewsBo) intent.getSerializableExtra(extra)).getId();
    }

    @Test
    public void searchListsResultsAndOpensAnArticle() throws Exception {
        SearchActivity search = openSearch();
        Screens.idleUntil(() -> Screens.visibleTexts(search).containsAll(Arrays.asList("广州地铁新线路今日开通运营", "今年首批新建学校秋季开学")));
        // These two titles are listed before any keyword is typed.
        assertTrue(Screens.visibleTexts(search).containsAll(Arrays.asList("广州地铁新线路今日开通运营", "今年首批新建学校秋季开学")));
        List<ReplacementServer.Request> sent = server.requests("remote-api/loadContextByKeyword.do");
        // Earlier searches are counted so that only those caused by this test are checked.
        int before = sent.size();
        EditText field = search.findViewById(R.id.edt_search);
        field.setText("地");
        // Two quick edits send only one request, with the final keyword "地铁", as checked below.
        field.setText("地铁");
        row(search, 0, "广州地铁新线路今日开通运营").performClick();
        sent = server.requests("remote-api/loadContextByKeyword.do");
        assertEquals(before + 1, sent.size());
        assertEquals("地铁", sent.get(before).get("keyword"));
        Intent article = nextStarted();
        assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
        // The result row opens the article with id "1001" through the "news" extra.
        assertEquals("1001", newsId(article, "news"));

        field.setText("");
        // After the field is cleared, no request is sent within 1000 ms, and the default panel
        // replaces the result list.
        Screens.idle(1000);
        assertEquals(before + 1, server.requests("remote-api/loadContextByKeyword.do").size());
        assertTrue(search.findViewById(R.id.ll_other).isShown());
        assertFalse(search.findViewById(R.id.rv_result).isShown());
        // the article just opened is among the read records of the next search
        SearchActivity again = openSearch();
        assertNotNull(text(again.findViewById(R.id.rv_read_history), 0, "广州地铁新线路今日开通运营"));
    }

    @Test
    public void galleryPagesToItsRecommendations() throws Exception {
        PicsContentActivity gallery = open(PicsContentActivity.class, searchAndOpen("花城", "图集：花城春色满园"));
        // The gallery opens on "1/4", the first of its four pictures.
        TextView count = shown(gallery, R.id.text_count, "1/4");
        TextView memo = gallery.findViewById(R.id.text_memo);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        Screens.idle(500);
        // On the second page the counter and the memo follow the picture.
        assertEquals("2/4", count.getText().toString());
        assertEquals("珠江两岸木棉花开", memo.getText().toString());

        // long-press saves the picture
        ((FragmentViewPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.img_pic).performLongClick();
        // The first item of the long-press dialog saves the picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idleUntil(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        List<Intent> sentBroadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to scan the saved file.
        Intent scan = sentBroadcasts.get(sentBroadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getData().toString(), scan.getData().getPath().endsWith("/tempPic/g1003b.png"));

        // The adapter has 5 pages: the 4 pictures plus a last recommendations page, where the memo
        // area is hidden.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.idle(500);
        assertEquals(5, pager.getAdapter().getCount());
        assertFalse(gallery.findViewById(R.id.layout_picContext).isShown());
        shown(gallery, R.id.text_first, "花城广场春节灯会亮灯");
        gallery.findViewById(R.id.layout_first).performClick();
        // The first recommendation opens news "1027".
        assertEquals("1027", newsId(nextStarted(), "news"));
    }

    @Test
    public void specialTopicListsMore() throws Exception {
        SpecialContentActivity special = open(SpecialContentActivity.class, searchAndOpen("专题", "专题：粤港澳大湾区建设进行时"));
        shown(special, R.id.top_title, "专题：粤港澳大湾区建设进行时");
        // The topic shows its introduction, both section headings and an item title.
        assertTrue(Screens.visibleTexts(special).containsAll(Arrays.asList("粤港澳大湾区建设全面推进，本专题带你走近建设一线。", "现场直击", "各方声音", "大湾区重大项目建设现场")));
        assertTrue(special.findViewById(R.id.img_pic).isShown());
        // The "more" button belongs to the row of the "现场直击" section.
        row(special, R.id.text_keyword, "现场直击").findViewById(R.id.more).performClick();
        SpecialDetailListActivity more = open(SpecialDetailListActivity.class, nextStarted());
        // Waiting for the end-of-list text makes sure every page of the section has loaded.
        shown(more, 0, "没有更多数据");
        assertTrue(Screens.visibleTexts(more).containsAll(Arrays.asList("大湾区重大项目建设现场", "南沙港区四期投入运营",
                "广深港高铁客流稳步增长", "横琴合作区建设提速")));
        // An item of the other section must not appear in this list.
        assertFalse(Screens.visibleTexts(more).contains("专家：大湾区协同发展潜力巨大"));
        row(more, 0, "横琴合作区建设提速").performClick();
        assertEquals("1804", newsId(nextStarted(), "news"));
    }

    @Test
    public void listenPlaysAnItemUntilTheBarIsClosed() throws Exception {
        MainActivity activity = main.get();
        text(activity.findViewById(R.id.tabs), 0, "时政").performClick();
        // the listen bar under the news pages (list rows have their own ll_listen)
        ViewGroup tab = (ViewGroup) activity.findViewById(R.id.viewPager_newsList).getParent();
        View bar = null;
        // Only direct children are checked, so the ll_listen views inside list rows are not
        // matched.
        for (int i = 0; i < tab.getChildCount(); i++) if (tab.getChildAt(i).getId() == R.id.ll_listen) bar = tab.getChildAt(i);
        String title = "人大代表走访基层听取意见";
        row(activity, 0, title).findViewById(R.id.ll_listen).performClick();
        // runs the main looper task by task until the speech begins (it would end at once here)
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop runs at most 1000 steps. It sleeps when the looper is idle so background
        // fetches can reply, and it stops once the bar is visible.
        for (int i = 0; i < 1000 && bar.getVisibility() != View.VISIBLE; i++) {
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(title, ((TextView) bar.findViewById(R.id.tv_listen_title)).getText().toString());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(1, tts.getSpokenTextList().size());
        // The spoken text begins with the title, a comma, the title again and a full stop.
        assertTrue(tts.getLastSpokenText().startsWith(title + "," + title + "。"));

        bar.findViewById(R.id.iv_listen_close).performClick();
        Screens.idle(1000);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(tts.isStopped());
        // Closing the bar stops the speech, and nothing more is spoken.
        assertEquals(1, tts.getSpokenTextList().size());

        // closed after the item is read, while the next one is being fetched, it stays silent
        int fetches = server.requests("remote-api/loadAticleWordById.do").size();
        row(activity, 0, title).findViewById(R.id.ll_listen).performClick();
        // The loop waits for two more article fetches after the recorded count.
        for (int i = 0; i < 1000 && server.requests("remote-api/loadAticleWordById.do").size() < fetches + 2; i++) {
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
        }
        assertEquals(fetches + 2, server.requests("remote-api/loadAticleWordById.do").size());
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.iv_listen_close).performClick();
        Screens.idle(1000);
        assertEquals(View.GONE, bar.getVisibility());
        // After the close, only one more utterance exists, so the item fetched last is never
        // spoken.
        assertEquals(2, tts.getSpokenTextList().size());
    }
}
