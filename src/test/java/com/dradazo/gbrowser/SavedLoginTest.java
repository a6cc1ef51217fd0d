/*
 * Follows a saved login through the activity. The values are read back when the login page leaves
 * for home, saved encrypted after the user confirms, filled into the site's next login page and
 * deleted again. A second test checks KeyStoreUtil on its own, including that a fresh instance
 * decrypts what an earlier one wrote.
 */
package com.dradazo.gbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebViewClient;

import com.dradazo.gbrowser.Utils.cryptor.KeyStoreSpUtil;
import com.dradazo.gbrowser.Utils.cryptor.KeyStoreUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SavedLoginTest extends AppTestBase {

    @Test
    public void aTypedLoginIsSavedEncryptedFilledInAndCleared() {
        start();
        // The first page is finished before the login flow starts.
        engine().performSuccessfulPageLoadClientCallbacks();
        WebViewClient client = engine().getWebViewClient();
        webView.loadUrl(homeUrl() + "/login");
        idle(1000);

        // the user logs in and the site goes home: the typed values are read back
        assertFalse(client.shouldOverrideUrlLoading(webView, homeUrl()));
        // the page hands the values back as a JSON string
        engine().getLastEvaluatedJavascriptCallback().onReceiveValue("\"alice|s3\\\"c\\\\ret|x\"");
        webView.loadUrl(homeUrl());
        idle(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_user_login_info_confirm_bt).performClick();
        String stored = activity.getKeyStoreSpUtil().getInput();
        // The stored text does not contain the plain user name.
        assertFalse(stored.contains("alice"));
        assertEquals("alice|s3\"c\\ret|x", new KeyStoreUtil(activity, new KeyStoreSpUtil(activity)).decrypt(stored));

        // a login page on another host gets nothing; the site's next login page is filled in
        webView.loadUrl("http://other.example/login");
        idle(500);
        // A login page on another host gets no fill script.
        assertFalse(engine().getLastEvaluatedJavascript().contains("$setViewValue"));
        webView.loadUrl(homeUrl() + "/login");
        idle(500);
        String script = engine().getLastEvaluatedJavascript();
        // The fill script escapes the quote and the backslash again for JavaScript.
        assertTrue(script.contains("$setViewValue(\"alice\")") && script.contains("$setViewValue(\"s3\\\"c\\\\ret|x\")"));

        activity.findViewById(R.id.fab_clear_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_user_login_info_confirm_bt).performClick();
        assertEquals("", activity.getKeyStoreSpUtil().getInput());
    }

    @Test
    public void theLoginRoundTripsAndStillDecryptsAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreUtil keyStoreUtil = new KeyStoreUtil(context, new KeyStoreSpUtil(context));
        // Decrypting an empty string gives an empty string.
        assertEquals("", keyStoreUtil.decrypt(""));
        String encrypted = keyStoreUtil.encrypt("bob|pa:ss|word");
        // The same text encrypts differently each time, yet each form decrypts.
        assertNotEquals(encrypted, keyStoreUtil.encrypt("bob|pa:ss|word"));
        assertEquals("bob|pa:ss|word", keyStoreUtil.decrypt(encrypted));
        // A new pair of instances finds the key again through the saved preferences.
        assertEquals("bob|pa:ss|word", new KeyStoreUtil(context, new KeyStoreSpUtil(context)).decrypt(encrypted));
    }
}
