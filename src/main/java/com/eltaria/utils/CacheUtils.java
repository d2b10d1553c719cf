package com.eltaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import com.bean.NewsBo;

public class CacheUtils {
    public static void saveList(Context context, List list, String path, String key) {
        String json = GsonUtil.toJson(list);
        LogUtils.debug("CacheJson", json);
        SharedPreferences sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // apply() makes the value readable at once in this process but writes it to disk in the
        // background.
        sp.edit().putString(key, json).apply();
    }

    /**
     * Returns a new empty list when the key is missing or holds an empty string, so no parse is
     * attempted in that case.
     */
    public static List<NewsBo> loadList(Context context, String path, String key) {
        SharedPreferences sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        String json = sp.getString(key, "");
        List<NewsBo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            list = GsonUtil.fromJson(json, new TypeToken<List<NewsBo>>() {
            });
        }
        return list;
    }

}
