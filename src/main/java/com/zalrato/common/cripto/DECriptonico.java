package com.zalrato.common.cripto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zalrato.common.file.DEFileManager;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's private files with AES-GCM. The key is made once, on the first prepare(),
 * and kept in the app's own preferences, apart from the user's settings so clearing those keeps
 * the files readable.
 */
public final class DECriptonico {

    private static final String PREFERENCES_NAME    = "DECriptonico";
    private static final String PREF_KEY            = "key";
    private static final String TRANSFORMATION      = "AES/GCM/NoPadding";
    private static final int    KEY_SIZE            = 32;
    private static final int    IV_SIZE             = 12;
    private static final int    TAG_BITS            = 128;

    private static SecretKeySpec key = null;

    /**
     * Loads the key, making and storing it the first time. Needs DEFileManager.setContext first.
     */
    public static synchronized void prepare() {
        Context context = DEFileManager.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(PREF_KEY, "");
        byte[] keyBytes;
        if (storedKey.isEmpty()) {
            keyBytes = new byte[KEY_SIZE];
            new SecureRandom().nextBytes(keyBytes);
            preferences.edit().putString(PREF_KEY, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
        } else {
            keyBytes = Base64.decode(storedKey, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Gives a fresh random IV followed by the ciphertext.
     */
    public static byte[] encryptByteArray(byte[] contents) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(contents);
        byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
        return result;
    }

    public static byte[] decryptByteArray(byte[] contents) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, contents, 0, IV_SIZE));
        return cipher.doFinal(contents, IV_SIZE, contents.length - IV_SIZE);
    }
}
