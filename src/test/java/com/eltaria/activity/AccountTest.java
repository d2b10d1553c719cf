/*
 * Robolectric tests that drive the account screens against the replacement server from
 * Screens.startServer, and judge them by toasts, dialogs, started intents, the server's recorded
 * requests and the users in its store. setUp takes a deep copy of every user object in the store,
 * and tearDown writes each copy back into the same object, so profiles, passwords and real-name
 * records changed during a test are undone. Both also clear FileProvider's root cache, and
 * tearDown logs out. A user reaches UserManager either through the password login screen (login)
 * or directly (storeUser), and loadingClosed is the wait condition for steps whose request shows a
 * loading dialog.
 */
package com.eltaria.activity;

import android.app.Dialog;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bean.UserBo;
import com.eltaria.Screens;
import com.eltaria.utils.SpHelper;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, password reset, binds, real name, profile, avatar, my comments, the Me tab, QR scan and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set in each setUp from Screens.startServer; tests read its recorded requests and its user
     * store, whose JsonObjects the app's requests change in place.
     */
    private ReplacementServer server;
    private Application app;
    /**
     * Maps each user object the store holds to a deep copy taken in setUp. tearDown only iterates
     * it, so a key whose content a test changed is still reached even though its hash no longer
     * matches.
     */
    private final java.util.Map<JsonObject, JsonObject> seedUsers = new java.util.HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        // Set before any screen is built; tearDown turns it off again so it does not outlast the
        // test.
        SpHelper.INSTANCE.setAcceptAgreement(true);
        // deepCopy detaches the snapshot, so edits the app makes to the live object during the
        // test leave the copy as it was.
        for (com.google.gson.JsonElement u : server.store.list("users")) seedUsers.put(u.getAsJsonObject(), u.getAsJsonObject().deepCopy());
        // Cleared before the test, so FileProvider resolves its roots against this test's
        // application rather than a previous test's.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the first test's data directory in a static cache; each test has its own. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is read by reflection with a null receiver; if the
        // field is absent, getDeclaredField throws and setUp fails.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again on the way out, so no roots from this test are left for the next one.
        forgetFileProviderRoots();
        // the server is shared by the run: the seed users get back what these tests changed
        for (java.util.Map.Entry<JsonObject, JsonObject> e : seedUsers.entrySet()) {
            // The keys are copied into a list first, because removing from the keySet being
            // iterated would throw ConcurrentModificationException.
            for (String k : new java.util.ArrayList<>(e.getKey().keySet())) e.getKey().remove(k);
            // The snapshot's properties are written back into the same object, so the store keeps
            // its references and sees the seed values again.
            for (String k : e.getValue().keySet()) e.getKey().add(k, e.getValue().get(k));
        }
        // Logs out locally, so the next test starts without a stored user.
        UserManager.clearUser(app);
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    /**
     * Puts a user with only an id and a phone into UserManager without any request, for screens
     * that act for the stored user.
     */
    private void storeUser(String id, String phone) {
        UserBo user = new UserBo();  // as a successful login stores it
        user.setUserid(id);
        user.setUserPhone(phone);
        UserManager.saveUser(app, user);
    }

    /** Whether the loading dialog that a request shows has closed again (the reply is in). */
    private static boolean loadingClosed() {
        // Null when no dialog has been shown yet, so a step that made no request also counts as
        // closed.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == null || !latest.isShowing();
    }

    /**
     * Each call builds a new login screen, fills both fields, clicks the agreement box once, taps
     * login and waits on loadingClosed; callers then read the toast and isFinishing.
     */
    private LoginAccoutPasswordActivity login(String phone, String password) throws Exception {
        LoginAccoutPasswordActivity activity = Robolectric.buildActivity(LoginAccoutPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_input_password)).setText(password);
        activity.findViewById(R.id.cb_selected).performClick();
        activity.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil(AccountTest::loadingClosed);
        return activity;
    }

    @Test
    public void aRightPasswordLogsInAndAWrongOneShowsTheServersMessage() throws Exception {
        // With a wrong password, the toast carries the server's reply text, nothing is stored and
        // the screen stays open.
        LoginAccoutPasswordActivity wrong = login("13800000000", "000000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(wrong.isFinishing());

        // An empty password is refused with the app's string resource; if no request is made,
        // loadingClosed still holds because the last dialog is already closed.
        LoginAccoutPasswordActivity empty = login("13800000000", "");
        assertEquals(empty.getString(R.string.password_cannot_empty), ShadowToast.getTextOfLatestToast());

        // Success finishes the screen and stores the user the server returned, name included.
        LoginAccoutPasswordActivity right = login("13800000000", "123456");
        assertTrue(right.isFinishing());
        assertTrue(UserManager.isLoggedIn());
        assertEquals("羊城读者", UserManager.getUser(app).getUserName());
    }

    @Test
    public void aResetPasswordThenLogsIn() throws Exception {
        // the SMS service answers that it is not available, so the forgotten-password form resets nothing
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.edit_phone)).setText("13900000000");
        // Asking for a code ends at the SMS service's refusal; the wait is for any toast to
        // appear.
        reset.findViewById(R.id.btn_send_check_code).performClick();
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码服务在此不可用", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.edit_check_code)).setText("998");
        ((EditText) reset.findViewById(R.id.edit_input_password)).setText("abcdef");
        // The commit uses a code the SMS service never confirmed.
        reset.findViewById(R.id.btn_commit).performClick();
        // A fixed pause rather than a condition: the check is that no resetPassword request
        // arrives within it.
        Screens.idle(1500);
        assertTrue(server.requests("remote-user-api/resetPassword.do").isEmpty());

        // Setting a password from inside the app needs a stored user, here 10002.
        storeUser("10002", "13900000000");
        SetLoginPasswordActivity set = Robolectric.buildActivity(SetLoginPasswordActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.et_input_login_password)).setText("abcdef");
        ((EditText) set.findViewById(R.id.et_confirm_login_password)).setText("abcdef");
        set.findViewById(R.id.btn_confirm).performClick();
        Screens.idleUntil(set::isFinishing);
        assertTrue(set.isFinishing());
        // Logs out, so the logins below start from the logged-out state.
        UserManager.clearUser(app);

        // The server now refuses 10002's old password, and the password just set logs in as 10002.
        login("13900000000", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login("13900000000", "abcdef").isFinishing());
        assertEquals("10002", UserManager.getUser(app).getUserid());
    }

    @Test
    public void realNameDetailsAreSubmittedAndShownAsSubmitted() throws Exception {
        storeUser("10002", "13900000000");
        RealNameAuthenticationCommitInfoAcitivity commit =
                Robolectric.buildActivity(RealNameAuthenticationCommitInfoAcitivity.class).setup().get();
        ((EditText) commit.findViewById(R.id.edit_input_real_name)).setText("张三");
        ((EditText) commit.findViewById(R.id.edit_input_id_number)).setText("440106199001011234");
        // Submits a name and an ID number for the stored user 10002.
        commit.findViewById(R.id.btn_commit).performClick();
        Screens.idleUntil(commit::isFinishing);
        assertTrue(commit.isFinishing());
        // The server keeps the submission under idVerify on the user's record.
        JsonObject verify = server.store.find("users", "userid", "10002").getAsJsonObject("idVerify");
        assertNotNull(verify);
        assertFalse("张三".equals(verify.get("realName").getAsString()));  // sent 3DES-encrypted
        // Right after submitting, the locally stored user has status 1 without a new login.
        assertEquals(1, UserManager.getUser(app).getIdVerify().getStatus());

        RealNameAuthenticationAcitivity status = Robolectric.buildActivity(RealNameAuthenticationAcitivity.class).setup().get();
        // The status page fills in after its own request; the name is shown with all but its first
        // character masked, so 张三 becomes 张*.
        Screens.idleUntil(() -> Screens.visibleTexts(status).contains("张*"));
        java.util.List<String> shown = Screens.visibleTexts(status);
        assertTrue(shown.toString(), shown.contains(status.getString(R.string.text_submit_real_name_authentication_info)));
        assertTrue(shown.toString(), shown.contains("张*"));
        // Changes the live store object directly; tearDown puts the seed value back.
        verify.addProperty("status", 2);  // approved on the server: the page says so after the next login
        // A new login stores the server's user again, now with status 2, and the newly built
        // status page reads that.
        login("13900000000", "654321");
        shown = Screens.visibleTexts(Robolectric.buildActivity(RealNameAuthenticationAcitivity.class).setup().get());
        assertTrue(shown.toString(), shown.contains("实名认证已通过") && shown.contains("已通过"));
    }

    @Test
    public void aNicknameEditIsSavedAndShownAgain() throws Exception {
        storeUser("10001", "13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idleUntil(AccountTest::loadingClosed);
        // Tapping the name row opens the nickname dialog.
        info.findViewById(R.id.layout_name).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("  ");
        nameDialog.findViewById(R.id.text_sure).performClick();
        assertEquals(info.getString(R.string.hint_input_new_nickname), ShadowToast.getTextOfLatestToast());
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("珠江边");
        nameDialog.findViewById(R.id.text_sure).performClick();
        // Back after an edit brings up the save prompt; its positive button saves the profile, and
        // the screen finishes once the reply is in.
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        JsonObject stored = server.store.find("users", "userid", "10001");
        assertEquals("珠江边", stored.get("userName").getAsString());
        // The birthday, which this test never touched, keeps the seed's value through the save.
        assertEquals("631123200000", stored.get("birthDay").getAsString());

        // A new profile screen shows the saved name after its refresh, and the edit dialog opens
        // already filled with it.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idleUntil(() -> Screens.visibleTexts(again).contains("珠江边"));
        assertTrue(Screens.visibleTexts(again).contains("珠江边"));
        again.findViewById(R.id.layout_name).performClick();
        assertEquals("珠江边", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void aBirthdayOnTheServersDefaultIsPickedAndSavedWithoutTheNameLabel() throws Exception {
        UserBo user = new UserBo();  // a user as the server keeps one that never set a name or birthday
        user.setUserid("10002");
        user.setUserPhone("13900000000");
        // A birthday held as text rather than a number.
        user.setBirthDay("未设置");
        UserManager.saveUser(app, user);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The phone is shown with its middle four digits masked: 13900000000 becomes 139****0000.
        assertTrue(Screens.visibleTexts(info).contains("139****0000"));

        // a cancelled picker is no edit: back closes without the save prompt
        info.findViewById(R.id.layout_birthday).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The picker is a framework AlertDialog, while the save prompt is androidx's; the pause
        // lets the dismissal run before back is pressed.
        Screens.idle(100);
        info.onBackPressed();
        assertTrue(info.isFinishing());

        // A new screen is built because the first one has finished.
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_birthday).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the picker's default date counts as an edit, so back now brings up the save
        // prompt.
        Screens.idle(100);
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        JsonObject stored = server.store.find("users", "userid", "10002");
        // The stored name is the plain default text.
        assertEquals("新用户", stored.get("userName").getAsString());
        // parseLong throws NumberFormatException unless the stored birthday is now a plain number,
        // which fails the test in place of an assertion.
        Long.parseLong(stored.get("birthDay").getAsString());
    }

    @Test
    public void myCommentsAreListed() throws Exception {
        storeUser("10001", "13800000000");
        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        // The list fills in after its request; the wait is for one of user 10001's seed comments.
        Screens.idleUntil(() -> Screens.visibleTexts(activity).contains("希望早日延伸到我家附近。"));
        RecyclerView list = activity.findViewById(R.id.rv);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(Screens.visibleTexts(activity).contains("希望早日延伸到我家附近。"));
    }

    /**
     * Runs on a 2000dp tall screen, so more of the Me tab is laid out at once.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void theMeTabShowsTheStoredUserUntilLogout() throws Exception {
        UserBo user = new UserBo();
        user.setUserid("10001");
        user.setUserName("羊城读者");
        user.setUserPhone("13800000000");
        UserManager.saveUser(app, user);
        // Here the login state lives only in UserManager; no login request is made.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(1500);
        ((android.widget.RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(3).performClick();
        Screens.idle(1000);
        android.view.View me = null;
        // The tab's view is taken from whichever added fragment is a UserCenterFragment; without
        // one, me stays null and the lookup below throws.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.eltaria.fragment.UserCenterFragment) me = f.getView();
        }
        android.widget.TextView name = me.findViewById(R.id.tv_name);
        assertEquals("羊城读者", name.getText().toString());
        // While logged in, a tap on the name opens the profile.
        name.performClick();
        assertEquals(UserInfoActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idleUntil(AccountTest::loadingClosed);  // the profile's refresh, which would store the user again
        // The wait covers both the logout request and the Me tab's name view, which is the same
        // view object as before and has to change without the tab being rebuilt.
        info.findViewById(R.id.btn_exit).performClick();
        Screens.idleUntil(() -> !server.requests("rmctodo-api/todoUserLogout.do").isEmpty()
                && main.getString(R.string.text_main_nologin).equals(name.getText().toString()));
        assertTrue(info.isFinishing());
        assertNull(UserManager.getUser(app));
        // Exactly one logout request was made.
        assertEquals(1, server.requests("rmctodo-api/todoUserLogout.do").size());
        assertEquals(main.getString(R.string.text_main_nologin), name.getText().toString());
        // Once logged out, the name no longer opens the profile and shows a toast instead.
        name.performClick();
        assertEquals("用户模块暂时停用", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void smsAndQqWechatLoginShowWhatTheServicesAnswer() throws Exception {
        // Counted first, so the check at the end covers only the logins of this test.
        int logins = server.requests("rmctodo-api/todoLogin.do").size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000000");
        login.findViewById(R.id.btn_check_code).performClick();
        Screens.idleUntil(() -> login.findViewById(R.id.btn_check_code).isEnabled());  // the SMS service answers from its own thread
        assertEquals("短信验证码服务在此不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_check_code).isEnabled());
        // 998 is the demo package's code: here it goes to the SMS service like any other, once the agreement is ticked
        ((EditText) login.findViewById(R.id.edt_check_code)).setText("998");
        // Login with the box unticked is refused before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cb_selected).performClick();
        // With the box ticked, the code goes to the SMS service; the wait is for the login button
        // to be enabled again, with the loading dialog closed.
        login.findViewById(R.id.btn_login).performClick();
        Screens.idleUntil(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Unticks the box, so the QQ tap below meets the agreement check first.
        login.findViewById(R.id.cb_selected).performClick();

        login.findViewById(R.id.ib_qqlogin).performClick();
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.cb_selected).performClick();
        // The test environment has no WeChat installed, so this button stops at that toast.
        login.findViewById(R.id.ib_wxlogin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // With the box ticked again, QQ authorization ends as cancelled after a short wait.
        login.findViewById(R.id.ib_qqlogin).performClick();
        Screens.idle(300);
        assertEquals(login.getString(R.string.authorization_cancellation), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // None of these paths reached the server's login.
        assertEquals(logins, server.requests("rmctodo-api/todoLogin.do").size());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void bindingAPhoneOrQqWechatStopsWhereTheServicesAnswer() throws Exception {
        storeUser("10003", "");  // a user who came in by QQ, with no phone yet
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A user without a phone sees the bind prompt in the profile.
        assertTrue(Screens.visibleTexts(info).contains(info.getString(R.string.need_binding_mobile_phone_number)));
        info.findViewById(R.id.layout_bindphone).performClick();
        // The bind screen is built from the intent the profile started for a result, extras
        // included.
        android.content.Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        BindMobilePhoneNumberActivity bind = Robolectric.buildActivity(BindMobilePhoneNumberActivity.class, started).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13700000000");
        bind.findViewById(R.id.btn_check_code).performClick();
        Screens.idleUntil(() -> ShadowToast.getLatestToast() != null);  // the SMS service answers from its own thread
        assertEquals("短信验证码服务在此不可用", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_check_code)).setText("998");
        // With an unconfirmed code, the bind screen stays open.
        bind.findViewById(R.id.btn_determine).performClick();
        Screens.idle(500);
        assertFalse(bind.isFinishing());

        // On the other-accounts sheet, WeChat stops at its missing app, QQ at a cancelled
        // operation, and the third row at a not-yet-open notice.
        info.findViewById(R.id.layout_bindother).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.layout_bindwechat).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.layout_bindqq).performClick();
        Screens.idle(300);
        assertEquals(info.getString(R.string.operation_has_cancelled), ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.layout_bindweibo).performClick();
        assertEquals(info.getString(R.string.binding_weibo_temporarily_not_opening_stay_tuned), ShadowToast.getTextOfLatestToast());
        // Neither platform-binding endpoint received a request.
        assertTrue(server.requests("remote-user-api/todoPostUserPlatform.do").isEmpty());
        assertTrue(server.requests("rmctodo-api/todoPostUserPlatform.do").isEmpty());
        info.onBackPressed();
        assertTrue(info.isFinishing());  // nothing was edited: no save prompt
    }

    /** Picks an entry of the list a profile row opens and hands the choice back to the profile. */
    private void choose(UserInfoActivity info, int row, String entry) {
        info.findViewById(row).performClick();
        // The started request is kept, because receiveResult needs that same intent back.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        ConstantListActivity list = Robolectric.buildActivity(ConstantListActivity.class, started.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        // The list is measured and laid out by hand at 480 by 2000 pixels so its rows exist as
        // children; an entry below that height is never found, and the finish check fails.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView t = rv.getChildAt(i).findViewById(R.id.text_text);
            // Every row whose text matches is clicked, and a click is expected to finish the list
            // with a result.
            if (t.getText().toString().equals(entry)) rv.getChildAt(i).performClick();
        }
        assertTrue(list.isFinishing());
        // Delivers the list's result code and intent to the profile, as a return from the list
        // would.
        shadowOf(info).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void sexAndListChoicesAreSavedAndShownAgain() throws Exception {
        storeUser("10001", "13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // each row's list comes with its own lookup, which shows no loading dialog
        Screens.idleUntil(() -> java.util.stream.Stream.of("regionList", "eduList", "vocationList", "languageList")
                .allMatch(list -> org.robolectric.util.ReflectionHelpers.getField(info, list) != null));
        // Item 1 of the sex dialog is stored as sex "1" on the server and shown as 女 on the
        // reopened profile.
        info.findViewById(R.id.layout_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        choose(info, R.id.layout_region, "海珠区");
        choose(info, R.id.layout_edu, "博士");
        choose(info, R.id.layout_vocation, "教师");
        choose(info, R.id.layout_dialect, "客家话");
        // A single save prompt saves all five choices.
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        JsonObject stored = server.store.find("users", "userid", "10001");
        assertEquals("1", stored.get("sex").getAsString());
        assertEquals("海珠区", stored.get("region").getAsString());
        assertEquals("博士", stored.get("education").getAsString());
        assertEquals("教师", stored.get("profession").getAsString());
        assertEquals("客家话", stored.get("dialect").getAsString());

        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A new screen shows each saved value from the stored user.
        assertTrue(Screens.visibleTexts(again).containsAll(java.util.Arrays.asList("女", "海珠区", "博士", "教师", "客家话")));
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
        storeUser("10001", "13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The avatar row opens a choice dialog.
        info.findViewById(R.id.layout_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // 从相册中选择
        android.content.Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // Returns a gallery image URI, and the screen answers by starting the system crop with an
        // output URI.
        shadowOf(info).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // the system crop is a device: it writes the picture to the output it was given
        android.content.Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 300 by 300 bitmap is written as JPEG at quality 90 to the crop's EXTRA_OUTPUT URI
        // through the content resolver.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(
                (android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null, so the screen must read the picture from the output URI it chose.
        shadowOf(info).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        Screens.idleUntil(AccountTest::loadingClosed);  // the upload
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(info::isFinishing);
        assertTrue(info.isFinishing());
        String photo = server.store.find("users", "userid", "10001").get("userPhoto").getAsString();
        // The uploaded photo is served under the server's uploads/icon/ path, and the same URL is
        // stored locally.
        assertTrue(photo, photo.startsWith(server.url() + "uploads/icon/"));
        assertEquals(photo, UserManager.getUser(app).getUserPhoto());
        // The URL is fetched back, and its body must decode as an image.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(photo).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void theMeTabOffersTheServersRowsThePointsPageAndTheRealNamePrompt() throws Exception {
        // 10002 as the server answers it after a login: real name needed, none given yet
        UserManager.saveUser(app, com.network.NetworkManager.INSTANCE.getRemoteUserApi().getUserInfo("10002").blockingFirst().getData());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(1500);
        ((android.widget.RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(3).performClick();
        Screens.idleUntil(() -> Screens.visibleTexts(main).containsAll(java.util.Arrays.asList("我的活动", "学习材料")));  // the server's rows
        // A user who needs a real name gets this prompt when the Me tab opens.
        android.app.AlertDialog realName = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(realName.isShowing());
        assertEquals("根据国家相关规定，发表评论需先完成实名认证，是否立即认证？", shadowOf(realName).getMessage().toString());
        // Accepting starts the real-name submission screen.
        realName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals(RealNameAuthenticationCommitInfoAcitivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(Screens.visibleTexts(main).containsAll(java.util.Arrays.asList("我的活动", "学习材料")));
        android.view.ViewGroup rows = main.findViewById(R.id.layout_itemlist);
        // The second-to-last row of the server's list opens a web page with its URL and a canShare
        // flag of "1".
        rows.getChildAt(rows.getChildCount() - 2).performClick();
        android.content.Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(server.url() + "style/activity.html", row.getStringExtra("url"));
        assertEquals("1", row.getStringExtra("canShare"));

        // The points entry opens the points URL in SZBWebViewActivity.
        main.findViewById(R.id.layout_score).performClick();
        android.content.Intent points = shadowOf(main).getNextStartedActivity();
        assertEquals(server.url() + "remote-api/duibaUrl.do", points.getStringExtra("url"));
        SZBWebViewActivity page = Robolectric.buildActivity(SZBWebViewActivity.class, points).setup().get();
        org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView)
                ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.wv_data)).getView());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web.getLastLoadedUrl()).openConnection();
        // Replays the page load with the headers the web view was given, so the server answers as
        // it would to the page.
        for (java.util.Map.Entry<String, String> h : web.getLastAdditionalHttpHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (java.io.InputStream in = c.getInputStream()) {
            String shown = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(shown, shown.contains("我的积分：2") && shown.contains("每日打开 +2"));  // the main screen's open_app credit
        }
    }

    /** A camera preview frame (NV21, the camera's 640x480) showing a QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        // Encodes a 400 by 400 QR matrix, one matrix cell per pixel.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter size:
        // 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 255, so the background is white.
        java.util.Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 400; y++) {
            // Dark cells are written as 0 into the luminance plane, offset to center the code:
            // (640-400)/2 = 120 across and (480-400)/2 = 40 down.
            for (int x = 0; x < 400; x++) if (code.get(x, y)) nv21[(y + 40) * 640 + x + 120] = 0;
        }
        return nv21;
    }

    @Test
    public void aScannedCodeOfTheAppsAddressOpensItsSignedPageAndOthersAreRefused() throws Exception {
        storeUser("10001", "13800000000");
        // Robolectric has no camera until one is registered, and Camera.open() below opens this
        // one.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        // The camera permission is granted before the screen is built, so its preview can use the
        // camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.android.controller.ActivityController<QRCodeScanActivity> controller =
                Robolectric.buildActivity(QRCodeScanActivity.class).setup();
        QRCodeScanActivity scan = controller.get();
        cn.bingoogolapple.qrcode.zxing.ZXingView view = scan.findViewById(R.id.scan_view);
        android.hardware.Camera camera = android.hardware.Camera.open();
        // The app's first configured API address, which the scan accepts.
        String address = com.eltaria.utils.PropertiesUtil.getApiAddress().get(0);
        // Frames go straight to the view's preview callback, and the started page is read right
        // after the call.
        view.onPreviewFrame(frame(address), camera);
        String url = shadowOf(scan).getNextStartedActivity().getStringExtra("url");
        // The scanned address is opened with the stored user's id, phone and a sign parameter
        // added as a query.
        assertTrue(url, url.startsWith(address + "?") && url.contains("userId=10001") && url.contains("phone=13800000000")
                && url.contains("sign="));
        assertFalse(scan.isFinishing());

        controller.pause().stop().restart().resume();  // back from the page, the scan goes on
        view.onPreviewFrame(frame(address + "news/1001.html"), camera);  // a full link on the app's site
        url = shadowOf(scan).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith(address + "news/1001.html?") && url.contains("sign="));

        controller.pause().stop().restart().resume();
        // A code on another host is refused: a toast shows, the scan screen finishes and nothing
        // is started.
        view.onPreviewFrame(frame("http://example.com/news/1001.html"), camera);
        assertEquals(scan.getString(R.string.error_qrcode_not_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
