/*
 * Manages the browser screen's views for the owning activity: a movable floating button with five
 * sub-buttons, a progress bar, and a frame that stacks WebViews with the last child as the visible
 * page. The constructor looks up the views, wires one shared click handler, registers the
 * sub-buttons on the main button, and configures the base WebView with JavaScript, storage,
 * cookies and custom clients. Navigation methods pop and destroy stacked WebViews down to the base
 * one before loading pages or reporting back-navigation. Dialogs for about, update, saved login
 * and connection failure route their actions into cache clearing, home navigation, or the
 * activity's encrypted login storage.
 */
package com.dradazo.gbrowser.Utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.Utils.Utils;
import com.dradazo.gbrowser.activities.GbrowserActivity;
import com.dradazo.gbrowser.misc.MovableFloatingActionButton;
import com.dradazo.gbrowser.misc.MovableFloatingActionSubButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only view references and a header map; the activity supplies context, project settings,
 * media player, handler and key-store helpers, so its layout must already be inflated when this is
 * constructed.
 */
public class ViewHolder {
    private static final String TAG = "ViewHolder";

    /**
     * Owning activity; every view lookup, dialog, project setting and media player access goes
     * through it.
     */
    private GbrowserActivity appBrowserActivity;

    private ProgressBar loadingProgressBar;
    private MovableFloatingActionButton fab;
    private MovableFloatingActionSubButton fabHome;
    private MovableFloatingActionSubButton fabInfo;
    private MovableFloatingActionSubButton fabVolume;
    private MovableFloatingActionSubButton fabService;
    private MovableFloatingActionSubButton fabClearUser;

    /**
     * Container whose children are stacked WebViews; the first child is treated as the base page
     * and the last as the one shown and targeted by loads.
     */
    private FrameLayout flHolder;
    /**
     * Base WebView from the layout, configured once in the constructor and the only one whose
     * cache clearCache empties.
     */
    private WebView wv;

    private HashMap<String, String> headers;

    /**
     * Order matters: bindViews fills the fields that bindEvents, setAttrs and initWebView
     * dereference, so running those first would throw a NullPointerException. The base WebView is
     * set up with clearCookies true, so session cookies are dropped on each construction.
     */
    public ViewHolder(GbrowserActivity appBrowserActivity) {
        Log.d(TAG, "Create ViewHolder.");

        this.appBrowserActivity = appBrowserActivity;
        bindViews();
        bindEvents();
        setAttrs();
        initHeaders();
        initWebView(this.wv, true);
    }

    /**
     * Looks up each view by id and gives every sub-button mini size with a white vector icon, 24dp
     * for home and info and 20dp for the other three.
     */
    private void bindViews() {
        loadingProgressBar = appBrowserActivity.findViewById(R.id.loading_progress_bar);
        fab = appBrowserActivity.findViewById(R.id.moveable_fab);
        fab.setImageResource(R.mipmap.fab_main);
        fabHome = appBrowserActivity.findViewById(R.id.fab_home);
        fabHome.setImageDrawable(
                new IconicsDrawable(appBrowserActivity.getCtx())
                        .icon(GoogleMaterial.Icon.gmd_home)
                        .color(Color.WHITE)
                        .sizeDp(24)
        );
        fabHome.setSize(FloatingActionButton.SIZE_MINI);
        fabInfo = appBrowserActivity.findViewById(R.id.fab_info);
        fabInfo.setImageDrawable(
                new IconicsDrawable(appBrowserActivity.getCtx())
                        .icon(GoogleMaterial.Icon.gmd_info)
                        .color(Color.WHITE)
                        .sizeDp(24)
        );
        fabInfo.setSize(FloatingActionButton.SIZE_MINI);
        fabVolume = appBrowserActivity.findViewById(R.id.fab_volume);
        fabVolume.setImageDrawable(
                new IconicsDrawable(appBrowserActivity.getCtx())
                        .icon(GoogleMaterial.Icon.gmd_volume_up)
                        .color(Color.WHITE)
                        .sizeDp(20)
        );
        fabVolume.setSize(FloatingActionButton.SIZE_MINI);
        fabService = appBrowserActivity.findViewById(R.id.fab_service);
        fabService.setImageDrawable(
                new IconicsDrawable(appBrowserActivity.getCtx())
                        .icon(GoogleMaterial.Icon.gmd_contacts)
                        .color(Color.WHITE)
                        .sizeDp(20)
        );
        fabService.setSize(FloatingActionButton.SIZE_MINI);
        fabClearUser = appBrowserActivity.findViewById(R.id.fab_clear_user);
        fabClearUser.setImageDrawable(
                new IconicsDrawable(appBrowserActivity.getCtx())
                        .icon(GoogleMaterial.Icon.gmd_vpn_key)
                        .color(Color.WHITE)
                        .sizeDp(20)
        );
        fabClearUser.setSize(FloatingActionButton.SIZE_MINI);

        this.flHolder = appBrowserActivity.findViewById(R.id.fl_holder);
        this.wv = appBrowserActivity.findViewById(R.id.webview);
    }

