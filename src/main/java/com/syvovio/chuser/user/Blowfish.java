/*
 * Encrypts and decrypts text with Blowfish (ECB, PKCS5 padding) under a key given at construction,
 * carrying ciphertext as URL-safe Base64 without padding. On failure, each method prints a stack
 * trace and returns null.
 */
package com.syvovio.chuser.user;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码的Blowfish加解密。同一密钥下同一明文的密文不变，服务器据此比对密码。
 */
public class Blowfish {

    private final SecretKeySpec key;

    public Blowfish(String key) {
        // The key is the UTF-8 bytes of the given string; a null key throws here, before any
        // cipher is made.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
    }

    public String encryptString(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptString(String encrypted) {
        try {
            // Unlike ThreeDes.decryptCode, the input is not trimmed, so surrounding whitespace
            // makes the Base64 decode fail and the result null.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(encrypted));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
