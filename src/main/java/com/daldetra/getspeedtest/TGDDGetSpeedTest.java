package com.daldetra.getspeedtest;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin whose "callspeedtest" action reports the round-trip time of a single ping,
 * rounded to whole milliseconds.
 */
public class TGDDGetSpeedTest extends CordovaPlugin {

    public static final String TAG = TGDDGetSpeedTest.class.getSimpleName();
    private Context context;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        // Kept so the background task can look up the connectivity service.
        context = webView.getContext();
        super.initialize(cordova, webView);
    }

    /**
     * Executes the request.
     *
     * @param action            The action to execute.
     * @param data              JSONArray of arguments for the plugin.
     * @param callbackContext   The callback id used when calling back into JavaScript.
     * @return                  true if the action was handled, false otherwise.
     */
    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {

        if (action.equals("callspeedtest")){
            // Ping and reading its output block, so they run on Cordova's thread pool; execute
            // returns true at once and the result arrives through the callback.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {

                            String pingURL = "google.com";
                            Runtime runtime = Runtime.getRuntime();
                            Process ping_proc = runtime.exec("ping -c 1 " + pingURL);

                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ping_proc.getInputStream()));
                            char[] buffer = new char[4096];
                            StringBuffer output = new StringBuffer();
                            int iPingByteRead;
                            // read returns -1 at end of stream, so the loop ends once the ping
                            // process closes its output.
                            while ((iPingByteRead = bufferedReader.read(buffer)) > 0) {
                                output.append(buffer, 0, iPingByteRead);
                            }
                            bufferedReader.close();
                            ping_proc.destroy();

                            // The round-trip time is read from the first reply line of the ping output
                            String pingResultRaw = output.toString();
                            // Example: a reply line ending "time=23.4 ms" yields "23.4", which
                            // rounds to 23.
                            String time = pingResultRaw.split("\n")[1].split("time=")[1].replaceAll(" ms","");
                            int pingTime = Math.round(Float.parseFloat(time));
                            callbackContext.success(pingTime);
                        } else {
                            // With no connected network the result is still a success, but it
                            // carries the string "0" rather than an integer.
                            callbackContext.success("0");
                        }
                    } catch (Exception e ) {
                        // Any failure, such as ping not running or an unexpected output format,
                        // also reports success with "0".
                        callbackContext.success("0");
                    }
                }
            });
            return true;
        }
        return false;
    }
}
