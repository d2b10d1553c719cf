/*
 * Reads and writes settings in the private SharedPreferences file named "sp" through two routes. A
 * lazily created singleton holds one Context and offers a string get and put that commit
 * synchronously and fall back when that Context is missing. The static methods instead take a
 * Context on every call and write with apply. Both routes use the same file, so a value written by
 * one is visible to the other. The static flags for keyword recommendation, search and the GBH
 * entry all default to false, which means enabled.
 */
package com.eltaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velneria.baseblock.util.LogUtil;

public class SharedPreferencesHelper {
    private Context context;

    // 声明Context对象
    // 声明一个SharedPreferencesHelper类型的变量，用于单例模式
    private static volatile SharedPreferencesHelper instance = null;

    /**
     * Leaves context null, so getString2 and putString2 only log until setContext is called: the
     * getter returns the default and the setter skips the write.
     */
    public SharedPreferencesHelper() {

    }

    // 静态方法，创建工具类的单例
    public static SharedPreferencesHelper getInstance(Context context) {

        // Double-checked locking on the volatile field: the outer check avoids locking once the
        // helper exists, and the inner check stops two racing threads from both creating one. Only
        // the first caller's Context is stored, and the Context passed on later calls is ignored.
        if (instance == null) {

            // 如果instance为null，说明当前并没有工具类的实例，故需要创建一个
            synchronized (SharedPreferencesHelper.class) {
                if (instance == null) {
                    SharedPreferencesHelper helper = new SharedPreferencesHelper();
                    // 调用工具类的编辑器，设置Context
                    helper.setContext(context);
                    // Published only after setContext, so a thread reading the volatile field
                    // never sees a helper without its Context.
                    instance = helper;
                }
            }
        }


        // instance不为空，直接返回instance
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getString2(String key, String defaultValue) {
        try {
            SharedPreferences preferences = getPreferences();
            String result = preferences.getString(key, defaultValue);
            return result;
        } catch (NullPointerException e) {
            LogUtil.e("hcj: " + e);
        }
        return defaultValue;
    }

    public void putString2(String key, String value) {
        try {
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread, unlike the static setters below,
            // which use apply.
            editor.commit();
        } catch (NullPointerException e) {
            LogUtil.e("hcj: " + e);
        }
    }


    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * @return 获取保存的 push token
     */
    public static String getPushToken(Context context) {
        // Null when no token is stored, because putOrRemoveString deletes the key for an empty
        // token.
        return getStringFromPrefs(context, KEY_PUSH_TOKEN, null);
    }

    /**
     * @param token 保存 push token，为空时删除
     */
    public static void setPushToken(Context context, String token) {
        putOrRemoveString(context, KEY_PUSH_TOKEN, token);
    }

    /**
     * @return 是否禁用关键字推荐
     */
    public static boolean isKwRecDisabled(Context context) {
        return getBoolean2(context, KEY_DISABLE_KW_REC, false);
    }

    /**
     * 启用或禁用关键字推荐
     *
     * @param disable true: 禁用，false: 启用
     */
    public static void setKwRecDisabled(Context context, boolean disable) {
        putBoolean2(context, KEY_DISABLE_KW_REC, disable);
    }

    /**
     * @return 是否禁用搜索
     */
    public static boolean isSearchDisabled(Context context) {
        return getBoolean2(context, KEY_DISABLE_SEARCH, false);
    }

    /**
     * 启用或禁用搜索
     *
     * @param disable true: 禁用，false: 启用
     */
    public static void setSearchDisabled(Context context, boolean disable) {
        putBoolean2(context, KEY_DISABLE_SEARCH, disable);
    }

    /**
     * @return 是否禁用 GBH 入口
     */
    public static boolean isGbhEntryDisabled(Context context) {
        return getBoolean2(context, KEY_DISABLE_GBH_ENTRY, false);
    }

    /**
     * 启用或禁用 GBH 入口
     *
     * @param disable true: 禁用，false: 启用
     */
    public static void setGbhEntryDisabled(Context context, boolean disable) {
        putBoolean2(context, KEY_DISABLE_GBH_ENTRY, disable);
    }

    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";

    private static final String KEY_DISABLE_KW_REC = "KEY_DISABLE_KW_REC";
    private static final String KEY_DISABLE_SEARCH = "KEY_DISABLE_SEARCH";
    private static final String KEY_DISABLE_GBH_ENTRY = "KEY_DISABLE_GBH_ENTRY";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    private static void putBoolean2(Context context, String tag, boolean bool) {
        getPrefs(context).edit().putBoolean(tag, bool).apply();
    }

    private static boolean getBoolean2(Context context, String tag, boolean defValue) {
        return getPrefs(context).getBoolean(tag, defValue);
    }

    private static void putOrRemoveString(Context context, String key, String value) {
        // Null and "" both count as empty, so clearing a value removes its key, and a later read
        // returns the caller's default rather than an empty string.
        if (TextUtils.isEmpty(value)) {
            getPrefs(context).edit().remove(key).apply();
        } else {
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    private static String getStringFromPrefs(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

}
