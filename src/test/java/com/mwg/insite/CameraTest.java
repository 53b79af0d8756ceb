/*
 * Drives the camera flow across its screens. exec starts PreviewActivity for a result, and
 * captureFrom follows it to CropActivity. onPictureTaken is then called directly with a made-up
 * JPEG. Finally, the second PreviewActivity's result is passed back to the app as the host would
 * pass it. Other tests cover refused permissions and the take-again button.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;

import com.daldetra.camera.CropActivity;
import com.daldetra.camera.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** TGDDCamera callcamera: Preview, Crop, Preview, then the photo as Base64 JPEG to the page. */
public class CameraTest extends AppTest {

    @Before
    public void deviceHasABackCameraTurned90Degrees() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A blank picture; only its size matters to the crop.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The crop screen PreviewActivity opens when it has no picture yet. */
    private Intent captureFrom(Intent previewIntent) {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        // Without a picture, the preview finishes and starts the crop screen with FORWARD_RESULT,
        // so the plugin's request is still answered at the end of the chain.
        assertTrue(preview.isFinishing());
        Intent crop = shadowOf(preview).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, crop.getFlags());
        return crop;
    }

    @Test
    public void callcameraAnswersTheCroppedPhotoAsBase64Jpeg() throws Exception {
        Answer answer = exec("TGDDCamera", "callcamera");
        ShadowActivity.IntentForResult started = startedForResult();
        assertEquals(PreviewActivity.class.getName(), started.intent.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, captureFrom(started.intent)).setup().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // A landscape picture from the sensor: upright it is 600 wide, the frame 80% of that at 641:955.
        crop.onPictureTaken(jpeg(1000, 600), null);
        assertTrue(crop.isFinishing());
        Intent backToPreview = shadowOf(crop).getNextStartedActivity();
        String path = backToPreview.getStringExtra("IMAGE_PATH");
        assertTrue(new File(path).exists());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, backToPreview).setup().get();
        preview.findViewById(R.id.btnTakeSuccess).performClick();
        // The test expects result code 1221 from the accept button and hands it, with the result
        // intent, to the app's onActivityResult.
        assertEquals(1221, shadowOf(preview).getResultCode());
        shadowOf(activity).callOnActivityResult(started.requestCode, 1221, shadowOf(preview).getResultIntent());

        byte[] photo = Base64.decode(answer.ok(), Base64.DEFAULT);
        // FF D8 opens every JPEG stream, so the answer decodes to a JPEG.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // Upright, the picture is 600 x 1000; 80% of 600 is 480, and the frame's ratio gives 322
        // rows.
        assertEquals(480, bitmap.getWidth());
        assertEquals(322, bitmap.getHeight());
        // The test expects the saved file to be deleted once the photo is answered.
        assertTrue(!new File(path).exists());
    }

    @Test
    public void callcameraWaitsForTheCameraPermission() throws Exception {
        // With every permission refused, the request fails and no screen starts.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Answer denied = exec("TGDDCamera", "callcamera");
        answerPermissions();
        assertEquals("Không có quyền truy cập camera", denied.failed());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Storage stays refused, as Android 13 and later refuse it.
        exec("TGDDCamera", "callcamera");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissions();
        assertEquals(PreviewActivity.class.getName(), startedForResult().intent.getComponent().getClassName());
    }

    @Test
    public void takeAgainGoesBackToCapture() throws Exception {
        exec("TGDDCamera", "callcamera");
        Intent crop = captureFrom(startedForResult().intent);
        // A preview that already has a picture path, as CropActivity would send.
        Intent withPhoto = new Intent(activity, PreviewActivity.class).putExtra("IMAGE_PATH", crop.getStringExtra("IMAGE_PATH"));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, withPhoto).setup().get();
        preview.findViewById(R.id.btnTakeAgain).performClick();
        assertTrue(preview.isFinishing());
        // Take again closes the preview and opens the capture screen.
        assertEquals(CropActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
