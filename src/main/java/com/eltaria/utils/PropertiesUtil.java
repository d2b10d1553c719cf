/*
 * Resolves configuration keys on each call from the table filled by init, so values follow the
 * last init and any system properties set since. Before init, the application id and table are
 * empty, so every key gives an empty string unless a system property supplies it. The getters are
 * fixed-key lookups, and getApiAddress splits its value into a list.
 */
package com.eltaria.utils;

import com.velneria.baseblock.util.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 服务器地址等配置，取自随应用发布的 assets/&lt;applicationId&gt;.properties。
 * 值里的 {host} 换成 host 的值；系统属性 &lt;applicationId&gt;.&lt;key&gt; 可覆盖同名配置。
 * debug 时优先取 debug.&lt;key&gt;。
 */
public class PropertiesUtil {
    private static final String HOST = "host";
    private static final Properties properties = new Properties();
    private static boolean debug;
    private static String applicationId = "";

    public static void init(boolean debug, String applicationId) {
        PropertiesUtil.debug = debug;
        PropertiesUtil.applicationId = applicationId;
        // Clearing first means a repeated init never keeps keys from an earlier file. If the asset
        // cannot be opened or read, the error is only logged and lookups fall back to system
        // properties or empty strings.
        properties.clear();
        try (InputStream in = App.getApplication().getAssets().open(applicationId + ".properties")) {
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String get(String key) {
        String value = System.getProperty(applicationId + "." + key);
        if (value == null) {
            // The debug entry wins only when present; otherwise the plain key is used, and a
            // missing key gives "", never null.
            value = debug && properties.containsKey("debug." + key)
                    ? properties.getProperty("debug." + key) : properties.getProperty(key, "");
        }
        // host itself is not substituted, which ends the recursion: host=H and baseUrl={host}/api
        // give H/api.
        return HOST.equals(key) ? value : value.replace("{" + HOST + "}", get(HOST));
    }

    public static String getBaseUrl() {
        return get("baseUrl");
    }

    public static String getImageBaseUrl() {
        return get("imageBaseUrl");
    }

    public static String getWebBaseUrl() {
        return get("webBaseUrl");
    }

    public static String getServerUrl() {
        return get("serverUrl");
    }

    public static String getHostUrl() {
        return get("hostUrl");
    }

    public static String getShopUrl() {
        return get("shopUrl");
    }

    public static String getShopApiAddress() {
        return get("shopApiAddress");
    }

    public static String getContributionUrl() {
        return get("contributionUrl");
    }

    public static String getMapApiUrl() {
        return get("mapApiUrl");
    }

    public static String getFdaUrl() {
        return get("fdaUrl");
    }

    public static String getAppKey() {
        return get("appKey");
    }

    public static String getAppSecret() {
        return get("appSecret");
    }

    /**
     * 可在应用内打开的二维码地址，配置中以逗号分隔
     */
    public static List<String> getApiAddress() {
        List<String> list = new ArrayList<>();
        // Blank items and surrounding spaces are dropped: " a, ,b" gives [a, b], and an empty
        // value gives an empty list.
        for (String address : get("apiAddress").split(",")) {
            if (!address.trim().isEmpty()) {
                list.add(address.trim());
            }
        }
        return list;
    }
}
