package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    static final String[] SERVICES = {"TGDDGetDeviceId", "TGDDCallXFone", "TGDDCallXwork", "TGDDCallMPos",
            "TGDDCamera", "CameraStreamPlugin", "TGDDGetSpeedTest", "InternetChecker", "SwitchPage", "MwgSSO",
            "MbBankSDK", "TGDDSmartlock", "HyperSnapSDK"};

    @Test
    public void startsWithEveryPluginAndTheLaunchPage() throws Exception {
        for (String service : SERVICES) {
            assertNotNull(service, plugin(service));
            assertEquals(service, plugin(service).getClass().getSimpleName());
            System.out.println("registered: " + service + " -> " + plugin(service).getClass().getName());
        }
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) appView().getView()).getLastLoadedUrl());
    }
}
