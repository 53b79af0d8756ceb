/*
 * Cordova plugin whose "login" action launches MwgSSOActivity for a result and relays the login
 * data it returns to JavaScript. execute first sends a kept-open NO_RESULT, so the same callback
 * can be completed later from onActivityResult. The callback, the uuid and the chosen deep link
 * are stored in fields between the two calls. Request code 2812 ties the launch to its result.
 * Result codes 2812 to 2815 from the activity select the success reply or one of the error
 * replies.
 */
package com.daldetra.sso;

import android.content.Context;
import android.content.Intent;

import com.nordnetab.chcp.main.utils.VersionHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MwgSSO extends CordovaPlugin {
    private CallbackContext callbackContext;
    private Context context;
    private String uuid;
    private String deeplinkurl;
    private JSONObject jsonobj = new JSONObject();
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        context = webView.getContext();
        super.initialize(cordova, webView);
    }

    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        // Stored because onActivityResult has no other way to reach the caller's callback. A later
        // execute call replaces it.
        this.callbackContext = callbackContext;

        if (action.equals("login")) {
            cordova.getThreadPool().execute(() -> {
                try {
                    JSONObject jsonObj = new JSONObject(args.getString(0));
                    this.uuid = jsonObj.getString("uuid");
                    // The installed app's version code picks one of two default deep link bases. A
                    // deeplinkurl given in the argument overrides either default.
                    if (VersionHelper.applicationVersionCode(this.context) >= 2745) {
                        this.deeplinkurl = jsonObj.optString("deeplinkurl", "mwgwork://mwgwork?action=login&bundleID=com.thegioididong.insite&device=");
                    } else {
                        this.deeplinkurl = jsonObj.optString("deeplinkurl", "xmanager://xmanager?action=login&bundleID=com.thegioididong.insite&device=");
                    }
                    // Makes this plugin the receiver of onActivityResult for the launch below.
                    cordova.setActivityResultCallback(this);
                    Intent mIntent = new Intent(cordova.getActivity().getApplicationContext(), MwgSSOActivity.class);
                    mIntent.putExtra("uuid", uuid);
                    mIntent.putExtra("deeplinkurl", deeplinkurl);

                    cordova.startActivityForResult(this, mIntent, 2812);
                } catch (Exception e) {
                    callbackContext.error("Lỗi trong quá trình thực thi : " + e.getMessage());
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success requires both result code 2812 and a returned intent. The uuid from the login
        // call is added to the login JSON before it is sent.
        if (requestCode == 2812 && resultCode == 2812 && data != null) {
            JSONObject jsonObj = new JSONObject();
            try {
                // GetJsonObject returns null when the extra is not valid JSON, which leads to the
                // generic error reply below.
                jsonObj = GetJsonObject(data.getStringExtra("logindata"));
                if (jsonObj != null) jsonObj.put("uuid", this.uuid);
            } catch (Exception e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
            }

            if (jsonObj != null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj));
            } else {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Lỗi đăng nhập thông qua app sso"));
            }
        } else if (requestCode == 2812 && resultCode == 2813) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Không nhận được phản hồi"));
        } else if (requestCode == 2812 && (resultCode == 2814 || resultCode == 2815)) {
            JSONObject jsonObj = new JSONObject();
            String errMsg = "";
            try {
                errMsg = data.getStringExtra("logindata");
            } catch (Exception e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errMsg));
        }
    }

    /**
     * Parses the string and also keeps the parsed object in the jsonobj field. A JSONException
     * yields null instead of propagating.
     */
    public JSONObject GetJsonObject(String ojson) {
        try {
            jsonobj = new JSONObject(ojson);
            return jsonobj;
        } catch (JSONException err) {
            return null;
        }
    }
}
