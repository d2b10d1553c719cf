/*
 * Checks for an 11-digit mobile number: null and empty fail, otherwise the whole string must
 * match, so a second digit of 2 or a twelfth digit fails.
 */
package com.eltaria.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PhoneJudgeUtils {

    // 11位手机号，1开头，第二位3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }
}
