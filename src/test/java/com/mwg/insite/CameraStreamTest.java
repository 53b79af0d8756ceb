/*
 * Checks that the camera stream plugin's start waits on the camera permission, and that a start
 * followed by stop ends without any further answer.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** CameraStreamPlugin start and stop; frames and barcodes need a camera, which this host lacks. */
public class CameraStreamTest extends AppTest {

    @Test
    public void startWaitsForTheCameraPermission() throws Exception {
        Answer start = exec("CameraStreamPlugin", "start");
        // The host answers with the permission still refused, so start fails with its permission
        // text.
        answerPermissions();
        assertEquals("Không có quyền truy cập camera", start.failed());
    }

    @Test
    public void startThenStopReleasesTheCamera() throws Exception {
        // The host creates the app's manifest providers at process start; Robolectric leaves that out.
        Robolectric.setupContentProvider(MlKitInitProvider.class, "com.mwg.insite.mlkitinitprovider");

        // The options JSON is passed as the page would send it. The test expects start to take the
        // call and to ask for CAMERA.
        Answer start = exec("CameraStreamPlugin", "start", "{\"StopDuration\":1000,\"isOpenSound\":true}");
        assertTrue(start.handled);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissions();
        // Once the permission is granted, a started stream sends nothing within the short wait.
        assertTrue(start.silent());

        Answer stop = exec("CameraStreamPlugin", "stop");
        assertEquals("Camera stream stopped", stop.ok());
        // Runs what stop posted to the main thread before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