    /**
     * Snaps the main button back inside its parent when its position has left the parent's bounds.
     * Example: parent 1080 wide and button 168 wide give maxX 912, so an x of 1000 becomes 912. An
     * x below zero also becomes maxX, so an out-of-bounds position lands on the right or bottom
     * edge, never the left or top.
     */
    public void resetFabXY(){
        final View parentView = (View) fab.getParent();
        final int parentWidth = parentView.getWidth();
        final int parentHeight = parentView.getHeight();
        float x = fab.getX();
        float y = fab.getY();
        int viewWidth = fab.getWidth();
        int viewHeight = fab.getHeight();
        float maxX = parentWidth - viewWidth;
        float maxY = parentHeight - viewHeight;
        boolean doReset = false;

        if (x > maxX || x < 0.0f){
            x = maxX;
            doReset = true;
        }

        if (y > maxY || y < 0.0f){
            y = maxY;
            doReset = true;
        }

        if (doReset) {
            //move back inside the parent immediately
            fab.animate().x(x).y(y).setDuration(0).start();

            // Sub-buttons are positioned from the same coordinates so they stay attached to the
            // moved main button.
            fab.setSubItemsXY(x, y);
        }
    }

    /**
     * One listener serves all five sub-buttons and dispatches on view id; whichever branch runs,
     * the sub-items are closed afterwards.
     */
    private void bindEvents () {
        View.OnClickListener fabOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId())
                {
                    case R.id.fab_home:
                        goHome();
                        break;
                    case R.id.fab_info:
                        showAboutUsDialog();
                        break;
                    case R.id.fab_volume:
                        // Volume toggling does nothing once clearCache has released and nulled the
                        // player. The mute flag is stored on the activity so goHome knows whether
                        // to resume playback.
                        if (appBrowserActivity.getAppMediaPlayer() != null) {
                            if (appBrowserActivity.getAppMediaPlayer().isPlaying()) {
                                //pause
                                appBrowserActivity.setMuteVolume(true);
                                appBrowserActivity.getAppMediaPlayer().pause();
                                fabVolume.setImageDrawable(
                                        new IconicsDrawable(appBrowserActivity.getCtx())
                                                .icon(GoogleMaterial.Icon.gmd_volume_off)
                                                .color(Color.WHITE)
                                                .sizeDp(24)
                                );
                            } else {
                                //start
                                appBrowserActivity.setMuteVolume(false);
                                appBrowserActivity.getAppMediaPlayer().start();
                                fabVolume.setImageDrawable(
                                        new IconicsDrawable(appBrowserActivity.getCtx())
                                                .icon(GoogleMaterial.Icon.gmd_volume_up)
                                                .color(Color.WHITE)
                                                .sizeDp(24)
                                );
                            }
                        }
                        break;
                    case R.id.fab_service://CustomerService
                        // Loads the customer-service address into the topmost stacked WebView, not
                        // necessarily the base one.
                        getLastWebView().loadUrl(appBrowserActivity.getProjectInfo().getCustomerServiceUrl());
                        break;
                    case R.id.fab_clear_user:
                        showDeleteLoginInfoDialog();
                        break;
                }
                fab.closeFabSubItems();

            }
        };

        fabHome.setOnClickListener(fabOnClickListener);
        fabInfo.setOnClickListener(fabOnClickListener);
        fabVolume.setOnClickListener(fabOnClickListener);
        fabService.setOnClickListener(fabOnClickListener);
        fabClearUser.setOnClickListener(fabOnClickListener);

        // Returns false so the touch is not consumed and the WebView still scrolls, zooms and
        // handles clicks normally.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent m) {

                return false;
            }
        });
    }

    /**
     * Builds a fixed header map once from the constructor, including a Cookie header carrying a
     * resolution value.
     */
    private void initHeaders() {
        headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate, br");
        headers.put("Cache-Control", "max-age=0");
        headers.put("Connection", "keep-alive");
        headers.put("Upgrade-Insecure-Requests", "1");
        headers.put("Cookie","resolution=1024x768;");
    }

    /**
     * Cache clearing is posted to the UI thread because WebView methods must run there; the
     * project-info request and player release below run on the calling thread at once and do not
     * wait for it. Only the base WebView's cache is cleared.
     */
    private void clearCache() {

        appBrowserActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.clearCache(true);
            }
        });

        appBrowserActivity.queryProjectInfo(true);

        // Releases the player and drops the reference so later volume clicks and goHome skip
        // playback until the activity assigns a new player.
        if (appBrowserActivity.getAppMediaPlayer() != null){
            appBrowserActivity.getAppMediaPlayer().release();
            appBrowserActivity.setAppMediaPlayer(null);
        }
    }

    /**
     * Registers the five sub-buttons with the main button so it can show, hide and position them
     * as a group; needs the fields from bindViews.
     */
    private void setAttrs() {
        fab.addSubItem(fabHome);
        fab.addSubItem(fabInfo);
        fab.addSubItem(fabVolume);
        fab.addSubItem(fabService);
        fab.addSubItem(fabClearUser);
    }

    /**
     * Applies the browser settings for a WebView; a null WebView is ignored, and clearCookies is
     * passed through to setCookieManager.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "addJavascriptInterface" })
    void initWebView(WebView webView, boolean clearCookies) {
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, secure pages are blocked from loading insecure subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the line above, lets page script request new windows; how such windows are
        // created is left to the chrome client set below.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        // SINGLE_COLUMN layout with a wide viewport and overview mode fits pages to the screen
        // width, while zoom stays available with on-screen controls.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setSaveFormData(true);
        webSettings.setDefaultFontSize(12);
        webSettings.setDefaultFixedFontSize(12);

        // Appends a literal token and a string resource to the platform default user agent, so
        // servers can tell requests from this app's WebViews apart.
        String userAgent = String.format("%s agwv %s", WebSettings.getDefaultUserAgent(appBrowserActivity.getCtx()), appBrowserActivity.getCtx().getResources().getString(R.string.adjust));
        Log.d(TAG, "userAgent:" + userAgent);
        webSettings.setUserAgentString(userAgent);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        setCookieManager(webView, clearCookies);

        // Gives the WebView focus so form fields in the page can receive input.
        webView.requestFocusFromTouch();

        //=====JS========
        webView.setWebChromeClient(new AppWebChromeClient(appBrowserActivity));
        //=====WebView的一些事件处理====
        webView.setWebViewClient(new AppWebViewClient(appBrowserActivity));

    }

    /**
     * CookieSyncManager.createInstance must precede getInstance, which otherwise throws. Cookies
     * are accepted globally, and third-party cookies are enabled for this WebView on API 21 and
     * above.
     */
    private void setCookieManager(WebView webView, boolean clearCookies) {
        Log.d(TAG, String.format("setCookieManager(%b)", clearCookies));
        CookieSyncManager.createInstance(appBrowserActivity.getCtx());
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (clearCookies) {
            // Removes only session cookies; persistent cookies with an expiry survive.
            cookieManager.removeSessionCookie();
        }
    }

    /**
     * Pops and destroys every stacked WebView above the base one. The orientation is reset and the
     * home page reloaded only when the stack held exactly one view on entry; if popups were open,
     * closing them is all that happens and the base page stays as it was.
     */
    public void goHome() {
        Log.d(TAG, "goHome flHolder.getChildCount(): " + flHolder.getChildCount());

        boolean haveSetOrientation = false;
        if ( flHolder.getChildCount() == 1) {
            haveSetOrientation = true;
        }

        // The loop ends once one view remains, or when the holder is empty, which also covers an
        // empty holder on entry.
        while (flHolder.getChildCount() != 1) {
            if (flHolder.getChildCount() > 1) {
                WebView webView = getLastWebView();
                flHolder.removeView(webView);
                webView.destroy();
                Log.d(TAG, String.format("flHolder.childCount=%d", flHolder.getChildCount()));
            }
            if (flHolder.getChildCount() <= 0) {
                break;
            }
        }

        if (haveSetOrientation) {
            appBrowserActivity.setAppOrientation();

            if (appBrowserActivity.getProjectInfo() != null && appBrowserActivity.getProjectInfo().getHomeUrl() != null) {
                appBrowserActivity.getViewHolder().loadPage(appBrowserActivity.getProjectInfo().getHomeUrl());
            }
        }

        // Whenever a player exists the volume button is shown again and playback resumes unless
        // the user muted it through the volume button.
        if (appBrowserActivity.getAppMediaPlayer() != null){
            fab.setSubItemsShow(fabVolume, true);
            //恢复播放
            if (appBrowserActivity.isNotAppMuteVolume()){
                if (!appBrowserActivity.getAppMediaPlayer().isPlaying()){
                    appBrowserActivity.getAppMediaPlayer().start();
                }
            }
        }
    }

    /**
     * Loads a URL into the topmost WebView; null is ignored. Any URL other than the bundled open
     * page hides the customer-service sub-button.
     */
    public void loadPage(String url) {
        if (url == null) {
            return;
        }
        if (!url.equals("file:///android_asset/app_openpage.html")) {
            fab.setSubItemsShow(fabService , false);
        }

        Log.d(TAG, String.format("loadPage: %s", url));
        Utils.hideKeyboard(appBrowserActivity, TAG + ".loadPage()");

        WebView lastWebView = getLastWebView();
        // Registers the JavaScript bridge on the WebView about to load, since the top of the stack
        // may differ from the one used on an earlier load.
        AdjustBridge.registerAndGetInstance(appBrowserActivity.getApplication(), lastWebView);
        // Schedules the activity's load-timeout runnable; the project timeout is in seconds, so 30
        // gives a 30000 ms delay, and the long literal keeps the product from overflowing int.
        appBrowserActivity.getHandler().postDelayed(appBrowserActivity.getLoadUrlTimeoutR(), appBrowserActivity.getProjectInfo().getTimeout() * 1000L);
        try {

            lastWebView.loadUrl(url);
        }
        catch (Exception ex){
            // Exceptions from loadUrl are printed and swallowed, and the timeout scheduled above
            // stays pending.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the last child of the holder when it is a WebView, else null; with no children
     * getChildAt(-1) yields null, so null is returned then too.
     */
    public WebView getLastWebView() {
        int count = flHolder.getChildCount();
        View lastView = flHolder.getChildAt(count - 1);
        if (lastView instanceof WebView) {
            return (WebView) lastView;
        }
        return null;
    }

    /**
     * Has side effects despite the name: it destroys stacked WebViews from the top until one has
     * back history or only the base view remains. Example: with three stacked views where only the
     * base has history, the top two are removed and true is returned. Returns false when the base
     * also has no history.
     */
    public boolean canGoBack() {
        Log.d(TAG, "canGoBack >>>Begin<<<");

        boolean canGoBack = false;

        while (true) {
            WebView webView = getLastWebView();
            if (webView != null && webView.canGoBack()) {
                canGoBack = true;
                break;
            }

            if (flHolder.getChildCount() == 1) {
                break;
            }

            if (flHolder.getChildCount() > 1) {
                WebView lastWebView = getLastWebView();
                flHolder.removeView(lastWebView);
                lastWebView.destroy();
                Log.d(TAG, String.format("flHolder.childCount=%d", flHolder.getChildCount()));
            }
            if (flHolder.getChildCount() <= 0) {
                break;
            }
        }

        Log.d(TAG, "canGoBack <<<End>>>");
        return canGoBack;
    }

    /**
     * When the given WebView has history, resets the orientation and goes home rather than
     * stepping back one page; without history nothing happens.
     */
    public void goBack(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.canGoBack()) {
            appBrowserActivity.setAppOrientation();

            goHome();
        }
    }
    /**
     * Skipped when the activity is finishing or destroyed, because showing a dialog on a dead
     * window fails. Shows the version as name plus code, for example "1.2.3(1020305)".
     */
    private void showAboutUsDialog(){
        if (appBrowserActivity.isDestroyed() || appBrowserActivity.isFinishing()){
            return;
        }
        View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.about_us, null);

        String appVersionName = Utils.getAppVersionName(appBrowserActivity.getCtx());
        int appVersionCode = Utils.getAppVersionCode(appBrowserActivity.getCtx());
        TextView tvVersion = myView.findViewById(R.id.tv_version);
        tvVersion.setText(String.format(Locale.getDefault(), "%s(%d)", appVersionName, appVersionCode));

        AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
        builder.setView(myView);
        //===show===
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Listener is attached after show(); the clear button dismisses the dialog, clears the
        // cache, requests project info, releases the player and returns home.
        Button clearBt = myView.findViewById(R.id.clear_bt);
        clearBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                clearCache();
                goHome();
            }
        });
    }

    /**
     * Offers an update only when the project's update JSON names a version whose computed code
     * exceeds the installed version code and also gives a download URL.
     */
    public void showUpdateVersionDialog(){
        String appVersionName = getVersionName(appBrowserActivity.getCtx());
        // Installed version is read before the project-info null check, so it is fetched even when
        // the method returns early.
        long projectAppVersionCode = getVersionCode(appBrowserActivity.getCtx());
        Log.d(TAG, "get projectAppVersionCode: " + projectAppVersionCode);

        if (appBrowserActivity.getProjectInfo() == null){
            return;
        }

        //get projectAppUpdateInfo Begin===========================================================
        String projectAppUpdateInfo = appBrowserActivity.getProjectInfo().getAppUpdate();
        Log.d(TAG, "get projectAppUpdateInfo: " + projectAppUpdateInfo);
        // Missing update info is replaced by JSON that describes the installed build itself.
        // Example: version name "1.2.3" and code 1020305 give append_patch 1020305 - 1020300 = 5,
        // so the computed update code equals the installed one, and with an empty URL no dialog is
        // shown. The computeVersionCode call here is outside the try, so a version name without
        // three numeric parts throws to the caller.
        if (projectAppUpdateInfo == null || projectAppUpdateInfo.equals("") || projectAppUpdateInfo.equals("null")){
            long defaultVersionCode = projectAppVersionCode - computeVersionCode(appVersionName, 0);
            String defaultUpdateJson = "{\"and_version\":\"" + appVersionName + "\", \"append_patch\":\"" + defaultVersionCode + "\", \"and_update_url\":\"\", \"and_update_message\":\"\"}";
            appBrowserActivity.getProjectInfo().setAppUpdate(defaultUpdateJson);
            projectAppUpdateInfo = appBrowserActivity.getProjectInfo().getAppUpdate();
        }
        //get projectAppUpdateInfo End===============================================================

        String andVersion, andUpdateUrl, andUpdateMessage;
        int appendPatch;
        try {
            // The opt getters return an empty string or 0 for missing keys, so JSON lacking fields
            // falls through to the no-dialog branch instead of throwing.
            JSONObject msgJson = new JSONObject(Utils.removeUTFCharacters(projectAppUpdateInfo).toString());

            andVersion = msgJson.optString("and_version");
            appendPatch = msgJson.optInt("append_patch");
            andUpdateUrl = msgJson.optString("and_update_url");
            andUpdateMessage = msgJson.optString("and_update_message");

            Log.d(TAG, "get projectAppUpdate andVersion: " + andVersion);
            Log.d(TAG, "get projectAppUpdate appendPatch: " + appendPatch);
            long updateVersionCode = computeVersionCode(andVersion, appendPatch);
            Log.d(TAG, "get projectAppUpdate updateVersionCode: " + updateVersionCode);
            // All three conditions are required: a non-empty version, a non-empty URL, and a
            // strictly higher computed code; equal codes show nothing.
            if (
                    !andVersion.equals("")
                            && !andUpdateUrl.equals("")
                            && updateVersionCode > projectAppVersionCode
                    ) {
                //show tip update dialog
                View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.version_update, null);
                TextView updateVersionMsg = myView.findViewById(R.id.update_version_msg);

                updateVersionMsg.setText(andUpdateMessage);

                AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
                builder.setView(myView);

                final AlertDialog dialog = builder.create();
                dialog.show();

                myView.findViewById(R.id.update_later_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                myView.findViewById(R.id.update_now_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the URL with an ACTION_VIEW intent and leaves the dialog open
                        // behind the app that handles it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(andUpdateUrl));
                        appBrowserActivity.startActivity(intent);
                    }
                });
            }
        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Malformed JSON, or a version string that cannot be parsed into three numbers, only
            // logs and skips the dialog.
            Log.d(TAG, "get projectAppUpdate msg Exception:" + Utils.printStackTrace(e));
        }
    }

    /**
     * Asks before storing credentials; on confirm the given login string is encrypted by the
     * activity's key-store helper and saved, while cancel stores nothing.
     */
    public void showSaveLoginInfoDialog(String loginInfo) {
        View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.save_user_login_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
        builder.setView(myView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        myView.findViewById(R.id.save_user_login_info_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        myView.findViewById(R.id.save_user_login_info_confirm_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "showSaveLoginInfoDialog do save");

                String encryptLoginInfo = appBrowserActivity.getKeyStoreUtil().encrypt(loginInfo);
                appBrowserActivity.getKeyStoreSpUtil().setInput(encryptLoginInfo);

                dialog.dismiss();
            }
        });

    }

    public void showDeleteLoginInfoDialog() {

        View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.delete_user_login_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
        builder.setView(myView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        myView.findViewById(R.id.delete_user_login_info_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        myView.findViewById(R.id.delete_user_login_info_confirm_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the saved login by overwriting it with an empty string rather than
                // removing the entry.
                appBrowserActivity.getKeyStoreSpUtil().setInput("");
                dialog.dismiss();
            }
        });
    }

    /**
     * Not cancelable, so back presses and outside taps cannot dismiss it; the retry button clears
     * the cache, requests project info and goes home.
     */
    public void showConnectFailedDialog() {
        View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.connect_failed, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
        builder.setView(myView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button tryReloadBt = myView.findViewById(R.id.try_reload_bt);
        tryReloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clearCache();
                goHome();
            }
        });
    }

    /**
     * Same flow as the connection-failure dialog with a different layout and button, also ending
     * at home after clearing the cache.
     */
    void showConnectGameFailedDialog() {
        View myView = LayoutInflater.from(appBrowserActivity.getCtx()).inflate(R.layout.connect_game_failed, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(appBrowserActivity.getCtx(), R.style.MyDialogTheme);
        builder.setView(myView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button backHomeBt = myView.findViewById(R.id.back_home_bt);
        backHomeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                clearCache();
                goHome();
            }
        });
    }

    //==========Tool Begin==================
    public String getVersionName(Context context) {
        // Returns the installed package's versionName, or an empty string if the package lookup
        // fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Uses getLongVersionCode on API 28 and above, which includes the major version bits, and the
     * int versionCode below that; returns 0 if the lookup fails.
     */
    public long getVersionCode(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        long versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            }
            else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // calculate build version number
    private long computeVersionCode(String version, int appendPatch) {
        // Only the first three dot-separated parts count, weighted by 1000000, 10000 and 100, plus
        // the patch. Example: "2.5.10" with patch 3 gives 2000000 + 50000 + 1000 + 3 = 2051003. A
        // part above 99 spills into the next weight, fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] nums = version.split("\\.");
        return Integer.parseInt(nums[0]) * 1000000 + Integer.parseInt(nums[1]) * 10000 + Integer.parseInt(nums[2]) * 100 + appendPatch;
    }
    //==========Tool End==================

    public WebView getWebView() {
        // Always the base layout WebView, not necessarily the visible top of the stack;
        // getLastWebView returns that one.
        return wv;
    }

    public ProgressBar getLoadingProgressBar() {
        return loadingProgressBar;
    }

    public FrameLayout getFlHolder() {
        return flHolder;
    }

    public MovableFloatingActionButton getFab() {
        return fab;
    }

    public MovableFloatingActionSubButton getFabVolume() {
        return fabVolume;
    }
}
