package com.daldetra.callxfone;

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

public class TGDDCallXFone extends CordovaPlugin {
    public static final String TAG = TGDDCallXFone.class.getSimpleName();
    private Context context;
    private final String PACKAGE_XFONE = "mwg.tgdd.xfone";

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("call")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        String dataraw = data.getString(0);
                        JSONObject jobject = new JSONObject(dataraw);
                        String phone = jobject.getString("phone");
                        String scheme = "xfone://" + phone;
                        // A null launch intent means the app is absent and selects the tel:
                        // branch.
                        Intent i = TGDDCallXFone.this.context.getPackageManager()
                                .getLaunchIntentForPackage(PACKAGE_XFONE);
                        if (i != null) {
                            i.setAction(Intent.ACTION_VIEW);
                        } else {
                            scheme = "tel:" + phone;
                            i = new Intent(Intent.ACTION_VIEW);
                        }
                        i.setData(Uri.parse(scheme));
                        TGDDCallXFone.this.context.startActivity(i);
                        callbackContext.success("ok");

                    } catch (Exception e) {
                        // A missing "phone" key, or no activity to handle the URI, reaches the web
                        // side as the exception's message.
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
