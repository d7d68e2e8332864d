/*
 * Encrypts and decrypts text with Triple DES under one fixed key, carrying ciphertext as URL-safe
 * Base64 without padding. Both methods build a fresh Cipher through cipher(mode), and both report
 * any failure as null instead of throwing.
 */
package com.syvovio.chuser.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通信的3DES加解密：请求体、json=参数和服务器的返回内容。
 * 密文以URL安全的Base64文本传输。
 */
public class ThreeDes {

    private static final String KEY = "THREEDES_KEY_PLACEHOLDER";
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    public static String encryptCode(String plain) {
        // Example: a 5-byte UTF-8 text pads to one 8-byte block, which gives 11 Base64 characters;
        // an 8-byte text gains a whole padding block, so 16 bytes become 22 characters.
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 明文；无法解密时返回null
     */
    public static String decryptCode(String encrypted) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(encrypted.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
        return cipher;
    }
}
