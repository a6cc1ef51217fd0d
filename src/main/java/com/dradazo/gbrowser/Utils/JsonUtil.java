/*
 * Maps JSON into ProjectInfo objects and converts between string lists and JSON arrays of {"dest":
 * value} objects. Parsing uses opt* getters, so missing or mistyped fields fall back to defaults
 * instead of failing; only text that cannot be parsed makes convertProjectInfo return null.
 */
package com.dradazo.gbrowser.Utils;

import android.util.Log;

import com.dradazo.gbrowser.models.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    /**
     * Wraps each string in its own {"dest": value} object; null gives null and an empty list gives
     * an empty array. A null element reaches JSONObject.put as a removal, leaving an empty object
     * in the array.
     */
    private static JSONArray convertDestListToJson(List<String> destList) {
        JSONArray jsonArray = null;
        if (destList != null) {
            jsonArray = new JSONArray();
            for (String singleDestString : destList) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("dest", singleDestString);
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    Log.d(TAG,
                            "convertDestListToJson Exception:"
                                    + Utils.printStackTrace(e));
                }
            }

        }
        return jsonArray;
    }

    /**
     * Reverse of convertDestListToJson. Entries that are not objects are skipped, and since
     * optString returns "" for a missing key, an object without "dest" adds an empty string rather
     * than being dropped.
     */
    private static List<String> convertJsontoDestList(JSONArray dest) {
        List<String> destList = null;
        if (dest != null) {
            destList = new ArrayList<>();
            for (int i = 0; i < dest.length(); i++) {
                JSONObject destJobj = dest.optJSONObject(i);
                String destValue = null;
                if (destJobj != null) {
                    destValue = destJobj.optString("dest");
                }
                if (destValue != null) {
                    destList.add(destValue);
                }
            }
        }
        return destList;
    }

    /**
     * Runs the text through Utils.removeUTFCharacters before parsing; null input, invalid JSON or
     * any other exception is logged and gives null.
     */
    public static ProjectInfo convertProjectInfo(String projectInfoJsonStr){
        ProjectInfo ret = null;
        try {
            ret = convertProjectInfo(new JSONObject(Utils.removeUTFCharacters(projectInfoJsonStr).toString()));
        }catch (Exception e){
            Log.d(TAG, "convertProjectInfo.Exception:" + Utils.printStackTrace(e));
        }
        return ret;
    }

    /**
     * Each field uses an opt* getter, so a missing string reads as "" and a missing or non-numeric
     * int reads as 0 (no "timeout" key gives timeout 0); only a null object gives null. Arguments
     * follow the ProjectInfo constructor's parameter order, so the two must change together.
     */
    public static ProjectInfo convertProjectInfo(JSONObject jsonObj) {
        ProjectInfo ret = null;
        if (jsonObj != null) {
            String projectname = jsonObj.optString("projectname");
            String url = jsonObj.optString("url");
            int timeout = jsonObj.optInt("timeout");
            int port = jsonObj.optInt("port");
            String website = jsonObj.optString("website");
            String type = jsonObj.optString("type");
            String customized_style = jsonObj.optString("customized_style");
            String app_update = jsonObj.optString("app_update");
            String app_pushmessage = jsonObj.optString("app_pushmessage");
            String customer_service_url= jsonObj.optString("customer_service_url");
            String error_record= jsonObj.optString("error_record");
            String loading_url = jsonObj.optString("loading_url");
            String loading_url_sha1 = jsonObj.optString("loading_url_sha1");
            int ErrorCode = jsonObj.optInt("ErrorCode");
            String ErrorMessage = jsonObj.optString("ErrorMessage");
            ret = new ProjectInfo(projectname,url,timeout,port,website,type,customized_style,app_update,
                    app_pushmessage,customer_service_url,error_record,loading_url,loading_url_sha1,ErrorCode,ErrorMessage);
        }
        return ret;
    }
}
