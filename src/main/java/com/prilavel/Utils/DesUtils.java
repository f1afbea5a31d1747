/*
 * Encrypts strings for the configuration export and for cloud content when a secure key is set.
 * encode turns UTF-8 text into DES ciphertext and then Base64 without line breaks, and decode
 * reverses this. Both get their key and cipher from cipher.
 */
package com.prilavel.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密：DES/ECB/PKCS5Padding，密钥取key的UTF-8前8字节（不足补0），密文为Base64文本。
 * 失败时返回 ""。
 */
public class DesUtils {

    public static String encode(String key, String data) {
        try {
            byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decode(String key, String data) {
        try {
            // DEFAULT decoding accepts the NO_WRAP text produced by encode as well as wrapped
            // Base64.
            byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A 3-byte key gets five zero bytes appended, and bytes after the eighth are ignored. So
        // keys that share their first eight UTF-8 bytes encrypt identically.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
        return cipher;
    }
}
