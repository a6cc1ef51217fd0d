package com.dradazo.gbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dradazo.gbrowser.activities.GbrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as its host does and prints the URL that it loads:
 * mvn -B test -Dtest=GbrowserLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GbrowserLauncher {
    /**
     * This is a test only so that it runs under Robolectric. It asserts nothing and just prints
     * the loaded URL.
     */
    @Test
    public void start() {
        GbrowserActivity activity = Robolectric.buildActivity(GbrowserActivity.class).setup().get();
        // 1100 ms passes the splash delay, after which the home URL is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("GbrowserActivity loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
