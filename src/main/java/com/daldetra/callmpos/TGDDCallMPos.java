package com.daldetra.callmpos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGDDCallMPos extends CordovaPlugin {
    public static final String TAG = TGDDCallMPos.class.getSimpleName();
    private Context context;
    /**
     * Used both to find the installed app and to build the store URL.
     */
    private final String PACKAGE_MPos = "mwg.tgdd.mpos";

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("callXPos")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        String dataraw = data.getString(0);
                        JSONObject jobject = new JSONObject(dataraw);
                        String token = jobject.getString("token");
                        String scheme = "xmpos://xmpos/?token=" + token;
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, which selects the store fallback.
                        Intent i = TGDDCallMPos.this.context.getPackageManager()
                                .getLaunchIntentForPackage(PACKAGE_MPos);
                        if (i != null) {
                            // The launch intent is turned into a VIEW so the data URI set below
                            // carries the token to the app.
                            i.setAction(Intent.ACTION_VIEW);
                        } else {
                            scheme = "https://play.google.com/store/apps/details?id=" + PACKAGE_MPos;
                            i = new Intent(Intent.ACTION_VIEW);
                        }
                        i.setData(Uri.parse(scheme));
                        TGDDCallMPos.this.context.startActivity(i);
                        // "ok" means only that startActivity returned without throwing, not that
                        // the target app handled the URI.
                        callbackContext.success("ok");

                    } catch (Exception e) {
                        // A missing "token" key, for example, arrives here as a JSONException
                        // message.
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
