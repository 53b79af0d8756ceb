package com.daldetra.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mwg.insite.R;

import java.security.SecureRandom;

import org.json.JSONObject;

public class MwgSSOActivity extends Activity {
    private Button btnSuccess;
    private Intent intent;
    private LinearLayout loadingPanel;
    /**
     * Request code for launching the sign-in app or the web page. The login itself comes back as a
     * deep link.
     */
    private static final int REQUEST_CODE_EXTERNAL_APP = 997;
    /**
     * Collects the callback parameters. onBackPressed sends it as it stands, which is {} when no
     * accepted callback arrived.
     */
    private JSONObject objResult = new JSONObject();
    /**
     * Static, so the value set by the launching instance is still there when a callback link
     * creates a new instance of this activity. A new launch overwrites it, so only one login is
     * pending at a time.
     */
    private static String expectedOpaque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwg_ssoactivity);

        btnSuccess = findViewById(R.id.btnSuccess);
        loadingPanel = findViewById(R.id.loadingPanel);
        intent = getIntent();
        // The done button behaves like back and gives result 2813.
        btnSuccess.setOnClickListener(v -> onBackPressed());

        // No data URI means this is the launch from the plugin rather than a callback link.
        if(intent == null || intent.getData() == null)
        {
            String uuid = intent.getStringExtra("uuid");
            String deeplinkurl = intent.getStringExtra("deeplinkurl");
            if(deeplinkurl == null || deeplinkurl.trim().isEmpty()){
                deeplinkurl = "mwgwork://mwgwork?action=login&bundleID=com.thegioididong.insite&device=";
            }

            String randOpaque = generateRandomHexString(16);
            expectedOpaque = randOpaque;
            // Example: with uuid abc and the default base, the link ends in "device=abc&opaque="
            // followed by the 16 characters of randOpaque.
            final String url = deeplinkurl + uuid + "&opaque=" + randOpaque;

            PackageManager manager = this.getPackageManager();
            Intent buildinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            buildinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The link is opened only when some installed app can handle it. Otherwise the user is
            // asked to install the sign-in app, and a web page is opened instead.
            if(manager.resolveActivity(buildinIntent, PackageManager.MATCH_DEFAULT_ONLY) != null){
                try {
                    startActivityForResult(buildinIntent, REQUEST_CODE_EXTERNAL_APP);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Cannot start the specified activity", Toast.LENGTH_LONG).show();
                    ReturnError(2815, e.getMessage());
                }
            } else {
                if(deeplinkurl.contains("mwgwork")) {
                    Toast.makeText(this, "Vui lòng cài đặt ứng dụng MWG WORK để thực hiện đăng nhập", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Vui lòng cài đặt ứng dụng MWG SSO để thực hiện đăng nhập", Toast.LENGTH_LONG).show();
                }

                // Web address opened when no app handles the deep link.
                final String mwgURL = "https://appsso.example/";
                Intent mwgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mwgURL));
                try {
                    startActivityForResult(mwgIntent, REQUEST_CODE_EXTERNAL_APP);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Cannot start the specified activity", Toast.LENGTH_LONG).show();
                    ReturnError(2815, e.getMessage());
                }
            }
            return;
        } else {
            String host = intent.getData().getHost();
            String scheme = intent.getData().getScheme();
            // Other hosts or schemes leave the activity open with no result set.
            if (host.equals("login") && scheme.equals("mwgtgdd")) {
                loadingPanel.setVisibility(View.GONE);
                // Reuses the callback handling for a link that started a new instance.
                onNewIntent(intent);
            } else {
                return;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String host = intent.getData().getHost();
        String scheme = intent.getData().getScheme();
        if (host.equals("login") && scheme.equals("mwgtgdd")) {
            loadingPanel.setVisibility(View.GONE);
            try {
                Uri uri = intent.getData();
                String opaque = uri.getQueryParameter("opaque");
                // A missing or different opaque is logged and ignored, leaving the activity
                // waiting.
                if (expectedOpaque == null || !expectedOpaque.equals(opaque)) {
                    Log.d("errSSO", "opaque mismatch");
                    return;
                }
                // Cleared before the result is built, so the same callback link cannot be accepted
                // a second time.
                expectedOpaque = null;
                objResult.put("access_token", uri.getQueryParameter("access_token"));
                objResult.put("token_type", uri.getQueryParameter("token_type"));
                // parseInt throws on a missing or non-numeric expires_in. The catch only logs it,
                // so no result is set and the activity stays open.
                objResult.put("expires_in", Integer.parseInt(uri.getQueryParameter("expires_in")));
                objResult.put("scope", uri.getQueryParameter("scope"));
                objResult.put("DEVICE_TOKEN", uri.getQueryParameter("DEVICE_TOKEN"));
                objResult.put("bcnb_access_token", uri.getQueryParameter("bcnb_access_token"));
                objResult.put("opaque", uri.getQueryParameter("opaque"));
                objResult.put("url_schema", uri.getQueryParameter("url_schema"));
                objResult.put("action", uri.getQueryParameter("action"));
                // Read from bcnb_refresh_token but stored under the key refresh_token.
                objResult.put("refresh_token", uri.getQueryParameter("bcnb_refresh_token"));

                Intent returnIntent = new Intent();
                returnIntent.putExtra("logindata",objResult.toString());
                setResult(2812,returnIntent);
                finish();
            } catch (Exception e){
                Log.d("errSSO", e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logindata",objResult.toString());
        setResult(2813,returnIntent);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Shown on returning from the external app, giving the user a way to finish with result
        // 2813.
        btnSuccess.setVisibility(View.VISIBLE);
    }

    /**
     * For example, code 2815 with message X puts "2815 : X" in logindata, sets 2815 as the result
     * and closes the activity.
     */
    public void ReturnError(int mResultCode, String ErrMsg){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logindata", mResultCode + " : " + ErrMsg);
        setResult(mResultCode,returnIntent);
        finish();
    }

    /**
     * Fills length/2 random bytes from SecureRandom and maps each byte to two characters of
     * hexChars, high four bits first. Length 16 gives 8 bytes and 16 characters, while an odd
     * length such as 15 gives 7 bytes and 14 characters.
     */
    public static String generateRandomHexString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        byte[] randomBytes = new byte[length / 2];

        random.nextBytes(randomBytes);
        String hexChars = "0991fac5086ac15a";
        for(int i = 0; i < randomBytes.length; i++){
            byte randomByte = randomBytes[i];
            // Masking with 0x0F after the shift keeps the index in 0..15 even for negative bytes,
            // whose sign bits the shift carries in.
            sb.append(hexChars.charAt((randomByte >> 4) & 0x0F));
            sb.append(hexChars.charAt(randomByte & 0x0F));
        }

        return sb.toString();
    }
}
