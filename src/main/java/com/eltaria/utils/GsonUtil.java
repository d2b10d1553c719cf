/*
 * Thin Gson wrappers that never throw. toJson falls back to "{}", or to "[]" for collection-like
 * inputs, when serialisation fails. Both fromJson variants return null for empty or malformed
 * input. Each call builds a new default Gson instance.
 */
package com.eltaria.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class GsonUtil {

    /**
     * 将对象转换成json格式
     */
    public static String toJson(Object ts) {
        // A null input becomes an empty JSON object rather than the text null.
        if (ts == null) {
            return "{}";
        }

        String jsonStr = "{}";
        try {
            Gson gson = new GsonBuilder().create();
            jsonStr = gson.toJson(ts);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, collections, iterators, enumerations and arrays map to an empty JSON
            // array; any other input keeps "{}".
            if (ts instanceof Collection || ts instanceof Iterator ||
                    ts instanceof Enumeration || ts.getClass().isArray()) {
                return "[]";
            }

        }
        return jsonStr;
    }

    /**
     * 将json格式转换成对象，并准确指定类型
     */
    public static <T> T fromJson(String gsonString, TypeToken<T> cls) {
        // The TypeToken keeps generic arguments, so new TypeToken<List<Foo>>(){} yields a
        // List<Foo> instead of raw maps.
        if(TextUtils.isEmpty(gsonString))
            return null;
        T t = null;
        Gson gson = new GsonBuilder().create();
        try {
            t = gson.fromJson(gsonString, cls.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 将json格式转换成对象,因为要使用fromJson(String json, Class<T> clazz)方法去生成一个泛型对象，
     * 所以需要传递一个实现clazz参数。
     */
    static <T> T fromJsonClass(String gsonString, Class<T> cls) {
        if(TextUtils.isEmpty(gsonString))
            return null;
        T t = null;
        Gson gson = new GsonBuilder().create();
        try {
            // Unlike fromJson, a parse failure is not printed.
            t = gson.fromJson(gsonString, cls);
        } catch (Exception e) {
            t = null;
        }

        return t;
    }
}
