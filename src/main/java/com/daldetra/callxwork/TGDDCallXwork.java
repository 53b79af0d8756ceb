/*
 * Exposes one Cordova action, "callXwork", that opens another installed app by its package name,
 * or its store listing when that app is missing. execute only accepts the action and hands the
 * work to Cordova's thread pool. There the intent is built and started through the context
 * captured in initialize, and the JavaScript callback receives "ok" or the exception message.
 */
package com.daldetra.callxwork;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class TGDDCallXwork extends CordovaPlugin {

    public static final String TAG = TGDDCallXwork.class.getSimpleName();
    /**
     * Package looked up with the package manager and also used as the store listing id.
     */
    private final String PACKAGE_XWORK = "mwg.tgdd.xwork";
    private Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Saved before any execute call can run, because the worker thread starts activities
        // through it.
        context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args,
            final CallbackContext callbackContext) throws JSONException {
        if (action.equals("callXwork")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String uri = "xwork://xwork/";
                        // Null when the package has no launchable activity, which selects the
                        // store branch below.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_XWORK);

                        if (intent != null) {
                            // The launch intent is kept but turned into a view of the xwork URI
                            // set below.
                            intent.setAction(Intent.ACTION_VIEW);
                        } else {
                            // App not installed: open its store page instead
                            uri = "market://details?id=" + PACKAGE_XWORK;
                            intent = new Intent(Intent.ACTION_VIEW);
                        }

                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                        callbackContext.success("ok");
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }

                }
            });
            // True means the action is handled; the callback is completed later from the worker
            // thread.
            return true;
        }

        // Returning false makes Cordova report any other action name as invalid.
        return false;
    }
}
