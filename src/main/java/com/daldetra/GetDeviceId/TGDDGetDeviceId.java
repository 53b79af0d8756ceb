/*
 * Cordova plugin that answers the "GetDeviceId" action on a background thread with a UUID read
 * from the app's "preferentUUID" shared preferences. The web side gets that value through the
 * success callback. If nothing is stored, the value comes back as the sixteen-zero default, and
 * the callback receives an error instead.
 */
package com.daldetra.GetDeviceId;

import android.content.Context;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class TGDDGetDeviceId extends CordovaPlugin {
    public static final String TAG = TGDDGetDeviceId.class.getSimpleName();
    /**
     * Taken from the web view at initialize; getUUID uses it for the content resolver.
     */
    private Context context;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("GetDeviceId")) {
            // The preference reads run on Cordova's thread pool, and the callback is answered from
            // there, not from execute.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        String id = getUUID();
                        // This is the default getUUID returns when the key is absent, so a missing
                        // UUID becomes an error.
                        if (id.equals("0000000000000000")) {
                            throw new Exception("Thiết bị không thể lấy UUID");
                        }
                        callbackContext.success(id);
                    } catch (Exception e) {
                        // Any exception, including the one thrown just above, reaches the web side
                        // as its message only.
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            // True tells Cordova the action is handled even though the result arrives later; any
            // other action name gets false.
            return true;
        }
        return false;
    }

    String getUUID() {
        // The android_id is only checked; the stored UUID is always returned
        Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID).equals("0000000000000000");
        // The preference file and the key share the same name.
        return this.cordova.getActivity().getSharedPreferences("preferentUUID", Context.MODE_PRIVATE).getString("preferentUUID", "0000000000000000");
    }
}
