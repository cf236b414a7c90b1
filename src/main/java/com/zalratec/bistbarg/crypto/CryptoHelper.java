package com.zalratec.bistbarg.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the protocol with the news server: AES-128 (ECB, PKCS5 padding) whose key is the MD5
 * of the key text, with the cipher text carried as Base64 text.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec keySpec;

    public CryptoHelper(String key) {
        // MD5 gives 16 bytes, so the key is always AES-128 whatever the length of the key text.
        keySpec = new SecretKeySpec(md5(key), "AES");
    }

    public String encrypt(String text) throws Exception {
        // A fresh Cipher per call, since a Cipher keeps state between init and doFinal.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public byte[] decrypt(String code) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Surrounding whitespace is trimmed; a wrong key usually fails the padding check and
        // throws.
        return cipher.doFinal(Base64.decode(code.trim(), Base64.DEFAULT));
    }

    public static String encrypt(String text, String key) {
        try {
            return new CryptoHelper(key).encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 32 character token of the text: its MD5 in hex.
     */
    public static String timeToken(String text) {
        return toHex(md5(text));
    }

    /**
     * A reversible text encoding: the hex of the text's UTF-8 bytes.
     */
    public static String encode(String text) throws Exception {
        // Example: "ab" becomes "6162".
        return toHex(text.getBytes("UTF-8"));
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // The mask makes a byte of -1 print as ff, always two lowercase digits per byte.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
