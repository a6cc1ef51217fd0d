package com.dradazo.gbrowser.Utils.cryptor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the encrypted login, and the key that encrypts it, in the app's SharedPreferences.
 */
public class KeyStoreSpUtil {
    private static final String PREFS_NAME = "key_store";
    private static final String KEY_INPUT = "input";
    private static final String KEY_SECRET = "secret";

    private final SharedPreferences sp;

    public KeyStoreSpUtil(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved encrypted login, or "" when none is saved
     */
    public String getInput() {
        return sp.getString(KEY_INPUT, "");
    }

    /**
     * Saves the encrypted login; "" deletes it.
     */
    public void setInput(String input) {
        sp.edit().putString(KEY_INPUT, input).apply();
    }

    String getSecret() {
        return sp.getString(KEY_SECRET, "");
    }

    void setSecret(String secret) {
        sp.edit().putString(KEY_SECRET, secret).apply();
    }
}
