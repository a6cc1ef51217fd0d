/*
 * Checks GbrowserActivity under Robolectric: startup and the delayed home load, the loading
 * screen, the update dialog, link routing, popup windows, the back key, file choosing, the
 * connect-failed timeout, crash logging, resizing for the keyboard and the notification-settings
 * prompt. Time moves only through idle. The web engine's side is played by calling the shadow's
 * page callbacks and the activity's WebViewClient and WebChromeClient directly. Two nested helpers
 * act for the engine's file chooser: ShadowFileChooserParams gives parseResult a body, and
 * ChooserParams is the request a page's file input would make.
 */
package com.dradazo.gbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradazo.gbrowser.Utils.TopExceptionHandler;
import com.dradazo.gbrowser.Utils.webview.AppWebChromeClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GbrowserActivityTest extends AppTestBase {

    @Test
    public void startLoadsAHomeUrlFromTheArraysAfterTheSplash() {
        // Right after create nothing has loaded yet and the splash is not shown; the home load
        // waits until time passes.
        create();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_screen).getVisibility());
        assertNull(engine().getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        idle(1000);
        Resources res = activity.getResources();
        String[] urls = res.getStringArray(R.array.url);
        String[] ports = res.getStringArray(R.array.port);
        List<String> homes = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            homes.add("http://" + urls[i] + ":" + ports[i]);
        }
        assertTrue(homes.contains(engine().getLastLoadedUrl()));
    }

    @Test
    public void firstPageFinishedHidesTheLoadingScreenAndOffersANewerVersion() {
        create();
        String apk = "http://localhost:8080/gbrowser.apk";
        // The update info is JSON with a version, a download URL and a message; 9.0.0 is newer
        // than the app's own version, so the dialog appears once the first page finishes.
        activity.getProjectInfo().setAppUpdate("{\"and_version\":\"9.0.0\", \"and_update_url\":\"" + apk + "\", \"and_update_message\":\"Version 9\"}");
        engine().performSuccessfulPageLoadClientCallbacks();
        // The loading screen outlives the finished page by a delay: still shown 1400 ms after the
        // finish, gone by 1500 ms.
        idle(1400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_screen).getVisibility());
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_screen).getVisibility());
        assertTrue(activity.isHasDoOnCreateStage());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // At this point the update dialog is the only dialog shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Version 9", ((TextView) dialog.findViewById(R.id.update_version_msg)).getText().toString());
        dialog.findViewById(R.id.update_now_bt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(apk), intent.getData());
        dialog.findViewById(R.id.update_later_bt).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUpdateDialogNeedsANewerVersionAndAUrl() {
        start();
        // Each case must show no dialog: 1.0.0 is not newer than the app, and an empty URL gives
        // nothing to open.
        for (String update : Arrays.asList(
                "", // none: the app's own version is taken
                "{\"and_version\":\"1.0.0\", \"and_update_url\":\"http://localhost:8080/a.apk\"}",
                "{\"and_version\":\"9.0.0\", \"and_update_url\":\"\"}",
                "{\"and_version\":\"2.0\", \"and_update_url\":\"http://localhost:8080/a.apk\"}")) { // not x.y.z
            activity.getProjectInfo().setAppUpdate(update);
            activity.getViewHolder().showUpdateVersionDialog();
            // start never finishes a page, so no dialog exists before the loop, and any dialog
            // found here comes from the case; the case string is the assert message, so a failure
            // names it.
            assertNull(update, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void linksOutsideTheSiteOpenByActionView() {
        start();
        WebViewClient client = engine().getWebViewClient();
        // true means the activity handled the link itself, here by starting an activity on the tel
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());

        // Even a URL on the site's own host goes out by ACTION_VIEW when it carries
        // data-origbrowser, while a plain site page returns false and stays in the WebView.
        String outside = homeUrl() + "/game?id=1&data-origbrowser";
        assertTrue(client.shouldOverrideUrlLoading(webView, outside));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(outside), intent.getData());

        assertFalse(client.shouldOverrideUrlLoading(webView, homeUrl() + "/news"));

        // no app for the link: a toast
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves throws; the activity
        // shows the toast instead and still reports the link as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        assertEquals("未安装 App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupWindowsOpenInAChildWebViewAndClose() {
        start();
        FrameLayout holder = activity.findViewById(R.id.fl_holder);
        // The child WebView is added to fl_holder after the main one and shows the loading panel;
        // onCloseWindow takes it out again, back to one child.
        WebView child = openChildWindow();
        assertEquals(2, holder.getChildCount());
        assertSame(child, holder.getChildAt(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_panel).getVisibility());

        engine().getWebChromeClient().onCloseWindow(child);
        assertEquals(1, holder.getChildCount());
    }

    @Test
    public void backClosesChildWindowsThenGoesHomeOrFinishes() {
        start();
        FrameLayout holder = activity.findViewById(R.id.fl_holder);
        // With a child window open and the main WebView able to go back, back removes the child
        // and loads the home URL without finishing; once canGoBack is false, back finishes the
        // activity.
        openChildWindow();
        webView.loadUrl(homeUrl() + "/news");
        engine().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, holder.getChildCount());
        assertEquals(homeUrl(), engine().getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        engine().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsThePickedUriOrNullBackToThePage() {
        start();
        WebChromeClient chrome = engine().getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");

        // true means the activity keeps the callback and answers it later; a picked URI arrives as
        // a one-element array.
        assertTrue(chrome.onShowFileChooser(webView, received::add, new ChooserParams()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        chrome.onShowFileChooser(webView, received::add, new ChooserParams());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick still calls back: received.get(1) being null shows a second call made
        // with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));

        // the older WebView's chooser
        List<Uri> legacy = new ArrayList<>();
        ((AppWebChromeClient) chrome).openFileChooser(legacy::add, "*/*", "");
        // The older entry point gets the single picked Uri rather than an array.
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), legacy);
    }

    @Test
    public void aPageThatNeverFinishesShowsConnectFailedAndTriesAgain() {
        start();
        // When no page finishes, the connect-failed dialog comes 300 s after the load: none at 299
        // s, shown at 300 s.
        idle(299_000);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // about:blank is loaded so that the retry's load of the home URL can be told apart from
        // the load before it.
        webView.loadUrl("about:blank");
        dialog.findViewById(R.id.try_reload_bt).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(engine().wasClearCacheCalled());
        assertEquals(homeUrl(), engine().getLastLoadedUrl());

        // this time the page finishes in time
        idle(1000);
        // This time a page finishes, which stops the timeout, so 400 s later the latest dialog is
        // still the first one.
        engine().performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(homeUrl());
        idle(400_000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheTraceFileAndPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // The default handler is saved here and restored in finally so that later tests keep their
        // own handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Set before start, so the TopExceptionHandler that the activity installs passes each
        // exception on to this list.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            start();
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            // The trace goes to filesDir under the current date as yyyy_MM_dd plus _error.trace,
            // and holds the exception line and its stack, which names this test method.
            String date = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
            String trace = new String(Files.readAllBytes(new File(activity.getFilesDir(), date + "_error.trace").toPath()));
            assertTrue(trace.contains("java.lang.RuntimeException: boom"));
            assertTrue(trace.contains("anUncaughtExceptionIsWrittenToTheTraceFileAndPassedOn"));
            assertEquals(Arrays.asList(boom), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void theContentFollowsTheVisibleFrameWhenTheKeyboardShows() {
        start();
        View child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        // The content's first child is kept exactly as tall as the visible frame.
        assertEquals(frame.height(), child.getLayoutParams().height);

        // the keyboard takes the lower part of the screen
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(frame.height() - 200);
        // The new layout pass fires the global layout listener, which sets the child's height to
        // the frame, now 200 px shorter.
        child.requestLayout();
        idle(10);
        child.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.height(), child.getLayoutParams().height);
    }

    @Test
    public void withNotificationsOffTheStartOpensTheirSettings() {
        // With notifications disabled, start opens the app's notification settings and names this
        // package in EXTRA_APP_PACKAGE.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        start();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** Opens a popup window as the web engine does on window.open. */
    private WebView openChildWindow() {
        // The message targets the main looper, and its obj is the transport through which the
        // activity hands back the child WebView it creates. onCreateWindow, called as a user
        // gesture and not a dialog, returns true when it takes the window.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(engine().getWebChromeClient().onCreateWindow(webView, false, true, message));
        return transport.getWebView();
    }

    /** The platform WebView's parsing of a chooser's result, which Robolectric leaves out. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with a data URI gives a one-element array; a cancel or missing data gives
            // null, which is what the cancelled chooser case expects.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /** What the web engine hands to onShowFileChooser for an input of type file. */
    private static class ChooserParams extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            // A request to open one file of any type, with no capture, title or filename hint.
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"*/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // Picks any content of any type.
            return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
    }
}
