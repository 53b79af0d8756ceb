/*
 * Exposes two Cordova actions that drive a Bluetooth smart lock through the TTLock client: "scan"
 * finds the first nearby lock, and "lockandunlock" sends an unlock command to it. Both actions run
 * on the UI thread, and each answers through the Cordova callback it was given. The scan callback
 * stores the device it finds in a field. When the caller leaves them out, the unlock action falls
 * back to that device's address and to a built-in lock data string. So a scan in the same plugin
 * instance must come before any unlock that omits the address.
 */
package com.daldetra.smartlock;

import android.Manifest;
import android.content.Context;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGDDSmartlock extends CordovaPlugin {
  public static final String TAG = TGDDSmartlock.class.getSimpleName();
  private Context context;
  /**
   * One client per plugin instance, shared by both actions and by the scan callback.
   */
  TTLockClient daikLock = TTLockClient.getDefault();
  /**
   * Lock data passed to controlLock when the caller's JSON has an empty lockData or no JSON is
   * given.
   */
  private String keyLock = "4JKHy48gr7AtuVyqIHwo8p6QHik/cWm7HnwX6URBkTNvqvSUh7wa2Qxu5zML5fMdi1G7dMzcf/RZrCYlcckvBKNdiF1njHWybrhm872IIam4HNi+A0Heir5Yh1tvgpmnF+hqnPtMdD7UcP+tlUKLVfLpSye0s7Q5WhwHuL9V97365S6g0uZGMb9qptJ716Wgk1/tppfMvBXKvJTXJYTSTavYwbl10bhaZVFRd5v4IxWdHSLsmYgSK7NFKYr+vie78eJa9USBGC1RgDhTqzHVDKMTHAk+WqpWzIz3NXJ2meye1Wz8mMVx1vlzG5VmmwDBmHlMcdjqlQ48VkWxH11lR4lFnn4TL6Z+5bx+cr3HGZQCN6EszCNgy7qTIb5dv6Omp/90zeX6WrSQqdiNkvViGrNXxu+ad+HJUVLCfVRGvq37Q2EAUQ+rFIQRZdukohwLcO65QoexiocdyEMTJzkGi+//4/aDgiWm5HHE7nSKXlAv9XkjmGaD1H/wJIl4BEgKi0jxjrOMmOnPVXnwSlfV4m7G+DbKShwZ5qS3X1iAY8zXrzLTavuUkI3N8G6H0JjOtN5IHF+cbxkpl3G2mxQGRvZ8e+gpX9v6z/ZaLmGrfch6CCrQ7CkQZDdm+YjPGPWxc2XzvLDNlncyxgKIUEFIc929+sx3gKy+AlGjAJRF1DTjqn1MIzlzu5h4V5Jv+1/PNS/SJ3w2ZkNv2pPkSdB0dWNUKwcdzUERhy6+2TBHDYQpGV2eficJnVu+xMrCs7symBPqXyUMqYK7KputA3nLYB26y1n5WYmjBHdiWlM9O4JN4rS7a7qFypx0qL53DSkRhcpH/NZh5p0lAItA52tmbJqG20tngikXMGk1CCnU9MoSVC71eFNhT6ttHT+wGa9lgPBQEvzFAQERexnQFg54eMM29GgxTNg1YlJIVsW2hh1lBo721da0tqLWIy1X3+1BM7iD2kYoI7IuVRvB9x2DzzldWzAWwL1mg1d8YXjhUq11Hk2X2mppogmk5fuqx5cbAIBG4Bp8LPsUZZXrUmwZ3ZXnOwGZUBXfwHhJG4BJWBuOd4BYYMxkTGPDvg+gNgSrAiR3G8uu302Zij71HFqzbUlwCS2Zr6QAZAxWtewjLxJ98pArkiowOTAY2pNzokJwVVdCDHzw7lA/l7Wy3+6qtAYoNUhSS3XtInGK7m48PwTM501oh5rCTbGRpfJqgQ7mdIJ7vFJVhmUoIG2DIC5TZ+M1lme1zOjMLp1ldaZeuC6axy+TWHMd+00KXjabECuWy8aclYGXkuk4iMbAwSbtwLojid8TxQAdZohuIY08uLJG1NZtFJo8C66ICWqWqBIvNM1UH3QzTM3f0kYPDIJqe2t5B8ZTKrotTjNck1RV4TA9TgIcfNJiypmaQPWVunYMtEMQwutxFbz7MCH1s/j9sZNEoQ+UThVX5tv8u9pFE8QJHmgkd2E1w0z//a4TXbPJmskMjeXO03+0vW/491NEpoQ8HnpCYOUWGA7gnlwbChFr6wlZUF8JHEFAtnC1TM+E1m3H+lLZJ3fpAmsin7g2JdN+tA3tHwv8GDpZd9hvIMLeLB5fRYMxGvcnO9t1dIdOlbg8yky1GQQbqTXO4yBrE2ki5S0Hp8RUWMjCkOlNakCp18X8yZpAg2HvWXv15AFIuYZx9aWrCyi+WENe2WIJ0uIRKNMluX/k/rXA9KMAfUf6mcoxSQK8kgRjsqQlLDxXOQKZopeLdEGERS+GiX3pAZuxcyu1De8ulJhl65Tb9pL6kVEpdhTy/74aS3z4eSwcmv8bDDGeJvQOO8aozKI5gExF0FE6NRH7+aozvWXpee8gLuC6xEu38pjoEEZYCXtn9976L5+AOc8ItcrLDO/O3rON6cVn/+rO0Y94hLUGEb+aXVp77UTWFsjS8m15Fg/EbyENJpdx+Ufw40+FXxf2RtJYE1nUpXv5PI9v9nM6Ag+tFD4CAmLoKMF9R29Zm6L37Q+zk3DLL/7GAvQtdqnIH6aZZ4LkoGbiF4S40FU9T9IFFXeB7uFAiquTOV4Xh8h9v0lLolU5";
  /**
   * Set by the scan callback and read by lockandunlock when the caller gives no mAddress.
   */
  ExtendedBluetoothDevice deviceLock = null;

  JSONObject result = new JSONObject();
  /**
   * Each lock found is appended, and the array is never cleared here. The string sent back
   * therefore lists every lock found since this plugin instance was created.
   */
  JSONArray resultARR = new JSONArray();
  String strResult = "";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // Kept for prepareBTService in the scan action.
    this.context = cordova.getActivity().getApplicationContext();
    super.initialize(cordova, webView);
  }

  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

    if (action.equals("scan")) {
      // execute returns true at once, and the outcome reaches JavaScript later through
      // callbackContext.
      cordova.getActivity().runOnUiThread(() -> {
        try {
          if (!daikLock.isBLEEnabled(cordova.getActivity().getApplicationContext())) {
            callbackContext.error("Vui lòng mở kết nối Bluetooth và Vị Trí");
            // The error is sent before the enable request. The code does not return here, so the
            // permission check and the scan still run.
            daikLock.requestBleEnable(cordova.getActivity());
          }

          if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callbackContext.error("Vui lòng cho phép ứng dụng truy cập Vị Trí");
            PermissionHelper.requestPermissions(this, 0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
          }

          daikLock.prepareBTService(context);
          daikLock.startScanLock(new ScanLockCallback() {
            @Override
            public void onScanLockSuccess(ExtendedBluetoothDevice extendedBluetoothDevice) {
              result = new JSONObject();
              deviceLock = extendedBluetoothDevice;
              // Scanning stops at the first lock reported, so one scan call adds at most one entry
              // to resultARR.
              daikLock.stopScanLock();
              try {
                result.put("lockName", extendedBluetoothDevice.getName());
                result.put("mAddress", extendedBluetoothDevice.getAddress());
                resultARR.put(result);
                // toString(4) pretty-prints with four-space indentation. If a put throws, the
                // previous strResult is sent unchanged.
                strResult = resultARR.toString(4);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              callbackContext.success(strResult);
            }

            @Override
            public void onFail(LockError error) {
              callbackContext.error("Lỗi :" + error.getErrorMsg());

            }
          });
        } catch (Exception ex) {
          callbackContext.error("Lỗi :" + ex.getMessage());
        }
      });

      return true;
    } else if (action.equals("lockandunlock")) {
      cordova.getActivity().runOnUiThread(() -> {
        try {
          // args[0] is expected to be a JSON string with lockData and mAddress keys. getString
          // throws if either key is absent, and the catch below turns that into an error callback.
          String jsonString = args.getString(0);
          String mDeviceMac = null;
          String mKey = null;

          // The literal text "null", like an empty string, leaves both values null, so both
          // fallbacks below apply.
          if (jsonString != null && !jsonString.equals("null") && jsonString.length() > 0) {
            JSONObject jsonObj = new JSONObject(jsonString);
            mKey = jsonObj.getString("lockData");
            mDeviceMac = jsonObj.getString("mAddress");
          }

          // Example: for {"lockData":"","mAddress":"AA:BB"}, mKey is empty, so keyLock is used,
          // while the address AA:BB from the JSON is kept.
          if (mKey == null || mKey.length() <= 0){
            mKey = keyLock;
          }
          if (mDeviceMac == null || mDeviceMac.length() <= 0){
            mDeviceMac = deviceLock.getAddress();
          }

          // action 3: unlock
          daikLock.controlLock(3, mKey, mDeviceMac, new ControlLockCallback() {
            @Override
            public void onControlLockSuccess(ControlLockResult controlLockResult) {
              callbackContext.success("Mở khóa thành công");
            }

            @Override
            public void onFail(LockError error) {
              callbackContext.error("Lỗi :" + error.getErrorMsg());
            }
          });

        } catch (Exception ex) {
          callbackContext.error("Lỗi :" + ex.getMessage());
        }
      });

      return true;
    }

    // Unknown actions return false, which Cordova reports to the caller as an invalid action.
    return false;
  }
}
