/*
 * Cordova plugin that answers two JavaScript actions on Cordova's thread pool, which keeps
 * blocking network work off the calling thread. CheckInternet reads a JSON argument naming a
 * server, TCP port and timeout, and reports OK or ERROR by attempting a TCP connection through
 * isHostReachable. GetStatusNetwork classifies the active network through ConnectivityUtils,
 * returns the result as a JSON string and also shows it as a toast. GetStatusNetwork reads the
 * context stored in initialize, so initialize must run before execute.
 */
package com.daldetra.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.mwg.insite.NetworkResultModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetChecker extends CordovaPlugin {

   public static final String TAG = InternetChecker.class.getSimpleName();
   private Context context;

   @Override
   public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
      this.context= webView.getContext();
   }

   @Override
   public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
      // Returns true as soon as the work is queued, and the callback is completed later from the
      // pool thread; unknown actions return false.
      if(action.equals("CheckInternet")) {
         cordova.getThreadPool().execute(new Runnable() {
            public void run() {
               try {
                  // The first argument is JSON text with serverAddress, serverTCPport and
                  // timeoutMS; bad JSON or a missing key throws, and that is reported through the
                  // error callback with the exception message.
                  String inputparam = data.getString(0);
                  JSONObject jsonInput = new JSONObject(inputparam);
                  // An unreachable host still produces a success callback that carries ERROR, so
                  // JavaScript has to check the string.
                  if (InternetChecker.isHostReachable(jsonInput.getString("serverAddress"),jsonInput.getInt("serverTCPport"),jsonInput.getInt("timeoutMS"))) {
                     callbackContext.success("OK");
                  } else {
                     callbackContext.success ("ERROR");
                  }
               } catch (Exception e) {
                  callbackContext.error(e.getMessage());
               }
            }
         });
         return true;
      } else if (action.equals("GetStatusNetwork")) {
         cordova.getThreadPool().execute(new Runnable() {
            public void run() {
               try {
                  String result = getStatusNetwork(context);
                  // An empty string means no model was returned or convertJSon failed; it is still
                  // sent as a success, with the text error.
                  if(!result.isEmpty()) {
                     callbackContext.success(result);
                  } else {
                     callbackContext.success("error");
                  }
               } catch (Exception e) {
                  callbackContext.error(e.getMessage());
               }
            }
         });
         return true;
      }
      return false;
   }

   /**
    * Any IOException, such as a refused connection, an unresolved host or a timeout, yields false.
    * A timeoutMS of 0 waits without limit, and a port outside 0 to 65535 throws
    * IllegalArgumentException to the caller.
    */
   public static boolean isHostReachable(String serverAddress, int serverTCPport, int timeoutMS) {
      boolean connected = false;
      Socket socket = null;
      try {
         socket = new Socket();
         SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverTCPport);
         socket.connect(socketAddress, timeoutMS);
         if(socket.isConnected()) {
            connected = true;
            socket.close();
         }
      } catch (IOException e) {
         /* Could not connect. */
      }
      return connected;
   }

   public static String getStatusNetwork(Context context) {
      NetworkResultModel network = ConnectivityUtils.getConnectedFast(context);
      String strNw ="";
      if(network != null) {
         // The type, status and description come from the model, and the toast shows this same
         // JSON text.
         strNw =  convertJSon(network.getNetworkType(), network.getStatus(), network.getStatusFromSpeed());
         showToast(context, strNw);
      } else {
         showToast(context, "Check network failed!");
      }
      return strNw;
   }

   // Toasts need a Looper, so they are posted to the main thread
   private static void showToast(final Context context, final String message) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
         }
      });
   }

   private static String convertJSon(String type, NetworkResultModel.Status status, String sttStr) {
      String strResult ="";
      try {
         JSONObject jObj = new JSONObject();
         jObj.put("Type", type);
         jObj.put("Status", status);
         jObj.put("Description", sttStr);
         strResult = jObj.toString();
      } catch (Exception e) {
         Log.e(TAG, ":convertJSon " + e.toString());
      }
      return strResult;
   }
}
