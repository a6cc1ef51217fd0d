/*
 * Steers page loading for the browser activity. It routes navigation, sending non-http schemes and
 * tagged links to external apps. It shows and hides the loading panel and cancels the activity's
 * load-timeout runnable when a page finishes or a matching URL fails. It also logs each finished
 * page to Firebase Analytics. It also runs a saved-login flow: when the site's login page
 * finishes, it decrypts the stored "account|password" and fills the form. When navigation then
 * heads to the home URL, it reads the typed values into loginInfoTemp, and when the home page
 * finishes it offers to save them if they differ. isLoginStatus carries this flow across
 * callbacks, so they must arrive in that order.
 */
package com.dradazo.gbrowser.Utils.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.Utils.Utils;
import com.dradazo.gbrowser.activities.GbrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppWebViewClient extends WebViewClient {
    private static final String TAG = "AppWebViewClient";

    /**
     * Cleared at each page start; onPageFinished checks it before adjusting orientation or
     * scheduling the loading-screen runnable.
     */
    private boolean hasReceivedError = false;
    /**
     * Set when a login page on the project's host finishes. Cleared when the home page finishes,
     * and it gates reading and offering to save the login.
     */
    private boolean isLoginStatus = false;
    /**
     * Holds the "account|password" text read from the form on the way to the home URL. Empty means
     * nothing was captured.
     */
    private String loginInfoTemp = "";

    private GbrowserActivity appBrowserActivity;

    public AppWebViewClient(GbrowserActivity appBrowserActivity) {
        this.appBrowserActivity = appBrowserActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both overloads delegate to one check; true stops WebView from loading the URL itself.
        return checkShouldOverrideUrlLoadingUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return checkShouldOverrideUrlLoadingUrl(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only logs each request's headers; returning null lets WebView fetch the resource
        // normally.
        Log.i(TAG, "" + request.getRequestHeaders());
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d(TAG, "onPageStarted: " + url);

        // The panel is shown only once isHasDoOnCreateStage holds. Before that, onPageFinished
        // posts the activity's invisible-loading-screen runnable instead.
        if (appBrowserActivity.isHasDoOnCreateStage())
            appBrowserActivity.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
        hasReceivedError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAG, "onPageFinished: " + url);

        // A finished load cancels the pending timeout runnable so it does not fire for a page that
        // did load.
        appBrowserActivity.getHandler().removeCallbacks(appBrowserActivity.getLoadUrlTimeoutR());

        if (!hasReceivedError) {
            if (appBrowserActivity.isHasDoOnCreateStage()) {
                // More than one child in the holder means a window from onCreateWindow is open, so
                // rotation is freed. onCloseWindow restores the orientation later.
                if (appBrowserActivity.getViewHolder().getFlHolder().getChildCount() > 1 && appBrowserActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    appBrowserActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else {
                // After 500 ms the activity's runnable runs to hide the loading screen.
                appBrowserActivity.getHandler().postDelayed(appBrowserActivity.getInvisibleLoadingScreenR(), 500);
            }
        }

        try {
            Log.d(TAG, "onPageFinished getUrl: " + view.getUrl());
            Log.d(TAG, "onPageFinished getOriginalUrl: " + view.getOriginalUrl());
            if ((view.getUrl().endsWith("/Login") || view.getUrl().endsWith("/login") || view.getUrl().endsWith("/Switchbag?pageKind=login") || view.getUrl().endsWith("/Account"))
                    // the saved login goes only to the site's own host
                    && appBrowserActivity.getProjectInfo().getUrl().equalsIgnoreCase(Uri.parse(view.getUrl()).getHost())) {
                isLoginStatus = true;

                // An empty stored value means no login was saved, and then the form is left
                // untouched.
                String encryptLoginInfoData = appBrowserActivity.getKeyStoreSpUtil().getInput();
                Log.d(TAG, "onPageFinished encryptLoginInfoData: " + encryptLoginInfoData);
                Log.d(TAG, "onPageFinished isLoginStatus: " + isLoginStatus);

                if (!encryptLoginInfoData.isEmpty()) {
                    String decryptedValue = appBrowserActivity.getKeyStoreUtil().decrypt(encryptLoginInfoData);
                    Log.d(TAG, "onPageFinished do evaluateJavascript with saved login info");
                    // The limit of 2 splits at the first '|' only, so "alice|pa|ss" gives "alice"
                    // and "pa|ss". Text with no '|' gives length 1, and then no fill happens.
                    String[] loginInfoSplit = decryptedValue.split("\\|", 2);

                    if (loginInfoSplit.length > 1) {
                        // The fill runs 300 ms later on a Handler bound to the current thread. It
                        // sets the values through the fields' ngModel controllers and renders
                        // them, so the form model holds them and not just the DOM. The returned
                        // text is only logged.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Values are quoted as JS string literals so they cannot break out of the script
                                appBrowserActivity.getViewHolder().getWebView().evaluateJavascript("javascript:(function(){var account_input = angular.element(document.getElementById('login_account'));var account_model = account_input.controller('ngModel');account_model.$setViewValue(" + JSONObject.quote(loginInfoSplit[0]) + ");account_model.$render();var pw_input = angular.element(document.getElementById('login_password'));var pw_model = pw_input.controller('ngModel');pw_model.$setViewValue(" + JSONObject.quote(loginInfoSplit[1]) + ");pw_model.$render();return document.getElementById('login_account').value + '|' + document.getElementById('login_password').value})()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        Log.d(TAG, "onPageFinished do evaluateJavascript onReceiveValue received");
                                    }
                                });
                            }
                        }, 300);
                    }
                }
            } else if (url.contains(appBrowserActivity.getProjectInfo().getHomeUrl()) && isLoginStatus) {
                String encryptLoginInfoData = appBrowserActivity.getKeyStoreSpUtil().getInput();
                String decryptedValue = appBrowserActivity.getKeyStoreUtil().decrypt(encryptLoginInfoData);
                // The dialog appears only when something was captured and either nothing is stored
                // or the stored text differs. For example, stored "a|1" and captured "a|2" shows
                // it. isLoginStatus is cleared either way.
                if (!loginInfoTemp.isEmpty() && (encryptLoginInfoData.isEmpty() || !decryptedValue.equals(loginInfoTemp))) {
                    appBrowserActivity.getViewHolder().showSaveLoginInfoDialog(loginInfoTemp);
                }
                isLoginStatus = false;
            }
        } catch (Exception e) {
            Log.d(TAG, "onPageFinished check url failed, Exception: " + Utils.printStackTrace(e));
        }

        // Log Firebase event
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "com.dradazo.gbrowser.brandapp");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BRANDAPP");
        // Long URLs are cut to their first 90 characters; a 120-character URL logs characters 0 to
        // 89.
        bundle.putString("URL", url.length() > 90 ? url.substring(0, 90) : url);
        appBrowserActivity.getFireBaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error path funnels into onReceivedErrorResponse; the HTTP variant passes the
        // status code, such as 404, as the error code.
        onReceivedErrorResponse(errorCode, description, failingUrl);
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Forward to the shared error handler
        onReceivedErrorResponse(rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        onReceivedErrorResponse(errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
    }

    /**
     * 使用者在瀏覽頁面的時候，WebView所造訪的所有頁面都會被記錄下來，把他加到瀏覽歷史記錄中。
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        Log.d(TAG, "doUpdateVisitedHistory" + " >>>Begin<<<");
        // interestedUrl is only logged here. Hiding the panel ends the one shown by onPageStarted
        // or onCreateWindow.
        boolean interestedUrl = Utils.matchInterestedUrl(url);
        Log.d(TAG, String.format("url:%s, isReload:%b interestedUrl:%b", url, isReload, interestedUrl));
        if (appBrowserActivity.isHasDoOnCreateStage()) {
            appBrowserActivity.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        }
        Log.d(TAG, "doUpdateVisitedHistory" + " <<<End>>>");
    }

    // 處理https 協議
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Reject connections with invalid certificates
        handler.cancel();
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    //当 WebView 去做一次的 http 基本认证请求时会调用此方法.
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }


    private boolean checkShouldOverrideUrlLoadingUrl(String url) {
        Log.d(TAG, "checkShouldOverrideUrlLoadingUrl: " + url);

        try {
            // Anything not starting with "http", such as "tel:123", goes to an ACTION_VIEW
            // activity; "https" also starts with "http". If no app can open it, startActivity
            // throws, the catch shows a toast, and true is returned so WebView does not try it.
            if (!url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                appBrowserActivity.startActivity(intent);
                return true;
            }
            // Links tagged "&data-origbrowser" open externally, and onBackPressed then leaves the
            // current screen.
            if (url.contains("&data-origbrowser")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                appBrowserActivity.startActivity(intent);
                appBrowserActivity.onBackPressed();
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(appBrowserActivity, "未安装 App", Toast.LENGTH_SHORT).show();
            return true;
        }

        // On the way from the login page to the home URL, the form values are read. The callback
        // gets them JSON-encoded, e.g. "\"alice|pw\"" becomes alice|pw, and onPageFinished
        // compares them for the home page.
        if (url.contains(appBrowserActivity.getProjectInfo().getHomeUrl()) && isLoginStatus) {
            appBrowserActivity.getViewHolder().getWebView().evaluateJavascript("javascript:(function(){return document.getElementById('login_account').value + '|' + document.getElementById('login_password').value})()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        // the value comes back as a JSON string
                        loginInfoTemp = new JSONTokener(value).nextValue().toString();
                    } catch (JSONException e) {
                        Log.d(TAG, "showSaveLoginInfoDialog read login info failed, Exception: " + Utils.printStackTrace(e));
                    }
                    Log.d(TAG, "showSaveLoginInfoDialog do evaluateJavascript onReceiveValue received");
                }
            });
        }

        // False lets WebView load http(s) URLs itself.
        return false;
    }

    private void onReceivedErrorResponse(int errorCode, String description, String failingUrl) {
        Log.d(TAG, String.format("onReceivedErrorResponse(%d, %s, %s) ", errorCode, description, failingUrl));
        // Only failing URLs accepted by Utils.matchInterestedUrl cancel the timeout runnable;
        // others leave it pending.
        if (Utils.matchInterestedUrl(failingUrl)) {
            appBrowserActivity.getHandler().removeCallbacks(appBrowserActivity.getLoadUrlTimeoutR());
        }
    }
}
