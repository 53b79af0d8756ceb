/*
 * Checks what MainActivity sets up: each listed plugin and the launch page, an action that is not
 * taken, and the app's file provider.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    /**
     * Services as the page names them; each must map to a plugin class of the same simple name.
     */
    static final String[] SERVICES = {"TGDDGetDeviceId", "TGDDCallXFone", "TGDDCallXwork", "TGDDCallMPos",
            "TGDDCamera", "CameraStreamPlugin", "TGDDGetSpeedTest", "InternetChecker", "SwitchPage", "MwgSSO",
            "MbBankSDK", "TGDDSmartlock", "HyperSnapSDK"};

    @Test
    public void startsWithEveryPluginAndTheLaunchPage() throws Exception {
        for (String service : SERVICES) {
            assertNotNull(service, plugin(service));
            assertEquals(service, plugin(service).getClass().getSimpleName());
            // Prints each mapping to the test output for reading; it asserts nothing.
            System.out.println("registered: " + service + " -> " + plugin(service).getClass().getName());
        }
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) appView().getView()).getLastLoadedUrl());
    }

    @Test
    public void hyperSnapTakesNoAction() throws Exception {
        // The test expects execute to return false, so the call is not taken.
        assertFalse(exec("HyperSnapSDK", "start").handled);
    }

    @Test
    public void inappProviderServesAFileThatReadsBack() throws Exception {
        // Written under the app's files directory; the test expects the provider to expose that
        // root as the files path segment.
        File file = new File(activity.getFilesDir(), "shared/note.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("xin chao".getBytes(StandardCharsets.UTF_8));
        }
        Uri uri = FileProvider.getUriForFile(activity, "com.mwg.insite.inapp.provider", file);
        assertEquals("content://com.mwg.insite.inapp.provider/files/shared/note.txt", uri.toString());
        // Opening the content URI through the resolver must give back the same bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("xin chao", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
