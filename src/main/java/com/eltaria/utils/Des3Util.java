/*
 * Encrypts and decrypts UTF-8 text with triple DES in CBC mode with PKCS5 padding, using one fixed
 * key and IV for both directions, so text from encryptWithDefaults comes back unchanged through
 * decryptWithDefaults. Ciphertext travels as Base64 without line breaks, and each call builds a
 * new Cipher and key.
 */
package com.eltaria.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 三重DES加解密（DESede/CBC/PKCS5Padding），密文为Base64
 */
public class Des3Util {

    // 密钥（前24字节有效），与服务端约定
    private static final String SECRET_KEY = "DES3_SECRET_KEY_PLACEHOLDER";
    /**
     * CBC with DESede needs an 8-byte IV, and these 8 ASCII characters give exactly that in UTF-8.
     */
    private static final String IV = "01234567";
    private static final String ENCODING = "utf-8";

    public static String encryptWithDefaults(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(IV.getBytes(ENCODING)));
        byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
        return Base64.encodeToString(encryptData, Base64.NO_WRAP);
    }

    public static String decryptWithDefaults(String encryptText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(IV.getBytes(ENCODING)));
        // DEFAULT decoding also accepts the NO_WRAP form that encryption produces. Decoded data
        // whose length is not a multiple of the 8-byte block makes doFinal throw.
        byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(decryptData, ENCODING);
    }

    private static Key getKey() throws Exception {
        // DESedeKeySpec throws InvalidKeyException when fewer than 24 key bytes are given.
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING));
        return SecretKeyFactory.getInstance("desede").generateSecret(spec);
    }
}
