/*
 * Stand-in for the Adjust web bridge (com.adjust.sdk:adjust-android-webbridge), an ad-attribution SDK
 * that no registry here serves. It is not rebuilt: registering a WebView does nothing, and no
 * attribution data is sent anywhere. A real build uses the Adjust SDK instead of this folder.
 */
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public class AdjustBridge {
    public static void registerAndGetInstance(Application application, WebView webView) {
    }
}
