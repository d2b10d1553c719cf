/*
 * Exercises the live room screen under Robolectric against the replacement server: reaching a room
 * from the main list, paging and reversing its messages, commenting behind a login and real-name
 * check, the goods list, password and replay cases, copying and sharing a message, and the room
 * helper's polling and session renewal. Playback is faked by a ShadowMediaPlayer provider that
 * records every DataSource the player opens in opened, so tests learn what would play by looking
 * there. Helpers search view trees and WindowManagerGlobal's windows for views, lay out a
 * RecyclerView so a row can be fetched, and pick the started intent of a given activity type.
 * setUp clears the user and makes bindService throw; tearDown clears the user again and resets
 * RxJava's plugins.
 */
package com.eltaria.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private ReplacementServer server;
    private Application app;
    /**
     * Every source the player was asked to open, in order; empty means nothing started playing.
     */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // Each test starts logged out; tests that need a user call logIn.
        UserManager.clearUser(app);
        // the push SDK binds its service from every activity; here the system refuses it
        shadowOf(app).setThrowInBindService(new SecurityException("no push service here"));
        // the player's streams 'play' (Robolectric decodes none); the addresses opened are kept
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            // Every source is accepted as a 60000 ms stream with no preparation delay, so
            // preparing succeeds for any address.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void tearDown() {
        SpHelper.INSTANCE.setAcceptAgreement(false);  // SpHelper keeps the preferences of the run's first Application
        UserManager.clearUser(app);
        // Removes the error handler the room-zero test installs so it cannot swallow errors in
        // later tests.
        io.reactivex.plugins.RxJavaPlugins.reset();
    }

    private static View withText(View v, String text) {
        // Depth-first search for the first TextView whose text equals text exactly and which is
        // shown; hidden matches are skipped, and null comes back when none is found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown list whose adapter is of the given type. */
    private static RecyclerView list(View v, Class<?> adapter) {
        // The same walk, matching a shown RecyclerView whose adapter is an instance of adapter, so
        // lists are told apart by adapter type rather than by id.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter()) && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static android.webkit.WebView webView(View v) {
        // First WebView in the tree, shown or not.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The windows open over the screens (popups, the player's controls). */
    private static List<View> windows() throws Exception {
        // WindowManagerGlobal is a hidden framework class, reached by reflection; its root names
        // list every window added, including popups and dialogs outside the activity's decor view.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> out = new ArrayList<>();
        for (String name : (String[]) global.getClass().getMethod("getViewRootNames").invoke(global)) {
            out.add((View) global.getClass().getMethod("getRootView", String.class).invoke(global, name));
        }
        return out;
    }

    private static View inWindows(int id) throws Exception {
        View found = null;
        for (View w : windows()) {
            // found is overwritten on each match, so when several windows hold the id the one
            // listed last wins; null if none does.
            if (w.findViewById(id) != null) found = w.findViewById(id);
        }
        return found;
    }

    private static View item(RecyclerView list, int position) {
        // An explicit measure and layout at 480 by 8000 pixels binds rows down to the requested
        // position; if that position is not bound, findViewHolderForAdapterPosition returns null
        // and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started(Class<? extends Activity> type) {
        Intent intent;
        // Drains the application's started intents until one targets type, discarding the rest,
        // including implicit ones with no component; the assertion fails once the queue runs out.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    private ActivityController<LiveVideoActivity> openRoom(String liveId, String keyword) throws Exception {
        LiveVideoActivity.startOnNewTask(app, liveId, keyword);
        // Built from the intent startOnNewTask started, so the room sees exactly the extras that
        // call put in.
        ActivityController<LiveVideoActivity> room = Robolectric.buildActivity(LiveVideoActivity.class, started(LiveVideoActivity.class)).setup();
        // Returns only once shown reports the room ready.
        Screens.idleUntil(() -> shown(room.get(), liveId));
        return room;
    }

    /** Whether the room shows its detail, and its messages if the server holds any. */
    private boolean shown(LiveVideoActivity room, String liveId) {
        RecyclerView messages = list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveTextMessageListAdapter.class);
        // The message part holds when the list has data or when the store has no messages for this
        // live id, so a room without messages does not wait forever.
        return room.findViewById(R.id.layout_commet_show).isShown() && messages != null
                && (!((com.eltaria.adapter.LiveTextMessageListAdapter) messages.getAdapter()).getData().isEmpty() || server.store.filter("liveMessages", "liveId", liveId).size() == 0);
    }

    private void logIn(String phone, String password) {
        // A real login call against the server, blocked on until it answers; the password is sent
        // as MD5Util.md5 of the plain text, and the returned user is saved as the current one.
        UserBo user = NetworkManager.INSTANCE.getRemoteUserApi().login(phone, MD5Util.md5(password)).blockingFirst().getData();
        UserManager.saveUser(app, user);
    }

    /**
     * Goes from the main screen's live tab to the first room, then through the mobile-data prompt
     * to the stream and the player's controls.
     */
    @Test
    public void roomFromTheListReachesThePlayerWithTheServersStream() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleUntil(() -> withText(main.getWindow().getDecorView(), "直播") != null);
        withText(main.getWindow().getDecorView(), "直播").performClick();
        // The list is present only after the tab is tapped and fills from the server, so the wait
        // covers both its presence and a non-empty adapter.
        Screens.idleUntil(() -> main.findViewById(R.id.list_live) != null && !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.list_live)).getAdapter()).getData().isEmpty());
        RecyclerView lives = main.findViewById(R.id.list_live);
        item(lives, 0).performClick();
        ActivityController<LiveVideoActivity> controller = Robolectric.buildActivity(LiveVideoActivity.class, started(LiveVideoActivity.class)).setup();
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);  // the mobile-data prompt, once the room is in
        // off Wi-Fi the player waits for the user's consent to use mobile data
        assertTrue(opened.isEmpty());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the consent; only then is live/5001.m3u8 opened.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> opened.contains(DataSource.toDataSource(app, Uri.parse(server.url() + "live/5001.m3u8"))));
        assertTrue(opened.contains(DataSource.toDataSource(app, Uri.parse(server.url() + "live/5001.m3u8"))));
        // At least one request reached api/login.action while the room opened.
        assertFalse(server.requests("api/login.action").isEmpty());
        // the controls over the player: pause shows the room's pause ad, zoom goes full screen
        inWindows(R.id.pause).performClick();
        // After pause, layout_pauseadv holds exactly one child, the room's pause ad.
        assertEquals(1, ((ViewGroup) inWindows(R.id.layout_pauseadv)).getChildCount());
        inWindows(R.id.zoomButton).performClick();
        Screens.idle(500);
        // After zoom and an idle, the content layout under the player is hidden.
        assertFalse(controller.get().findViewById(R.id.layout_content).isShown());
    }

    /**
     * Adds 21 messages to room 3002, checks the first page of 20, lays the list out to load the
     * rest, then reverses the order.
     */
    @Test
    public void messagesArePagedAndReverseOrderShowsTheNewestFirst() throws Exception {
        for (int i = 1; i <= 21; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(100 + i));
            m.addProperty("liveId", "3002");
            m.addProperty("type", 1);
            m.addProperty("comment", "第" + i + "条消息");
            // Message i is dated an hour ago plus i minutes, so message 21, at 39 minutes ago, is
            // the newest.
            m.addProperty("pubTime", System.currentTimeMillis() - 3_600_000L + i * 60_000L);
            server.store.list("liveMessages").add(m);
        }
        LiveVideoActivity room = openRoom("3002", null).get();
        RecyclerView messages = list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveTextMessageListAdapter.class);
        com.eltaria.adapter.LiveTextMessageListAdapter adapter = (com.eltaria.adapter.LiveTextMessageListAdapter) messages.getAdapter();
        // The first page holds 20 of the 22 messages for 3002: the 21 added plus one the store
        // already had, which comes first.
        assertEquals(20, adapter.getData().size());
        assertEquals("灯光节开幕式即将开始。", adapter.getData().get(0).getComment());
        // Laying the list out down to position 20, just past the 20 loaded messages, is what the
        // wait below expects to bring the next page.
        item(messages, 20);
        Screens.idleUntil(() -> adapter.getData().size() > 20);
        assertEquals(22, adapter.getData().size());
        room.findViewById(R.id.tv_reverse).performClick();
        Screens.idleUntil(() -> !adapter.getData().isEmpty() && "第21条消息".equals(adapter.getData().get(0).getComment()));
        List<ReplacementServer.Request> asked = server.requests("rmclive-api/loadDetailContsLiveById.do");
        // The reversed load is the latest detail request and carries flag 0.
        assertEquals("0", asked.get(asked.size() - 1).get("flag"));
        assertEquals("第21条消息", adapter.getData().get(0).getComment());
    }

    /**
     * Logs in as a user without a verified real name, then as a copy of user 10002 given one, and
     * checks that only the second can write a comment.
     */
    @Test
    public void liveCommentIsWrittenBehindTheGatesAndShown() throws Exception {
        logIn("13900000000", "654321");
        LiveVideoActivity room = openRoom("3001", "马拉松").get();
        room.findViewById(R.id.text_comment).performClick();
        Screens.idle(500);
        // a user without real name gets the real-name dialog, not the input
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(room.findViewById(R.id.layout_commet_hidden).isShown());

        // deepCopy leaves stored user 10002 unchanged; the copy gets a new id and phone and an
        // idVerify with status 1.
        JsonObject verified = server.store.find("users", "userid", "10002").deepCopy();
        verified.addProperty("userid", "10901");
        verified.addProperty("userPhone", "13700000001");
        JsonObject idVerify = new JsonObject();
        idVerify.addProperty("realName", "张三");
        idVerify.addProperty("status", 1);
        verified.add("idVerify", idVerify);
        server.store.list("users").add(verified);
        logIn("13700000001", "654321");
        room.findViewById(R.id.text_comment).performClick();
        // With the verified user the input layout opens on the click itself, with no idle.
        assertTrue(room.findViewById(R.id.layout_commet_hidden).isShown());
        ((TextView) room.findViewById(R.id.edt_comment)).setText("冲刺阶段太精彩了");
        room.findViewById(R.id.text_send).performClick();
        Screens.idleUntil(() -> ((TextView) room.findViewById(R.id.edt_comment)).getText().length() == 0);  // cleared as the comment is added
        // The comment request carries the logged-in user's id, 10901.
        assertEquals("10901", server.requests("rmclive-api/todoAddRmcLiveComment.do").get(0).get("userId"));
        RecyclerView comments = list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveCommentListAdapter.class);
        assertTrue(((com.eltaria.adapter.LiveCommentListAdapter) comments.getAdapter()).getData().stream()
                .anyMatch(c -> "冲刺阶段太精彩了".equals(c.getUcContent())));
        // the first row's date: the comments are of this day (or, just after midnight, the day before)
        assertTrue(java.util.Arrays.asList("今天", "昨天").contains(((TextView) item(comments, 0).findViewById(R.id.tv_date)).getText().toString()));
    }

    /**
     * Opens the goods tab of room 3001 and follows a product into the shop's web page.
     */
    @Test
    public void goodsListOpensTheShopOnTheGoodsPage() throws Exception {
        LiveVideoActivity room = openRoom("3001", "马拉松").get();
        Screens.idleUntil(() -> withText(room.getWindow().getDecorView(), "购买") != null);  // the goods tab comes with the room's detail
        ((View) withText(room.getWindow().getDecorView(), "购买").getParent()).performClick();
        Screens.idleUntil(() -> list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveGoodsListAdapter.class) != null
                && !((com.eltaria.adapter.LiveGoodsListAdapter) list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveGoodsListAdapter.class).getAdapter()).getData().isEmpty());
        // The room id and the keyword passed to openRoom are sent as the room and keyword
        // parameters of the goods request.
        assertEquals("3001", server.requests("shop-api/goods.do").get(0).get("room"));
        assertEquals("马拉松", server.requests("shop-api/goods.do").get(0).get("keyword"));
        RecyclerView goods = list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveGoodsListAdapter.class);
        assertEquals(2, goods.getAdapter().getItemCount());
        assertEquals("运动速干T恤", ((TextView) item(goods, 1).findViewById(R.id.tv_title)).getText().toString());
        item(goods, 0).performClick();
        // The shop is started with the tapped product's page as goodsUrl.
        Intent shop = started(ShopActivity.class);
        assertEquals(server.url() + "shop/new_mobile.html?goods=1", shop.getStringExtra("goodsUrl"));
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class, shop).setup().get();
        Screens.idle(1500);
        android.webkit.WebView web = webView(page.getWindow().getDecorView());
        // startsWith leaves room for anything appended after the goods URL when it is loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "shop/new_mobile.html?goods=1"));
    }

    /**
     * Room 3003 needs a password: the refusal is shown as a toast and no stream is opened.
     */
    @Test
    public void aRoomWithAPasswordShowsItsMessageInsteadOfPlaying() throws Exception {
        openRoom("3003", null);
        Screens.idleUntil(() -> "房间不是公开的,需要输入密码".equals(ShadowToast.getTextOfLatestToast()));  // the live SDK's login answer
        assertEquals("房间不是公开的,需要输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isEmpty());
    }

    @Test
    public void aRoomOpenedByIdOnRoomZeroOpensWithACardWithoutPicture() throws Exception {
        // Builds live 3009 on room id 0 from copies of existing entries, with a card message whose
        // photo array is empty.
        JsonObject live = server.store.find("lives", "id", "3003").deepCopy();
        live.addProperty("id", "3009");
        live.addProperty("roomId", "0");
        server.store.list("lives").add(live);
        JsonObject room = server.store.find("rooms", "roomID", "5001").deepCopy();
        room.addProperty("roomID", 0);
        server.store.list("rooms").add(room);
        JsonObject card = server.store.find("liveMessages", "id", "4").deepCopy();
        card.addProperty("liveId", "3009");
        card.add("photo", new com.google.gson.JsonArray());
        server.store.list("liveMessages").add(card);
        List<Throwable> crashes = new ArrayList<>();
        // Errors thrown inside an Rx reply handler go into crashes instead of being rethrown;
        // tearDown resets the handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);  // a throw in a reply's handler, which ends the app on a device
        LiveVideoActivity screen = openRoom("3009", null).get();
        // An empty list prints as [], so on failure the message lists the errors that did occur.
        assertEquals("[]", crashes.toString());
        View row = item(list(screen.getWindow().getDecorView(), com.eltaria.adapter.LiveTextMessageListAdapter.class), 0);
        assertTrue(row.findViewById(R.id.layout_card).isShown());
        // With an empty photo array the card shows but its image view does not.
        assertFalse(row.findViewById(R.id.iv_card_image).isShown());
    }

    /**
     * Plays room 3002's replay, checks the exact request for its address, then consents to mobile
     * data and waits for playback.
     */
    @Test
    public void aReplayPlaysThroughItsPlayAddress() throws Exception {
        LiveVideoActivity room = openRoom("3002", null).get();
        room.findViewById(R.id.play).performClick();
        Screens.idleUntil(() -> opened.contains(DataSource.toDataSource(app, Uri.parse(server.url() + "vod/7002.m3u8"))));
        ReplacementServer.Request asked = server.requests("api/liveTask/playAddress.action").get(server.requests("api/liveTask/playAddress.action").size() - 1);
        // The body must match character for character, spacing included: roomID 5002, playType 2
        // and liveID 7002.
        assertEquals("{\"roomID\":5002, \"playType\":2,\"liveID\":7002}", new String(asked.body, java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(String.valueOf(asked.headers.get("content-type")).startsWith("application/json"));
        assertTrue(opened.contains(DataSource.toDataSource(app, Uri.parse(server.url() + "vod/7002.m3u8"))));
        // off Wi-Fi the replay waits for the user's consent to use mobile data, then plays
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.renravia.liveplayersdk.VideoView player = room.findViewById(R.id.live_video);
        // Waits until the player reports playing after the consent.
        Screens.idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());
    }

    /**
     * A replay tapped in room 3001 while on air ends; it must not be requested again, and the
     * end-of-playback toast shows.
     */
    @Test
    public void aReplayTappedWhileOnAirIsNotPlayedAgainWhenItEnds() throws Exception {
        LiveVideoActivity room = openRoom("3001", null).get();
        RecyclerView replays = room.findViewById(R.id.list_replay);
        Screens.idleUntil(() -> replays.getAdapter().getItemCount() == 1);
        item(replays, 0).performClick();
        Screens.idleUntil(() -> replays.getAdapter().getItemCount() == 2);  // the entry back to the live stream, put first
        room.onLiveVideoEvent(com.renravia.liveplayersdk.LiveVideoView.Event.LiveDidStop, null);  // the replay ends
        Screens.idle(1000);
        // Exactly one playAddress request with playType 2, the tap itself; a second would mean the
        // replay was started again when it ended.
        assertEquals(1, server.requests("api/liveTask/playAddress.action").stream().filter(r -> "2".equals(r.get("playType"))).count());
        assertEquals(room.getString(R.string.all_playback_end_play), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping a message row opens a popup window, reached through inWindows, with copy and share
     * actions.
     */
    @Test
    public void aLiveMessageIsCopiedAndShared() throws Exception {
        LiveVideoActivity room = openRoom("3001", null).get();
        RecyclerView messages = list(room.getWindow().getDecorView(), com.eltaria.adapter.LiveTextMessageListAdapter.class);
        item(messages, 0).performClick();
        inWindows(R.id.tv_copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("各位观众早上好，2024广州马拉松即将鸣枪开跑。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Tapped again to reopen the popup, this time for share.
        item(messages, 0).performClick();
        inWindows(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLiveRoomLeftBeforeItsDetailArrivesIsNotPolledAndAnExpiredSessionIsRenewed() throws Exception {
        // A ServerApiController against the replacement server, built directly with empty strings
        // for its second and third arguments.
        var api = new com.renravia.cameralive.ServerApiController(new com.renravia.cameralive.service.ServerAPI(server.url()), "", "", app);
        // left at once: the room's detail still arrives, but no status poll follows
        List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // events is written by the helper's callback and read by the wait, so a concurrent list is
        // used.
        var helper = new com.renravia.cameralive.LiveRoomPlayerHelper(5002, api);
        helper.setEventCallback((event, data) -> events.add(event));
        // Polling starts with 5 and false and is stopped at once; the one-second idle after the
        // RoomInfo event gives any late status poll time to show up.
        helper.startPolling(5, false);
        helper.stopPolling();
        Screens.idleUntil(() -> events.contains(com.renravia.cameralive.LiveRoomPlayerHelper.Event.RoomInfo));
        Screens.idle(1000);
        assertTrue(server.requests("api/liveRoom/getStatusSign.action").isEmpty());
        // the server forgets its sessions, as after a restart; the next request signs in again and goes through
        JsonObject sessions = server.store.object("liveSessions");
        // Keys are copied to a list before removal so the object is not changed while its key set
        // is being walked.
        new ArrayList<>(sessions.keySet()).forEach(sessions::remove);
        var results = new java.util.concurrent.LinkedBlockingQueue<Integer>();
        // The callback may arrive on another thread, so its result goes into a blocking queue; a
        // null room is recorded as -1.
        api.getLiveRoom(5001, (room, status, msg) -> results.add(room == null ? -1 : room.getResult()));
        // poll waits up to 30 seconds and gives null on timeout, which fails the comparison; the
        // expected result is 0.
        assertEquals(Integer.valueOf(0), results.poll(30, java.util.concurrent.TimeUnit.SECONDS));
    }
}
