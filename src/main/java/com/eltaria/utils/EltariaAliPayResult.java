/*
 * Copies the resultStatus and result entries of a raw result map into two fields. Other keys are
 * ignored, and a null map or a missing key leaves the field null.
 */
package com.eltaria.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果
 */
public class EltariaAliPayResult {
    private String resultStatus;
    private String result;

    public EltariaAliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    /**
     * Returned as stored; no status code is checked or parsed here.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
