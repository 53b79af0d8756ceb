package com.mwg.insite;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

import java.util.UUID;

/**
 * The app's start: Cordova reads res/xml/config.xml, registers the plugins and loads the launch page.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TGDDGetDeviceId answers the UUID kept here, so the first start stores one for the device.
        SharedPreferences prefs = getSharedPreferences("preferentUUID", MODE_PRIVATE);
        if (!prefs.contains("preferentUUID")) {
            prefs.edit().putString("preferentUUID", UUID.randomUUID().toString()).apply();
        }

        loadUrl(launchUrl);
    }
}
