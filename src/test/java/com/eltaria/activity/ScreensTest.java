/*
 * Builds every declared screen the way the app reaches it and checks that it really shows. For
 * each table row, the row's start helper runs on a bare host activity. The intent that helper
 * asked for is captured and the named screen is built from it. The screen passes if the expected
 * view is present and shown and the screen is not finishing. Problems are gathered in a list
 * rather than thrown, so one run reports every broken screen plus each manifest activity that
 * loads but has no row. A second test resolves the launcher and checks the agreement panel on a
 * first start.
 */
package com.eltaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;

import com.bean.ConstantMapBo;
import com.bean.NewsBo;
import com.bean.UserBo;
import com.eltaria.EltariaApplication;
import com.eltaria.Screens;
import com.eltaria.utils.PropertiesUtil;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens each screen the manifest declares, as its own start helper does, and checks that it shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * One screen's start helper, given the host it starts from; it may throw checked exceptions so
     * helper method references fit without wrapping.
     */
    interface Starter {
        void start(Activity host) throws Exception;
    }

    /**
     * Packs a row in fixed positions: [0] screen class, [1] id of a view the screen must show, [2]
     * whether a stored user is needed, [3] the starter. The loop casts by these positions, so the
     * order here must not change.
     */
    private static Object[] row(Class<? extends Activity> type, int id, boolean user, Starter starter) {
        return new Object[]{type, id, user, starter};
    }

    /**
     * The Robolectric application of the current test, fetched again in every setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the server the screens load from is up before any activity is
        // built.
        Screens.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Either test may have set the flag, so it is put back to not accepted and the next test
        // starts from a first-start state.
        SpHelper.INSTANCE.setAcceptAgreement(false);  // SpHelper keeps the preferences of the run's first Application
    }

    @Test
    public void launcherShowsTheAgreementPanelOnAFirstStart() throws Exception {
        // A first start: with the agreement not yet accepted, the welcome screen must show its
        // panel instead of moving on.
        SpHelper.INSTANCE.setAcceptAgreement(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Asks the package manager for the activity the manifest marks as launcher; its name is
        // only used in the failure message below.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        launcher.setClassName(app, name);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Lets work queued by the welcome screen run for up to 1000 ms before the check.
        Screens.idle(1000);
        View accept = welcome.findViewById(R.id.btn_accept);
        // The accept button must exist and be shown; a panel that is inflated but hidden still
        // fails.
        assertTrue("launcher " + name + " shows the agreement's accept button", accept != null && accept.isShown());
    }

    @Test
    public void eachDeclaredScreenShowsItsLayout() throws Exception {
        // past the launcher: the user accepted the agreement there, which starts the SDKs
        SpHelper.INSTANCE.setAcceptAgreement(true);
        ((EltariaApplication) app).initSDK();
        // All server-bound URLs in the table are built on this base, so the screens load from the
        // test server.
        String server = PropertiesUtil.getServerUrl();
        String web = server + "/style/about.html";
        // Types 0, 1 and 2 feed the article, gallery and special-topic screens respectively.
        NewsBo news = news("1001", 0, "广州地铁新线路今日开通运营", "广州,地铁,交通");
        NewsBo pics = news("1003", 1, "图集：花城春色满园", "花城,春天");
        NewsBo special = news("1005", 2, "专题：粤港澳大湾区建设进行时", "大湾区");
        // An empty list, so the constant list screen opens with no entries.
        ArrayList<ConstantMapBo> constants = new ArrayList<>();
        List<Object[]> table = Arrays.asList(
                row(AreaRssActivity.class, R.id.imageButton_back, false, h -> h.startActivity(new Intent(h, AreaRssActivity.class))),
                row(BindMobilePhoneNumberActivity.class, R.id.et_phone, true, h -> BindMobilePhoneNumberActivity.Companion.start(h, 1)),
                row(CommentListActivity.class, R.id.top_bar_main, false, h -> CommentListActivity.Companion.start(h, news)),
                row(ConstantListActivity.class, R.id.rv, true, h -> ConstantListActivity.Companion.start(h, 1, constants)),
                row(EltariaAccountActivity.class, R.id.lv_data, false, h -> EltariaAccountActivity.Companion.start(h, "广州发布", "1")),
                row(FDAImagePreviewActivity.class, R.id.fda_view_pager, true, h -> FDAImagePreviewActivity.start(h, server + "/images/g1003a.png," + server + "/images/g1011a.png", 0)),
                row(FDASubmitMeterialsActivity.class, R.id.edit_className, true, h -> FDASubmitMeterialsActivity.startForResult(h, 2096, "10001", null)),
                row(FavoritesActivity.class, R.id.list_favorite, false, FavoritesActivity.Companion::start),
                row(GBAccountHotResActivity.class, R.id.top_bar_main, false, GBAccountHotResActivity.Companion::start),
                row(GBAccountMyRssActivity.class, R.id.top_bar_main, true, GBAccountMyRssActivity.Companion::start),
                row(GovernmentWebViewLiveActivity.class, R.id.web_data, false, h -> GovernmentWebViewLiveActivity.start(h, "3001", "直播：2024广州马拉松", null, null)),
                row(GuideActivity.class, R.id.vp, false, h -> h.startActivity(new Intent(h, GuideActivity.class))),
                row(ImagesActivity.class, R.id.pager, false, h -> h.startActivity(new Intent(h, ImagesActivity.class)
                        .putStringArrayListExtra("param_image_urls", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg"))))),
                row(UserCenterActivity.class, R.id.layout_readrecord, false, h -> h.startActivity(new Intent(h, UserCenterActivity.class))),
                row(IntegralActivity.class, R.id.text_integral, true, h -> h.startActivity(new Intent(h, IntegralActivity.class))),
                row(LiveVideoActivity.class, R.id.layout_live, false, h -> LiveVideoActivity.start(h, "3001", null)),
                row(LoginAccoutPasswordActivity.class, R.id.edit_phone, false, LoginAccoutPasswordActivity::start),
                row(LoginActivity.class, R.id.edt_phone, false, h -> h.startActivity(new Intent(h, LoginActivity.class))),
                row(MainActivity.class, R.id.vp_content, false, MainActivity::start),
                row(MyCommentActivity.class, R.id.top_bar_main, true, MyCommentActivity.Companion::start),
                row(NewsContentActivity.class, R.id.top_bar_main, false, h -> NewsContentActivity.startForResult(h, 1, news, "1")),
                row(NoticeActivity.class, R.id.container, false, NoticeActivity::start),
                row(OpinionActivity.class, R.id.edit_content, false, OpinionActivity::start),
                row(PicsContentActivity.class, R.id.view_pager, false, h -> PicsContentActivity.start(h, pics)),
                row(QRCodeScanActivity.class, R.id.scan_view, false, QRCodeScanActivity.Companion::start),
                row(ReadRecordActivity.class, R.id.container, false, ReadRecordActivity.Companion::start),
                row(RealNameAuthenticationAcitivity.class, R.id.tv_real_name, true, RealNameAuthenticationAcitivity::start),
                row(RealNameAuthenticationCommitInfoAcitivity.class, R.id.edit_input_real_name, true, RealNameAuthenticationCommitInfoAcitivity::start),
                row(RegionRssActivity.class, R.id.cb_tianhe, false, RegionRssActivity.Companion::start),
                row(RegionSelectActivity.class, R.id.layout_location, false, h -> RegionSelectActivity.startForResult(h, 1)),
                row(ReplayActivity.class, R.id.lv_video, false, h -> h.startActivity(new Intent(h, ReplayActivity.class).putExtra("replayUrl", web))),
                row(ResetPasswordActivity.class, R.id.edit_phone, false, ResetPasswordActivity::start),
                row(SZBWebViewActivity.class, R.id.top_bar_main, false, h -> SZBWebViewActivity.start(h, web, "1", true)),
                row(SearchActivity.class, R.id.edt_search, false, SearchActivity.Companion::start),
                row(SetLoginPasswordActivity.class, R.id.et_input_login_password, true, SetLoginPasswordActivity::start),
                row(SettingActivity.class, R.id.userinfo_item, false, SettingActivity::start),
                row(ShopActivity.class, R.id.layout_shop, false, h -> ShopActivity.start(h, server + "/shop/new_mobile.html?goods=1")),
                row(SpecialContentActivity.class, R.id.top_bar_main, false, h -> SpecialContentActivity.Companion.start(h, special)),
                row(SpecialDetailListActivity.class, R.id.rv, false, h -> SpecialDetailListActivity.Companion.start(h, news(null, 0, "现场直击", null), "1005")),
                row(UserInfoActivity.class, R.id.layout_head, true, UserInfoActivity::start),
                row(ZhenjiSearchActivity.class, R.id.edt_search, false, h -> ZhenjiSearchActivity.Companion.start(h, "152")));

        // as a user allows at the prompt (the FDA form closes without storage access)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every activity the manifest declares; after the loop, each one is checked against the
        // covered set.
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Set<String> covered = new HashSet<>();
        // Screens tested elsewhere count as covered, so they are not reported as missing from the
        // table.
        covered.add(WelcomeActivity.class.getName());
        covered.add(com.gmedia.dayooapp.wxapi.WXPayEntryActivity.class.getName());  // no layout: PayTest starts it
        List<String> failures = new ArrayList<>();
        for (Object[] r : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) r[0];
            covered.add(type.getName());
            try {
                // Each row sets the login state it needs, storing or clearing the user, so the
                // result never depends on the row before it.
                if ((Boolean) r[2]) {
                    UserBo user = new UserBo();  // the seed's reader, as a successful login stores it
                    user.setUserid("10001");
                    user.setUserName("羊城读者");
                    user.setUserPhone("13800000000");
                    UserManager.saveUser(app, user);
                } else {
                    UserManager.clearUser(app);
                }
                // A plain Activity taken through create, start and resume, so the helper's
                // startActivity call is recorded by its shadow.
                ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
                ((Starter) r[3]).start(host.get());
                // Takes the intent the helper started; it is null when the helper started nothing.
                Intent intent = shadowOf(host.get()).getNextStartedActivity();
                // A helper that starts nothing, or starts a different class, is recorded, and the
                // screen is not built.
                if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
                    failures.add(type.getSimpleName() + ": its start helper started " + intent);
                    continue;
                }
                // Built from the captured intent, so the screen gets the same extras its helper
                // set.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
                // Gives the screen's asynchronous loads up to 1500 ms before the check.
                Screens.idle(1500);
                View view = screen.get().findViewById((Integer) r[1]);
                // Three ways to fail: the view is missing, the view is not shown, or the screen
                // closed itself during setup.
                if (view == null || !view.isShown() || screen.get().isFinishing()) {
                    failures.add(type.getSimpleName() + ": does not show its layout (view " + view + ", finishing " + screen.get().isFinishing() + ")");
                }
                // Both activities are destroyed, so their listeners and timers do not run into the
                // next row.
                screen.pause().stop().destroy();
                host.pause().stop().destroy();
            } catch (Throwable e) {
                StringBuilder msg = new StringBuilder(type.getSimpleName() + ": " + e);
                // Appends the whole cause chain, because the top exception often only wraps the
                // real failure.
                for (Throwable c = e.getCause(); c != null; c = c.getCause()) msg.append("\n    caused by ").append(c);
                failures.add(msg.toString());
                e.printStackTrace();
            }
        }
        for (ActivityInfo info : declared) {
            // Only manifest entries whose class loads are reported; names that fail to load are
            // skipped.
            if (!covered.contains(info.name) && classExists(info.name)) failures.add(info.name + ": declared but not in the table");
        }
        // A single assertion carries the count and every message; it passes only when the list is
        // empty.
        assertTrue(failures.size() + " screens fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Builds a minimal article; id and keyword may be null, as the special-topic detail row
     * passes.
     */
    private static NewsBo news(String id, int type, String title, String keyword) {
        NewsBo news = new NewsBo();
        news.setId(id);
        news.setType(type);
        news.setTitle(title);
        news.setKeyword(keyword);
        return news;
    }

    /** Screens of an older version stay out of the build (README), though the manifest declares them. */
    private static boolean classExists(String name) {
        // Class.forName also initializes the class; only ClassNotFoundException maps to false, so
        // any other loading error propagates.
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
