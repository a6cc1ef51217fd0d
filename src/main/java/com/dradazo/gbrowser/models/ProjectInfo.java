/*
 * Holds one project's settings (the server url, port, type, support and loading URLs and error
 * state) and parses a JSON string of styling options into a nested style object. The constructor
 * and setCustomizedStyle both run that string through convertCustomizedStyle, so the style object
 * is replaced as a whole rather than edited field by field. getHomeUrl and
 * composeUrlWithDefaultPort both build addresses from the stored port: 443 gives https, 80 gives
 * http, and any other value above 1 gives http with an explicit port.
 */
package com.dradazo.gbrowser.models;

import android.util.Log;

import com.dradazo.gbrowser.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectInfo {
    private static final String TAG = ProjectInfo.class.getSimpleName();
    private String url, type, website, projectName, appUpdate, appPushMessage, customerServiceUrl, errorRecord, loadingUrl, loadingUrlSha1, errorMessage;
    /**
     * A port of 0 or 1 turns off URL building, since getHomeUrl and composeUrlWithDefaultPort both
     * act only when port is greater than 1.
     */
    private int timeout, port, errorCode;

    /**
     * Set only from convertCustomizedStyle, which returns an object on both its success and
     * JSONException paths, so the getCustomized* getters can dereference it.
     */
    private CustomizedStyle customizedStyle;

    public ProjectInfo(String projectName, String url, int timeout, int port, String website, String type, String customizedStyle, String appUpdate, String appPushMessage, String customerServiceUrl, String errorRecord, String loadingUrl, String loadingUrlSha1, int errorCode, String errorMessage) {
        this.projectName = projectName;
        this.url = url;
        this.timeout = timeout;
        this.port = port;
        this.website = website;
        this.type = type;
        this.customizedStyle = convertCustomizedStyle(customizedStyle);
        this.appUpdate = appUpdate;
        this.appPushMessage = appPushMessage;
        this.customerServiceUrl = customerServiceUrl;
        this.errorRecord = errorRecord;
        this.loadingUrl = loadingUrl;
        this.loadingUrlSha1 = loadingUrlSha1;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Keys absent from otherwise valid JSON take the opt* defaults, so {"style":"dark"} yields
     * style "dark", direction "", appMusic "" and appCaveat 0. Text that fails to parse instead
     * yields empty strings and appCaveat -1, which lets callers tell a bad string from a missing
     * key.
     */
    private CustomizedStyle convertCustomizedStyle(String customizedStyle) {
        CustomizedStyle customizedStyleObj = null;
        try {
            JSONObject jsonObject = new JSONObject(Utils.removeUTFCharacters(customizedStyle).toString());
            String style = jsonObject.optString("style");
            String direction = jsonObject.optString("direction");
            String appMusic = jsonObject.optString("app_music");
            // optInt gives 0 both when the key is absent and when its value is not numeric.
            int appCaveat = jsonObject.optInt("app_caveat");
            Log.d(TAG, "style: " + style + "; direction: " + direction + "; appMusic: " + appMusic + "; appCaveat: " + appCaveat);
            customizedStyleObj = new CustomizedStyle(style, direction, appMusic, appCaveat);
        } catch (JSONException e) {
            // The exception is caught here, so a bad style string never aborts construction or
            // setCustomizedStyle.
            customizedStyleObj = new CustomizedStyle("", "", "", -1);
            e.printStackTrace();
        }

        return customizedStyleObj;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(String appUpdate) {
        this.appUpdate = appUpdate;
    }

    public String getAppPushMessage() {
        return appPushMessage;
    }

    public void setAppPushMessage(String appPushMessage) {
        this.appPushMessage = appPushMessage;
    }

    public String getErrorRecord() {
        return errorRecord;
    }

    public void setErrorRecord(String errorRecord) {
        this.errorRecord = errorRecord;
    }

    public String getLoadingUrl() {
        return loadingUrl;
    }

    public void setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
    }

    public String getLoadingUrlSha1() {
        return loadingUrlSha1;
    }

    public void setLoadingUrlSha1(String loadingUrlSha1) {
        this.loadingUrlSha1 = loadingUrlSha1;
    }

    /**
     * The comparison ignores case, so "Debug" and "DEBUG" both count. A null type counts as not
     * debug.
     */
    public boolean isDebugMode() {
        return (type != null && type.toLowerCase().contentEquals("debug"));
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCustomizedStyle() {
        return customizedStyle.getStyle();
    }

    public String getCustomizedDirection() {
        return customizedStyle.getDirection();
    }

    public String getCustomizedAppMusic() {
        return customizedStyle.getAppMusic();
    }

    public int getCustomizedAppCaveat() {
        return customizedStyle.getAppCaveat();
    }

    public void setCustomizedStyle(String customizedStyle) {
        this.customizedStyle = convertCustomizedStyle(customizedStyle);
    }

    public String getHomeUrl() {
        if( port > 1 && url != null ) {
            if (port == 443) {
                return "https://" + url;
            } else if (port == 80) {
                return "http://" + url;
            } else {
                return String.format("http://%s:%d", url, port);
            }
        }
        return null;
    }

    public String composeUrlWithDefaultPort(String inputUrl) {
        Log.d(TAG, "composeUrlWithDefaultPort >>>Begin<<<");
        if ( port > 1 ) {
            // Removes the scheme so that the host starts at index 0, which the split below relies
            // on.
            inputUrl = inputUrl.replaceAll("^((http://)|(https://))","");
            Log.d(TAG, "inputUrl:" + inputUrl);
            // Only the first piece is used: the text before the first ':', '/', '?' or '#', which
            // is the host.
            String[] arrString = inputUrl.split("[:/?#]");
            // what follows the host and its port: the path, query and fragment
            String rest = inputUrl.substring(arrString[0].length()).replaceFirst("^:\\d*", "");
            switch ( port ) {
                case 80:
                    inputUrl = String.format("http://%s%s", arrString[0], rest);
                    break;
                case 443:
                    inputUrl = String.format("https://%s%s", arrString[0], rest);
                    break;
                default:
                    inputUrl = String.format("http://%s:%d%s", arrString[0], port, rest);
            }
        }
        Log.d(TAG, "composeUrlWithDefaultPort <<<End>>>");
        return inputUrl;
    }

    /**
     * Plain holder for the four parsed style values. ProjectInfo reads them only through its
     * getCustomized* methods.
     */
    private class CustomizedStyle {
        private String style, direction, appMusic;
        private int appCaveat;

        public CustomizedStyle(String style, String direction, String appMusic, int appCaveat) {
            this.style = style;
            this.direction = direction;
            this.appMusic = appMusic;
            this.appCaveat = appCaveat;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        // A JSON null comes through optString as the text "null"
        public String getAppMusic() {
            // Any other value is returned as stored, including the empty string that a missing key
            // produces.
            return appMusic.equals("null")? "" : appMusic;
        }

        public void setAppMusic(String appMusic) {
            this.appMusic = appMusic;
        }

        public int getAppCaveat() {
            return appCaveat;
        }

        public void setAppCaveat(int appCaveat) {
            this.appCaveat = appCaveat;
        }
    }
}
