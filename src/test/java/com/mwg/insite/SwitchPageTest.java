/*
 * Checks the SwitchPage actions that change what the WebView shows. SwitchOnline loads a given URL
 * once the URL and the network are checked. SwitchOffline loads the hot-code-push copy of the page
 * for the release named in the plugin's saved config, and keeps the URL it was given.
 * CheckRedirectUrl then returns that URL once.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;

import java.io.File;

public class SwitchPageTest extends AppTest {

    private String loaded() throws Exception {
        // Page loads are posted to the main looper, so it is drained before reading the WebView's
        // last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) appView().getView()).getLastLoadedUrl();
    }

    @Test
    public void switchOnlineLoadsTheUrl() throws Exception {
        assertEquals("oke", exec("SwitchPage", "SwitchOnline", "{\"url\":\"https://insite.example/home\"}").ok());
        assertEquals("https://insite.example/home", loaded());
    }

    @Test
    public void switchOnlineRefusesAnEmptyUrlOrNoNetwork() throws Exception {
        // A missing url key and an empty string fail with the same message.
        assertEquals("Url empty", exec("SwitchPage", "SwitchOnline", "{}").failed());
        assertEquals("Url empty", exec("SwitchPage", "SwitchOnline", "{\"url\":\"\"}").failed());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No network", exec("SwitchPage", "SwitchOnline", "{\"url\":\"https://insite.example/home\"}").failed());
        // Neither refused call loaded anything, so the WebView still shows the bundled start page.
        assertEquals("file:///android_asset/www/index.html", loaded());
    }

    @Test
    public void switchOfflineLoadsTheHotCodePushCopyAndHandsThePendingUrlOutOnce() throws Exception {
        // The release name 2.1 in this config picks the folder that the page path below is built
        // from.
        activity.getSharedPreferences("chcp_plugin_config_pref", Context.MODE_PRIVATE).edit()
                .putString("config_json", "{\"current_release_version_name\":\"2.1\"}").commit();
        File page = new File(activity.getFilesDir(), "cordova-hot-code-push-plugin/2.1/www/index.html");
        // Both must succeed: mkdirs creates cordova-hot-code-push-plugin/2.1/www under the files
        // directory, and createNewFile creates an empty index.html in it.
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());

        assertEquals("oke", exec("SwitchPage", "SwitchOffline", "{\"url\":\"orders\"}").ok());
        assertEquals("file://" + page.getAbsolutePath(), loaded());
        assertEquals("orders", exec("SwitchPage", "CheckRedirectUrl").ok());
        // The pending URL is cleared when it is read, so a second read returns an empty string.
        assertEquals("", exec("SwitchPage", "CheckRedirectUrl").ok());
    }

    @Test
    public void switchOfflineWithoutTheCopyIsAnError() throws Exception {
        activity.getSharedPreferences("chcp_plugin_config_pref", Context.MODE_PRIVATE).edit()
                .putString("config_json", "{\"current_release_version_name\":\"3.0\"}").commit();
        String error = exec("SwitchPage", "SwitchOffline", "{\"url\":\"index.html\"}").failed();
        // Release 3.0 has no copy on disk, so the error names the missing 3.0/www/index.html path.
        assertTrue(error, error.startsWith("error: ") && error.endsWith("3.0/www/index.html not found"));
        // A failed switch leaves no pending URL behind.
        assertEquals("", exec("SwitchPage", "CheckRedirectUrl").ok());
    }
}
