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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password login, password reset, real name, profile, my comments and logout (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ReplacementServer server;
    private Application app;
    private final java.util.Map<JsonObject, JsonObject> seedUsers = new java.util.HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        SpHelper.INSTANCE.setAcceptAgreement(true);
        for (com.google.gson.JsonElement u : server.store.list("users")) seedUsers.put(u.getAsJsonObject(), u.getAsJsonObject().deepCopy());
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the first test's data directory in a static cache; each test has its own. */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderRoots();
        // the server is shared by the run: the seed users get back what these tests changed
        for (java.util.Map.Entry<JsonObject, JsonObject> e : seedUsers.entrySet()) {
            for (String k : new java.util.ArrayList<>(e.getKey().keySet())) e.getKey().remove(k);
            for (String k : e.getValue().keySet()) e.getKey().add(k, e.getValue().get(k));
        }
        UserManager.clearUser(app);
        SpHelper.INSTANCE.setAcceptAgreement(false);
    }

    private void storeUser(String id, String phone) {
        UserBo user = new UserBo();  // as a successful login stores it
        user.setUserid(id);
        user.setUserPhone(phone);
        UserManager.saveUser(app, user);
    }

    private LoginAccoutPasswordActivity login(String phone, String password) throws Exception {
        LoginAccoutPasswordActivity activity = Robolectric.buildActivity(LoginAccoutPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_input_password)).setText(password);
        activity.findViewById(R.id.cb_selected).performClick();
        activity.findViewById(R.id.btn_login).performClick();
        Screens.idle(3000);
        return activity;
    }

    @Test
    public void aRightPasswordLogsInAndAWrongOneShowsTheServersMessage() throws Exception {
        LoginAccoutPasswordActivity wrong = login("13800000000", "000000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(wrong.isFinishing());

        LoginAccoutPasswordActivity empty = login("13800000000", "");
        assertEquals(empty.getString(R.string.password_cannot_empty), ShadowToast.getTextOfLatestToast());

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
        ((EditText) reset.findViewById(R.id.edit_check_code)).setText("998");
        ((EditText) reset.findViewById(R.id.edit_input_password)).setText("abcdef");
        reset.findViewById(R.id.btn_commit).performClick();
        Screens.idle(1500);
        assertTrue(server.requests("remote-user-api/resetPassword.do").isEmpty());

        storeUser("10002", "13900000000");
        SetLoginPasswordActivity set = Robolectric.buildActivity(SetLoginPasswordActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.et_input_login_password)).setText("abcdef");
        ((EditText) set.findViewById(R.id.et_confirm_login_password)).setText("abcdef");
        set.findViewById(R.id.btn_confirm).performClick();
        Screens.idle(2000);
        assertTrue(set.isFinishing());
        UserManager.clearUser(app);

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
        commit.findViewById(R.id.btn_commit).performClick();
        Screens.idle(3000);
        assertTrue(commit.isFinishing());
        JsonObject verify = server.store.find("users", "userid", "10002").getAsJsonObject("idVerify");
        assertNotNull(verify);
        assertFalse("张三".equals(verify.get("realName").getAsString()));  // sent 3DES-encrypted
        assertEquals(1, UserManager.getUser(app).getIdVerify().getStatus());

        RealNameAuthenticationAcitivity status = Robolectric.buildActivity(RealNameAuthenticationAcitivity.class).setup().get();
        Screens.idle(1000);
        java.util.List<String> shown = Screens.visibleTexts(status);
        assertTrue(shown.toString(), shown.contains(status.getString(R.string.text_submit_real_name_authentication_info)));
        assertTrue(shown.toString(), shown.contains("张*"));
    }

    @Test
    public void aNicknameEditIsSavedAndShownAgain() throws Exception {
        storeUser("10001", "13800000000");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idle(2000);
        info.findViewById(R.id.layout_name).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("珠江边");
        nameDialog.findViewById(R.id.text_sure).performClick();
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(2000);
        assertTrue(info.isFinishing());
        JsonObject stored = server.store.find("users", "userid", "10001");
        assertEquals("珠江边", stored.get("userName").getAsString());
        assertEquals("631123200000", stored.get("birthDay").getAsString());

        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idle(2000);
        assertTrue(Screens.visibleTexts(again).contains("珠江边"));
    }

    @Test
    public void aBirthdayOnTheServersDefaultIsPickedAndSavedWithoutTheNameLabel() throws Exception {
        UserBo user = new UserBo();  // a user as the server keeps one that never set a name or birthday
        user.setUserid("10002");
        user.setUserPhone("13900000000");
        user.setBirthDay("未设置");
        UserManager.saveUser(app, user);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(Screens.visibleTexts(info).contains("139****0000"));

        // a cancelled picker is no edit: back closes without the save prompt
        info.findViewById(R.id.layout_birthday).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(100);
        info.onBackPressed();
        assertTrue(info.isFinishing());

        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_birthday).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        info.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(2000);
        assertTrue(info.isFinishing());
        JsonObject stored = server.store.find("users", "userid", "10002");
        assertEquals("新用户", stored.get("userName").getAsString());
        Long.parseLong(stored.get("birthDay").getAsString());
    }

    @Test
    public void myCommentsAreListed() throws Exception {
        storeUser("10001", "13800000000");
        MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        Screens.idle(3000);
        RecyclerView list = activity.findViewById(R.id.rv);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(Screens.visibleTexts(activity).contains("希望早日延伸到我家附近。"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void theMeTabShowsTheStoredUserUntilLogout() throws Exception {
        UserBo user = new UserBo();
        user.setUserid("10001");
        user.setUserName("羊城读者");
        user.setUserPhone("13800000000");
        UserManager.saveUser(app, user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle(1500);
        ((android.widget.RadioGroup) main.findViewById(R.id.rb_tabGroup)).getChildAt(3).performClick();
        Screens.idle(1000);
        android.view.View me = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.eltaria.fragment.UserCenterFragment) me = f.getView();
        }
        android.widget.TextView name = me.findViewById(R.id.tv_name);
        assertEquals("羊城读者", name.getText().toString());
        name.performClick();
        assertEquals(UserInfoActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Screens.idle(1000);
        info.findViewById(R.id.btn_exit).performClick();
        Screens.idle(1500);
        assertTrue(info.isFinishing());
        assertNull(UserManager.getUser(app));
        assertEquals(1, server.requests("rmctodo-api/todoUserLogout.do").size());
        assertEquals(main.getString(R.string.text_main_nologin), name.getText().toString());
        name.performClick();
        assertEquals("用户模块暂时停用", ShadowToast.getTextOfLatestToast());
    }
}
