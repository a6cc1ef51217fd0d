/*
 * Encrypts and decrypts strings with AES-GCM under one 256-bit key, which the constructor either
 * creates and saves Base64-encoded through KeyStoreSpUtil or rebuilds from the saved text. encrypt
 * draws a fresh random IV for each call and joins IV and ciphertext with ':', and decrypt splits
 * that form apart again, so text written by one instance reads back in another holding the same
 * saved key.
 */
package com.dradazo.gbrowser.Utils.cryptor;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login ("account|password") with AES/GCM. The key is made once and kept through
 * KeyStoreSpUtil, so that a saved login still decrypts after the app restarts.
 * The stored form is Base64(iv):Base64(ciphertext).
 */
public class KeyStoreUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM's customary 12-byte nonce; a new random one is drawn on every encrypt because GCM must
     * never reuse a nonce under the same key.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a full 128-bit tag to the ciphertext, and decrypt must use the same length
     * for the tag check to pass.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private final SecretKey key;

    public KeyStoreUtil(Context context, KeyStoreSpUtil keyStoreSpUtil) {
        String secret = keyStoreSpUtil.getSecret();
        // An empty saved secret means no key exists yet, so one is generated and stored.
        if (secret.isEmpty()) {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256);
                key = keyGenerator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            keyStoreSpUtil.setSecret(Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        } else {
            // Decodes with NO_WRAP, the flag the key was saved with.
            key = new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "AES");
        }
    }

    public String encrypt(String plainText) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // For example, a 5-byte UTF-8 input gives 5+16=21 ciphertext bytes (28 Base64
            // characters), and the 12 IV bytes give 16 characters, so the result is 16+1+28=45
            // characters.
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text, or "" for ""
     */
    public String decrypt(String encrypted) {
        if (encrypted.isEmpty()) {
            return "";
        }
        // Base64 never contains ':', so parts[0] is the IV and parts[1] the ciphertext with its
        // tag.
        String[] parts = encrypted.split(":");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new GCMParameterSpec(TAG_LENGTH_BITS, Base64.decode(parts[0], Base64.NO_WRAP)));
            // doFinal verifies the tag; a different key or altered text raises a
            // GeneralSecurityException, which is rethrown as IllegalStateException.
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
