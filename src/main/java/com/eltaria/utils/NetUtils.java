/*
 * Builds URLs and request strings. Relative image paths are joined to the configured image base
 * URL, sign hashes the key-sorted parameters between two copies of the app secret, and buildQuery
 * joins parameters into an encoded query. getNetworkType reports the active connection type. The
 * remaining methods forward unchanged to getImageUrl, sign or buildQuery.
 */
package com.eltaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class NetUtils {

    /**
     * 相对路径补全为图片服务器地址，已是完整地址或为空时原样返回
     */
    public static String getImageUrl(String path) {
        // The "http" prefix also covers https. Empty, file: and data: values are returned
        // untouched.
        if (TextUtils.isEmpty(path) || path.startsWith("http") || path.startsWith("file:")
                || path.startsWith("data:")) {
            return path;
        }
        String base = PropertiesUtil.getImageBaseUrl();
        // One slash is dropped when both sides have one: base "img/" and "/a.png" give
        // "img/a.png". When neither side has one they are joined with none.
        if (base.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    public static String getFullUrl(String path) {
        return getImageUrl(path);
    }

    public static String toFullUrl(String path) {
        return getImageUrl(path);
    }

    public static String toAbsoluteUrl(String path) {
        return getImageUrl(path);
    }

    public static String buildImageUrl(String path) {
        return getImageUrl(path);
    }

    public static String formatUrl(String path) {
        return getImageUrl(path);
    }

    /**
     * 签名：SHA-1(密钥 + 按键排序的 key+value + 密钥)，与接口请求签名相同
     */
    public static String sign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(PropertiesUtil.getAppSecret());
        // TreeMap sorts keys naturally, so the result does not depend on the caller's map order:
        // {b=2, a=1} appends "a1b2". A null key makes TreeMap throw, and a null value appends
        // "null".
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(PropertiesUtil.getAppSecret());
        return EncryptUtil.SHA1(sb.toString());
    }

    public static String getSign(Map<String, ?> params) {
        return sign(params);
    }

    /**
     * 拼成 k=v&k=v，值经过URL编码
     */
    public static String buildQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys are added as given and only values are encoded; a null value becomes the text
            // "null". Pairs keep the map's own iteration order.
            sb.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    public static String toQueryString(Map<String, ?> params) {
        return buildQuery(params);
    }

    public static String getParamString(Map<String, ?> params) {
        return buildQuery(params);
    }

    /**
     * @return ConnectivityManager.TYPE_*，无网络时为 -1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager, no active network or a network that is not connected each give -1.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
