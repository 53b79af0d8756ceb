/*
 * Switches the Cordova web view between a remote URL and a locally stored index.html, and keeps
 * one pending redirect path for the page to fetch later. execute runs each action on Cordova's
 * thread pool; SwitchOnline and SwitchOffline return an empty string on success or a message that
 * becomes the error callback. SwitchOffline builds the local path from the current release version
 * held as JSON in shared preferences. urlWantRedirect is static, so it is shared by every
 * instance: SwitchOffline sets it and CheckRedirectUrl reports and clears it.
 */
package com.daldetra.switchurl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchPage extends CordovaPlugin {
    private static final String FILE_PREFIX = "file://";

    private static final String PARAM_URL = "url";
    /**
     * Preference file name and keys: config_json holds a JSON string whose
     * current_release_version_name names the folder of the local copy.
     */
    private final static String PRE_CONFIG = "chcp_plugin_config_pref";
    private final static String PRE_CURRENT_VERSION = "current_release_version_name";
    private final static String PRE_DATA_CONFIG = "config_json";
    private static String TAG = SwitchPage.class.getSimpleName();

    private SharedPreferences preferences;
    public static String urlWantRedirect = null;

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("SwitchOnline")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String jsonString = data.getString(0);
                        JSONObject jo = new JSONObject(jsonString);
                        if (!jo.has(PARAM_URL)) {
                            callbackContext.error("Url empty");
                            return;
                        }
                        String msg = SwitchOnline(jo.getString(PARAM_URL));
                        if (TextUtils.isEmpty(msg))
                            callbackContext.success("oke");
                        else
                            callbackContext.error(msg);
                    } catch (Exception ex) {
                        Log.e(TAG, "SwitchOnline: " + ex.toString());
                        callbackContext.error(ex.getMessage());
                    }
                }

            });
        } else if (action.equals("SwitchOffline")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String jsonString = data.getString(0);
                        JSONObject jo = new JSONObject(jsonString);
                        if (!jo.has(PARAM_URL)) {
                            callbackContext.error("Url empty");
                            return;
                        }
                        String msg = SwitchOffline(jo.getString(PARAM_URL));
                        if (TextUtils.isEmpty(msg))
                            callbackContext.success("oke");
                        else
                            callbackContext.error("error: " + msg);
                    } catch (Exception ex) {
                        Log.e(TAG, "SwitchOffline: " + ex.toString());
                        callbackContext.error(ex.getMessage());
                    }
                }

            });
        } else if (action.equals("CheckRedirectUrl")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read-then-clear, so a second call returns "" until SwitchOffline records
                        // a path again.
                        if (urlWantRedirect != null && !TextUtils.isEmpty(urlWantRedirect)) {
                            callbackContext.success(urlWantRedirect);
                            urlWantRedirect = null;
                        } else {
                            callbackContext.success("");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "CheckRedirectUrl: " + ex.toString());
                        callbackContext.error(ex.getMessage());
                    }
                }
            });
        }
        return true;
    }

    public String SwitchOffline(String redirectPath) {
        // The path is recorded before the cordova check and the file lookup, so it stays set even
        // when the switch then fails; a null path throws here.
        if(!redirectPath.equals("index.html"))
        {
            urlWantRedirect = redirectPath;
        }
        if (cordova == null) {
            return "Cordova not defined";
        }

        preferences = cordova.getActivity()
                .getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE);
        // The default "MWG not config" is not valid JSON, so a missing config makes the JSONObject
        // constructor throw, and its message is returned.
        String json = preferences.getString(PRE_DATA_CONFIG, "MWG not config");
        String pageOffLine= "";
        try {
            JSONObject jo = new JSONObject(json);
            // Without the version key pageOffLine stays "", and since new File("") does not exist
            // the method returns " not found".
            if (jo.has(PRE_CURRENT_VERSION)) {
                String version = jo.getString(PRE_CURRENT_VERSION);
                // With version "2.1" this gives
                // <filesDir>/cordova-hot-code-push-plugin/2.1/www/index.html.
                String pathFoderFile = cordova.getActivity().getFilesDir().getAbsolutePath() + "/"
                        + "cordova-hot-code-push-plugin/";
                pathFoderFile =  pathFoderFile + version + "/www/";
                pageOffLine = pathFoderFile + "index.html";
            }
        } catch (Exception ex) {
            return ex.getMessage();
        }
        File fCheck = new File(pageOffLine);
        if (!fCheck.exists()) {
            return pageOffLine + " not found";
        }

        // The false argument is Cordova's recreatePlugins flag, so existing plugin instances are
        // kept across the load.
        webView.loadUrlIntoView(FILE_PREFIX + pageOffLine, false);
        Log.d("SwitchPage", "Loading external page: " + pageOffLine);
        return "";
    }

    /**
     * Runs SwitchOnline off the caller's thread; only when the message equals "Cordova not
     * defined" does it sleep one second and queue another attempt.
     */
    public void SwitchOnlineAsync(final String urlPath) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String msg = SwitchOnline(urlPath);
                try {
                    if (msg.equals("Cordova not defined")) {
                        Thread.sleep(1000);
                        SwitchOnlineAsync(urlPath);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Checks the URL before the network, so an empty URL reports "Url empty" even when offline.
     */
    public String SwitchOnline(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return "Url empty";
        }

        if (!isOnline()) {
            return "No network";
        }

        webView.loadUrlIntoView(urlPath, false);
        return "";
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
}
