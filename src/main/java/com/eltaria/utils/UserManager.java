/*
 * Keeps the signed-in user as JSON in a private preferences file and caches the parsed object in a
 * static field. Reads use the cache unless it is empty or a reload is asked for. Saving and
 * clearing update both cache and storage, and the user id and mmii derive from the cached user.
 * isLogin reads only the cache, so it reports false until init or a getter has loaded a stored
 * user.
 */
package com.eltaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.bean.UserBo;

/**
 * 当前登录用户：保存在 SharedPreferences 中，内存里留一份
 */
public class UserManager {
    private static final String SP_NAME = "user";
    private static final String KEY_USER = "KEY_USER";
    private static UserBo user;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Loading at startup fills the cache, so isLogin, which never reads storage, sees a stored
        // login.
        getUser(context, true);
    }

    /**
     * @param reload 为true时重新从存储读取
     */
    public static UserBo getUser(Context context, boolean reload) {
        if (reload || user == null) {
            // While the cache is null, every plain read goes back to storage.
            user = GsonUtil.fromJsonClass(prefs(context).getString(KEY_USER, null), UserBo.class);
        }
        return user;
    }

    public static UserBo getUser(Context context) {
        return getUser(context, false);
    }

    public static UserBo getUserBo(Context context) {
        return getUser(context);
    }

    public static UserBo getUserInfo(Context context) {
        return getUser(context);
    }

    public static UserBo getCurrentUser(Context context) {
        return getUser(context);
    }

    public static UserBo getLoginUser(Context context, boolean reload) {
        return getUser(context, reload);
    }

    /**
     * 未登录时为空字符串
     */
    public static String getUserId(Context context) {
        UserBo bo = getUser(context);
        // A missing user and a user without an id both give "", never null.
        return bo == null || bo.getUserid() == null ? "" : bo.getUserid();
    }

    public static boolean isLogin() {
        return user != null && !TextUtils.isEmpty(user.getUserid());
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    public static void saveUser(Context context, UserBo userBo) {
        user = userBo;
        // The cache changes at once, while apply writes the file asynchronously.
        prefs(context).edit().putString(KEY_USER, GsonUtil.toJson(userBo)).apply();
    }

    public static void save(Context context, UserBo userBo) {
        saveUser(context, userBo);
    }

    public static void clearUser(Context context) {
        user = null;
        // The cache is emptied first, so isLogin reports false at once.
        prefs(context).edit().remove(KEY_USER).apply();
    }

    public static void clear(Context context) {
        clearUser(context);
    }

    /**
     * 网页请求头中标识当前用户的 mmii：用户Id的Base64，未登录时为空字符串
     */
    public static String getMmii(Context context) {
        String userId = getUserId(context);
        // getBytes without a charset uses the platform default, which is UTF-8 on Android. NO_WRAP
        // keeps the value on one line for a header.
        return TextUtils.isEmpty(userId) ? "" : Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);
    }
}
