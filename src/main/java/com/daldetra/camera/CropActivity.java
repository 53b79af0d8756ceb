/*
 * Shows the back camera's preview under a dimmed overlay and turns one shot into a cropped JPEG.
 * onResume opens the camera and surfaceCreated supplies the surface. startPreview runs from both
 * and starts only when it has both, so whichever comes second starts it. The capture button calls
 * takePicture. Its onPictureTaken turns the picture upright, crops it to the frame FrameView draws
 * from the same ratio and width share, saves it and hands over to the next screen.
 */
package com.daldetra.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mwg.insite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen back-camera preview under a frame of ratio_width:ratio_height whose width is percent_large
 * of the screen's. Capture keeps the part of the picture inside the frame, writes it as JPEG to IMAGE_PATH
 * and opens PreviewActivity on it, forwarding the result to whoever started this screen.
 */
public class CropActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "CropActivity";

    /**
     * Null until onResume finds a back camera, and null again after onPause; every use checks for
     * null first.
     */
    private Camera camera;
    /**
     * Sensor rotation in degrees, used both to turn the preview and to turn the decoded picture
     * upright.
     */
    private int cameraOrientation;
    private SurfaceHolder holder;
    private Button btnCapture;
    /**
     * Frame height over width, from the ratio extras; 1 when they are absent.
     */
    private float frameRatio;
    private float percentLarge;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The numerator is cast first, so this is float division: ratio_height 2 and ratio_width 3
        // give 0.667, not 0.
        frameRatio = (float) intent.getIntExtra("ratio_height", 1) / intent.getIntExtra("ratio_width", 1);
        percentLarge = intent.getFloatExtra("percent_large", 0.8f);
        imagePath = intent.getStringExtra("IMAGE_PATH");

        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        btnCapture = new Button(this);
        btnCapture.setText(R.string.capture);
        btnCapture.setOnClickListener(v -> {
            if (camera != null) {
                // Stays disabled while the picture is handled, so a second tap cannot call
                // takePicture while one is pending; only a failed save enables it again.
                btnCapture.setEnabled(false);
                camera.takePicture(null, null, this);
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(preview);
        root.addView(new FrameView(this, intent, frameRatio, percentLarge));
        root.addView(btnCapture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens only the first back-facing camera; with none, camera stays null and the button
        // does nothing.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(id);
                // The screen stays portrait, so the sensor's own turn is the preview's and the picture's.
                cameraOrientation = info.orientation;
                camera.setDisplayOrientation(cameraOrientation);
                startPreview();
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Released on every pause so other apps can use the camera; onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "Camera preview", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so a later startPreview does not attach the camera to a destroyed surface.
        holder = null;
    }

    /**
     * The preview fills the screen's width, so the frame covers percent_large of the upright picture's
     * width, centred, at the frame's ratio.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Rotates by the sensor angle: a 1000 x 600 picture at 90 degrees becomes 600 x 1000.
        if (cameraOrientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(cameraOrientation);
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        }
        // The width is not clamped, so percent_large must stay at or below 1 for the region to fit
        // the picture. At 0.8, a 600-wide picture gives 480.
        int width = Math.round(picture.getWidth() * percentLarge);
        // Height follows the ratio but never exceeds the picture's: with a ratio near 0.671, 480
        // gives 322, and the crop starts at (60, 339) in a 600 x 1000 picture.
        int height = Math.min(Math.round(width * frameRatio), picture.getHeight());
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);

        File file = new File(imagePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Saving " + imagePath, e);
            // After a failed save the screen stays. The button comes back and the preview is
            // restarted, since the camera stops it after a picture.
            btnCapture.setEnabled(true);
            startPreview();
            return;
        }

        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        // With FORWARD_RESULT, the result PreviewActivity sets goes to whoever started this screen
        // for a result. Finishing removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * The darkened outside of the frame, the frame's corners and the hint below it.
     */
    private static class FrameView extends View {
        private final Paint mask = new Paint();
        private final Paint corner = new Paint();
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float frameRatio;
        private final float percentLarge;
        private final String hint;

        FrameView(Context context, Intent intent, float frameRatio, float percentLarge) {
            super(context);
            this.frameRatio = frameRatio;
            this.percentLarge = percentLarge;
            float density = context.getResources().getDisplayMetrics().density;
            mask.setColor(intent.getIntExtra("mask_color", 0xA0000000));
            // Callers give the corner colour without an alpha byte; made opaque, it shows.
            corner.setColor(0xFF000000 | intent.getIntExtra("rect_corner_color", 0));
            corner.setStrokeWidth(4 * density);
            text.setColor(intent.getIntExtra("text_color", 0xFFFFFFFF));
            text.setTextSize(16 * density);
            text.setTextAlign(Paint.Align.CENTER);
            hint = intent.getStringExtra("hint_text");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Same geometry as the crop: the frame is percent_large of the view's width, centred
            // both ways. A 1000-wide view at 0.8 gives w 800 and l 100.
            float w = getWidth() * percentLarge;
            float l = (getWidth() - w) / 2;
            float t = (getHeight() - w * frameRatio) / 2;
            float r = l + w;
            float b = t + w * frameRatio;
            // Four rectangles cover the outside without overlapping, so the translucent mask is
            // never doubled: top and bottom span the full width, left and right only the frame's
            // height.
            canvas.drawRect(0, 0, getWidth(), t, mask);
            canvas.drawRect(0, b, getWidth(), getHeight(), mask);
            canvas.drawRect(0, t, l, b, mask);
            canvas.drawRect(r, t, getWidth(), b, mask);

            // Each corner gets two lines, an eighth of the frame's width long, running inward
            // along its edges.
            float len = w / 8;
            canvas.drawLines(new float[]{
                    l, t, l + len, t, l, t, l, t + len,
                    r, t, r - len, t, r, t, r, t + len,
                    l, b, l + len, b, l, b, l, b - len,
                    r, b, r - len, b, r, b, r, b - len}, corner);
            // isEmpty also covers a missing hint_text extra, which is null.
            if (!TextUtils.isEmpty(hint)) {
                canvas.drawText(hint, getWidth() / 2f, b + 2 * text.getTextSize(), text);
            }
        }
    }
}
