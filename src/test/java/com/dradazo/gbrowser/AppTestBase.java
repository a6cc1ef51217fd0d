package com.dradazo.gbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dradazo.gbrowser.activities.GbrowserActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts GbrowserActivity as Robolectric starts it; the tests then act as the user and the web engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GbrowserActivity activity;
    protected WebView webView;

    /** Starts the app. */
    protected void create() {
        // setup() runs create, start, resume and the first layout. Tasks posted to the main looper
        // have not run yet, so nothing is loaded.
        activity = Robolectric.buildActivity(GbrowserActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    /** Starts the app and lets it load the home page. */
    protected void start() {
        create();
        // One simulated second passes the splash delay, after which the home URL is loaded.
        idle(1000);
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * time.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ShadowWebView engine() {
        return shadowOf(webView);
    }

    protected String homeUrl() {
        return activity.getProjectInfo().getHomeUrl();
    }
}
