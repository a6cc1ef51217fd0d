/*
 * Connects a page's WebView events to the hosting browser activity. Load progress drives the
 * activity's progress bar. A request to open a new window gets a full-size WebView stacked in the
 * holder layout, and closing that window removes it and resumes background audio. File chooser
 * requests store the page's callback on the activity and start a picker activity, so the
 * activity's result handler must pass the chosen files to that stored callback. The progress and
 * window callbacks do nothing while the activity has no view holder.
 */
package com.dradazo.gbrowser.Utils.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.activities.GbrowserActivity;

public class AppWebChromeClient extends WebChromeClient {
    private static final String TAG = "AppWebChromeClient";

    /**
     * The two request codes let the activity's result handler tell which stored callback should
     * get the picked file: the single-Uri one or the Uri array one.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;

    private GbrowserActivity appBrowserActivity;

    public AppWebChromeClient(GbrowserActivity appBrowserActivity) {
        this.appBrowserActivity = appBrowserActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress can arrive before the view holder exists, and skipping it then avoids a null
        // dereference.
        if (appBrowserActivity.getViewHolder() != null)
            appBrowserActivity.getViewHolder().getLoadingProgressBar().setProgress(newProgress);
    }

    /**
     * Opens the requested new window as a child WebView inside the holder layout.
     *
     * @param view
     * @param isDialog
     * @param isUserGesture
     * @param resultMsg
     * @return
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d(TAG, String.format("onCreateWindow(%b, %b, %s)  >>>begin<<<", isDialog, isUserGesture, resultMsg.toString()));
        // Returning false tells WebView no window was made, so resultMsg is never sent and the new
        // window is dropped.
        if (appBrowserActivity.getViewHolder() == null) {
            Log.d(TAG, "onCreateWindow <<<End>>>");
            return false;
        }

        // Pause the background audio while the child window is open
        appBrowserActivity.getViewHolder().getFab().closeFabSubItems();
        // With audio paused, the volume sub-item is hidden so it cannot be toggled while the child
        // window is up.
        if (appBrowserActivity.getAppMediaPlayer() != null) {
            appBrowserActivity.getAppMediaPlayer().pause();
            appBrowserActivity.getViewHolder().getFab().setSubItemsShow(appBrowserActivity.getViewHolder().getFabVolume(), false);
        }

        // initWebView gives the child the holder's WebView setup. With MATCH_PARENT and being
        // added last, it is drawn over the earlier WebView.
        WebView childWebView = new WebView(appBrowserActivity.getCtx());
        appBrowserActivity.getViewHolder().initWebView(childWebView, false);
        childWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appBrowserActivity.getViewHolder().getFlHolder().addView(childWebView);
        Log.d(TAG, String.format("after addView flHolder.childCount=%d", appBrowserActivity.getViewHolder().getFlHolder().getChildCount()));

        // Sending the 'msg' to the transport back will put the url in the new child window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The transport must hold the child before sendToTarget; the message then goes back to
        // WebView, which loads the requested page in the child. Returning true confirms that the
        // window was created.
        transport.setWebView(childWebView);
        resultMsg.sendToTarget();
        // The panel stays up until doUpdateVisitedHistory in the page client hides it.
        appBrowserActivity.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
        Log.d(TAG, "onCreateWindow <<<End>>>");
        return true;
    }

    /**
     * Called when a child window is closed by the page (e.g. window.close()).
     *
     * @param window
     */
    @Override
    public void onCloseWindow(WebView window) {
        Log.d(TAG, "onCloseWindow >>>Begin<<<");

        if (appBrowserActivity.getViewHolder() != null) {
            Log.d(TAG, String.format("before remove flHolder.childCount=%d", appBrowserActivity.getViewHolder().getFlHolder().getChildCount()));

            // The view is detached before destroy frees it. setAppOrientation reapplies the
            // activity's orientation, which onPageFinished sets to unspecified while a child
            // window is stacked.
            appBrowserActivity.getViewHolder().getFlHolder().removeView(window);
            window.destroy();
            appBrowserActivity.setAppOrientation();
            if (appBrowserActivity.getAppMediaPlayer() != null) {
                appBrowserActivity.getViewHolder().getFab().setSubItemsShow(appBrowserActivity.getViewHolder().getFabVolume(), true);
                // Audio restarts only when the app is not muted and the player is not already
                // playing.
                if (appBrowserActivity.isNotAppMuteVolume() && !appBrowserActivity.getAppMediaPlayer().isPlaying())
                    appBrowserActivity.getAppMediaPlayer().start();
            }
        }

        Log.d(TAG, "onCloseWindow <<<End>>>");
    }

    // Legacy file chooser callback used by older WebView versions
    public void openFileChooser(final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        appBrowserActivity.setmUploadMessage(uploadFile);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        appBrowserActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Note: 此方法主要是针对 Android 5.0(API 21) 以上的版本, 仍然沿用 onActivityResult 来进行回调
     * Detect when a form input requests input of type file, then handle accordingly.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is first answered with null, which
        // reports it as cancelled, so it is not left waiting.
        if (appBrowserActivity.getmUploadMessage5() != null) {
            appBrowserActivity.getmUploadMessage5().onReceiveValue(null);
            appBrowserActivity.setmUploadMessage5(null);
        }

        appBrowserActivity.setmUploadMessage5(filePathCallback);

        // createIntent builds the picker from the page's accept types. If no activity can handle
        // it, the stored callback is cleared and false is returned, telling WebView the chooser
        // was not shown.
        Intent intent = fileChooserParams.createIntent();
        try {
            appBrowserActivity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
        } catch (ActivityNotFoundException e) {
            appBrowserActivity.setmUploadMessage5(null);
            return false;
        }
        return true;

    }
}
