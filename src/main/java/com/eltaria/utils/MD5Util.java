package com.eltaria.utils;

public class MD5Util {

    /**
     * UTF-8 文本的 MD5 摘要，小写十六进制
     */
    public static String md5(String text) {
        return EncryptUtil.digest("MD5", text);
    }
}
