/*
 * Cordova plugin that, on "callcamera", reads optional JPEG quality and target size from the first
 * argument, checks camera and storage permissions on a pool thread, and opens PreviewActivity for
 * result with request code 1. When that activity answers with result code 1221 and an IMAGE_PATH
 * extra, the file is decoded, re-encoded as Base64 JPEG, every entry in its folder is deleted, and
 * the text goes to the saved callback. A permission request resumes in onRequestPermissionResult,
 * which opens the preview once the camera is granted. The callback field is overwritten by each
 * execute call, so only the latest caller receives a result.
 */
package com.daldetra.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGDDCamera extends CordovaPlugin {
    private CallbackContext callbackContext;
    private Context context;
    private String ResultBase64 = "";
    /**
     * These three are static, so values given by one call persist for later calls and are shared
     * by every instance of the plugin.
     */
    private static int quality = 100;
    private static int targetWidth = 720 ;
    private static int targetHeight = 1280 ;
    private static  String [] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.context = webView.getContext();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // The JSONObject is built outside the try, so a malformed argument string throws
        // JSONException back to Cordova.
        if (data.length() > 0) {
            String dataJson = data.getString(0);
            JSONObject jsonObject = new JSONObject(dataJson);
            try {
                // The reads run in order inside one swallowed try: given {"quality":60} alone,
                // quality becomes 60, the missing targetWidth throws, and both sizes keep their
                // earlier values.
                quality = jsonObject.getInt("quality");
                targetWidth = jsonObject.getInt("targetWidth");
                targetHeight = jsonObject.getInt("targetHeight");
            } catch (Exception e) {
            }
        }

        if (action.equals("callcamera")) {
            // Checks and the launch run on the thread pool, and execute returns true at once, so
            // the result always arrives asynchronously.
            cordova.getThreadPool().execute(() -> {

                boolean haspermission = PermissionHelper.hasPermission(TGDDCamera.this, Manifest.permission.CAMERA);
                boolean hasWriteExternalStorage = PermissionHelper.hasPermission(TGDDCamera.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean hasReadExternalStorage = PermissionHelper.hasPermission(TGDDCamera.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                // hasPermissions already covers all three permissions, so all three are requested
                // with code 0 whenever any one is missing.
                if (!hasPermissions() || !hasWriteExternalStorage || !hasReadExternalStorage) {
                    // PreviewActivity opens in onRequestPermissionResult once the camera is granted.
                    PermissionHelper.requestPermissions(TGDDCamera.this, 0, permissions);
                    return;
                }
                // This is reached only after all three checks passed, so the camera test holds
                // here.
                if (haspermission) {
                    try {
                        // Registers this plugin to receive onActivityResult for the preview.
                        cordova.setActivityResultCallback(TGDDCamera.this);
                        Intent intent = new Intent(cordova.getActivity().getApplicationContext(), PreviewActivity.class);
                        cordova.startActivityForResult(TGDDCamera.this, intent, 1);

                    } catch (Exception ex) {
                        callbackContext.error(ex.getMessage());
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Only request 1 answered with 1221 produces a reply; other results are ignored.
            if (requestCode == 1 && resultCode == 1221) {
                String selectedImagePath = data.getStringExtra("IMAGE_PATH");
                if (!TextUtils.isEmpty(selectedImagePath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Disables density scaling, so the bitmap keeps the file's own pixel size.
                    options.inScaled = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                    ResultBase64 = encodeImage(bitmap);
                    // Runs after encoding, since it deletes every file in the image's folder, this
                    // image included.
                    removeImg(selectedImagePath);
                    callbackContext.success(ResultBase64);
                }
            }
        }
    }

    /**
     * Storage may stay refused: Android 13 and later grant neither storage permission, and the
     * photo needs none there.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            cordova.startActivityForResult(this, new Intent(cordova.getActivity().getApplicationContext(), PreviewActivity.class), 1);
        } else {
            callbackContext.error("Không có quyền truy cập camera");
        }
    }

    /**
     * Re-encodes as JPEG at the caller's quality (100 until one is given). Base64.DEFAULT inserts
     * line breaks, and the text is about 4/3 the JPEG size, so 300 KB becomes roughly 400 KB.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns false at the first missing permission; an empty array would yield true.
     */
    public boolean hasPermissions() {
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also answers on request code 1, so onActivityResult treats its result like the preview's
     * when the activity returns 1221 with IMAGE_PATH.
     */
    public void takePhoto() {
        Intent mCropIntent = new Intent(cordova.getActivity(), CropActivity.class);
        mCropIntent.putExtra("ratio_width", 855);
        mCropIntent.putExtra("ratio_height", 541);
        mCropIntent.putExtra("percent_large", 0.8f);
        mCropIntent.putExtra("mask_color", 0xA0000000);
        mCropIntent.putExtra("rect_corner_color", 0x13EA1A);
        mCropIntent.putExtra("text_color", 0xffffffff);
        mCropIntent.putExtra("hint_text", "");
        // The path is DCIM/MWG/ plus the current time in milliseconds, so each call names a new
        // file.
        mCropIntent.putExtra("IMAGE_PATH", Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + "/MWG/" + System.currentTimeMillis() + ".jpg");
        cordova.startActivityForResult(TGDDCamera.this, mCropIntent, 1);
    }

    /**
     * File.delete only returns false on failure, so non-empty subfolders stay; a null parent or a
     * null list from dir.list() throws inside the try and is swallowed.
     */
    public void removeImg(String path) {
        try {
            File file = new File(path);
            File dir = new File(file.getParent());
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception ex) {
        }
    }
}
