/*
 * Handles special links opened in the in-app browser. handleUrl parses the link's query into a
 * ResponseObject and passes both to a DefOnUrlHandleFunction. Its handle tests in order for a
 * materials action, a pay link and the login link, returns true for any of them so the web view
 * skips loading, and false otherwise. Subclasses supply the materials and login steps, while
 * payment is started here through EltariaPayUtils with the stored context.
 */
package com.eltaria.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 内置浏览器的特殊链接处理：支付、登录、食药监材料上传
 */
public class EltariaWebviewUtils {

    private static final String LOGIN_URL = "dayooapp://action?login";

    /**
     * @return true 表示链接已被处理，WebView 不再加载
     */
    public static boolean handleUrl(WebView view, String url, DefOnUrlHandleFunction function) {
        if (TextUtils.isEmpty(url) || function == null) {
            // With no link or no handler nothing is consumed, so the caller lets the view load the
            // link.
            return false;
        }
        return function.handle(view, url, new ResponseObject(url));
    }

    /**
     * 链接 ? 之后 key=value 参数（值已解码）
     */
    public static class ResponseObject {
        private final Map<String, Object> params = new HashMap<>();

        ResponseObject(String url) {
            // A link without "?" leaves the map empty, never null.
            int index = url.indexOf('?');
            if (index < 0) {
                return;
            }
            for (String param : url.substring(index + 1).split("&")) {
                // Limit 2 keeps any "=" inside the value: "a=b=c" gives key a and value "b=c". A
                // pair without "=" is skipped, and a repeated key keeps its last value.
                String[] kv = param.split("=", 2);
                if (kv.length == 2) {
                    // Only values are percent-decoded; keys are stored as written.
                    params.put(kv[0], Uri.decode(kv[1]));
                }
            }
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }

    public abstract static class DefOnUrlHandleFunction {
        protected Context context;

        public DefOnUrlHandleFunction(Context context) {
            this.context = context;
        }

        public boolean handle(WebView view, String url, ResponseObject responseObject) {
            // A nonzero type marks a materials action. It is checked first, so such a link never
            // reaches the pay or login tests.
            int fdaType = FDASubmitMeterialsUtils.parseActionType(url);
            if (fdaType != 0) {
                handleFda(view, url, responseObject, fdaType);
                return true;
            }
            if (EltariaPayUtils.isPayUrl(url)) {
                Map<String, String> params = EltariaPayUtils.parsePayParams(url);
                // Links starting with the wxpay action go to payWithWeChat with the plain context.
                // Other pay links need an Activity; with any other context nothing is paid, but
                // the link is still consumed.
                if (url.startsWith("dayooapp://action?wxpay")) {
                    EltariaPayUtils.payWithWeChat(params, context);
                } else if (context instanceof Activity) {
                    EltariaPayUtils.payWithAliPay(params, (Activity) context);
                }
                return true;
            }
            if (url.startsWith(LOGIN_URL)) {
                // finishOnCancel=0 时登录取消后保留页面
                boolean finishOnCancel = !"0".equals(responseObject.getParams().get("finishOnCancel"));
                handleLogin(view, url, finishOnCancel, responseObject);
                return true;
            }
            return false;
        }

        /**
         * @param fdaType 1 新建材料，2 编辑材料
         */
        protected abstract void handleFda(WebView view, String url, ResponseObject responseObject, int fdaType);

        protected abstract void handleLogin(WebView view, String url, boolean finishOnCancel, ResponseObject responseObject);
    }
}
