/*
 * Cordova plugin that starts the eKYC flow through IntermediaryActivity and reports its outcome to
 * the web side. execute validates a JSON argument, copies its fields into intent extras and starts
 * the activity for a result. onActivityResult ignores the result intent: it reads, clears and
 * reports the "mbsuccess", "mbrefNo" and "mblevel" keys that IntermediaryActivity stored in the
 * "mbbankcode" preferences. The callback from the latest execute call is the one answered.
 */
package com.daldetra.MbBankSDK;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbBankSDK extends CordovaPlugin {
    /**
     * Kept so onActivityResult can reply later; each execute call replaces it, whatever the
     * action.
     */
    private CallbackContext callbackContext;
    private Context context;
    /**
     * Shared by GetErr and GetSuccess, each of which replaces it with a new object and returns it.
     */
    private JSONObject jsonerr = new JSONObject();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals("MbBankSDK")) {
            cordova.getThreadPool().execute(() -> {
                try {
                    // Argument 0 must be a JSON string holding all five set* keys; a missing key
                    // throws JSONException, which the catch below reports.
                    String dataraw = data.getString(0);
                    JSONObject jobject = new JSONObject(dataraw);
                    final String flow = jobject.getString("setFlow");
                    final String ekycType = jobject.getString("setEkycType");
                    final String refNo = jobject.getString("setRefNo1");
                    final String cardType = jobject.getString("setCardType");
                    final String spUserID = jobject.getString("setSpUserID");
                    // cardType and spUserID are not checked here. A bad cardType, refused by
                    // IntermediaryActivity's Enum.valueOf, gets onActivityResult's error.
                    if (TextUtils.isEmpty(flow) || TextUtils.isEmpty(ekycType) || TextUtils.isEmpty(refNo)) {
                        callbackContext
                                .error("Tham số truyền vào rỗng ! , vui lòng kiểm tra lại");
                        return;
                    }
                    // The request code 1 is not checked in onActivityResult, which reacts only to
                    // the stored flag.
                    cordova.setActivityResultCallback(this);
                    Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
                            IntermediaryActivity.class);
                    intent.putExtra("Flow", flow);
                    intent.putExtra("EkycType", ekycType);
                    intent.putExtra("RefNo1", refNo);
                    intent.putExtra("CardType", cardType);
                    intent.putExtra("SpUserID", spUserID);
                    this.cordova.startActivityForResult(this, intent, 1);

                } catch (Exception e) {
                    callbackContext.error("Lỗi trong quá trình thực thi : " + e.getMessage());
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences prefs = cordova.getActivity().getSharedPreferences("mbbankcode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // When the flag is absent, no callback is sent for this result.
        if (prefs.getBoolean("mbsuccess", false)) {

            // "daik" and 0 are the defaults that mark a value IntermediaryActivity did not store.
            String refNo = prefs.getString("mbrefNo", "daik");
            int levels = prefs.getInt("mblevel", 0);
            // The keys are cleared before replying, so the next run starts without stale values.
            editor.remove("mbrefNo");
            editor.remove("mblevel");
            editor.remove("mbsuccess");
            editor.commit();
            String ret = "";
            // For example, refNo "R1" and level 2 give "refNo=R1&level=2"; a level of 0 or an
            // unstored refNo takes the error branch.
            if (refNo != "daik" && levels != 0) {
                ret = "refNo=" + refNo + "&level=" + levels;
            } else {
                callbackContext.error("Lỗi trong quá trình nhận dữ liệu từ sdk .Vui lòng thử lại !");
            }
            callbackContext.success(ret);
        }
    }

    /**
     * Builds {"IsError":true,"Message":msgError}, or returns null if put throws.
     */
    public JSONObject GetErr(String msgError) {
        try {
            jsonerr = new JSONObject();
            jsonerr.put("IsError", true);
            jsonerr.put("Message", msgError);
            return jsonerr;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds {"IsError":false,"refNo":refNo,"level":levels}, or returns null if put throws.
     */
    public JSONObject GetSuccess(int levels, String refNo) {
        try {
            jsonerr = new JSONObject();
            jsonerr.put("IsError", false);
            jsonerr.put("refNo", refNo);
            jsonerr.put("level", levels);
            return jsonerr;
        } catch (JSONException e) {
            return null;
        }
    }

}
