package com.daldetra.camerastream;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioAttributes;
import android.media.Image;
import android.media.SoundPool;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streams camera frames to JavaScript as Base64 JPEG strings and reports QR, EAN-8 and EAN-13
 * codes on the same callback.
 */
public class CameraStreamPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;
    private boolean isStreaming = false;
    private boolean isOpenSound = true;

    private long lastFrameTime = 0;
    private long qrStopDuration = 3000;
    private static final long FRAME_INTERVAL = 66; // 1000ms / 15fps = 66.67ms

    private SoundPool soundPool;
    private BarcodeScanner barcodeScanner;
    private int successSoundId;

    private static String[] permissions = {Manifest.permission.CAMERA};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        if (args != null && args.length() > 0) {
            String data = args.getString(0);
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("StopDuration")) {
                // Only positive values replace the cooldown, so zero or negative keeps the
                // previous one (3000 ms initially). Both settings persist across calls.
                long durationMs = jsonObject.getLong("StopDuration");
                if (durationMs > 0) {
                    qrStopDuration = durationMs;
                }
            }
            if (jsonObject.has("isOpenSound")) {
                isOpenSound = jsonObject.getBoolean("isOpenSound");
            }
        }

        if ("start".equals(action)) {
            if(isOpenSound){
                setupSoundPool();
            }
            boolean haspermission = PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
            if (!hasPermissions() || !haspermission) {
                // The stream starts in onRequestPermissionResult once the camera is granted.
                PermissionHelper.requestPermissions(this, 0, permissions);
                return true;
            }
            if (haspermission) {
                this.callbackContext = callbackContext;
                // CameraX binding has to happen on the main thread, hence the hop back to the UI
                // thread.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        cordova.getActivity().runOnUiThread(() -> {
                            startCameraStream(callbackContext);
                        });
                    }
                });
                return true;
            }
        } else if ("stop".equals(action)) {
            stopCameraStream();
            callbackContext.success("Camera stream stopped");
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasPermissions()) {
            startCameraStream(callbackContext);
        } else {
            callbackContext.error("Không có quyền truy cập camera");
        }
    }

    private void startCameraStream(CallbackContext cb) {
        isStreaming = true;

        // Cấu hình ML Kit để quét QR Code, EAN-8 và EAN-13
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_QR_CODE,
                        Barcode.FORMAT_EAN_8,
                        Barcode.FORMAT_EAN_13
                )
                .build();
        BarcodeScanner barcodeScanner = this.barcodeScanner = BarcodeScanning.getClient(options);

        // ImageAnalysis để quét liên tục
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(new Size(640, 480)) // Độ phân giải để gửi frame về WebView
                .setTargetRotation(Surface.ROTATION_0)
                .build();

        // A one-element array lets the analyzer lambda update the captured deadline. Each
        // startCameraStream call creates a fresh deadline starting at 0.
        final long[] stopScanningUntil = {0};

        // Every path must close imageProxy, because with KEEP_ONLY_LATEST no further frame is
        // delivered until the current one is closed.
        imageAnalysis.setAnalyzer(cordova.getActivity().getMainExecutor(), imageProxy -> {
            if (!isStreaming) {
                imageProxy.close();
                return;
            }

            long currentTime = System.currentTimeMillis();

            // Kiểm tra bộ lọc tần suất khung hình
            if (currentTime - lastFrameTime < FRAME_INTERVAL) {
                imageProxy.close();
                return;
            }
            // Only accepted frames move the timer. Frames arriving at 0, 40 and 70 ms pass at 0
            // and 70 only.
            lastFrameTime = currentTime;

            // Gửi frame về Javascript
            Bitmap bitmap = convertImageProxyToBitmap(imageProxy);
            String imageBase64 = convertBitmapToBase64(bitmap);
            // Frames still go to the WebView during cooldown; only barcode detection is paused.
            sendFrameToWebView(imageBase64);
            
            // Kiểm tra xem có đang trong thời gian "nghỉ" của QR Scan không
            if (currentTime < stopScanningUntil[0]) {
                imageProxy.close();
                return; // Bỏ qua việc chạy ML Kit nếu đang ở chế độ "cooldown"
            }

            // Chạy ML Kit
            InputImage inputImage = InputImage.fromMediaImage(
                    imageProxy.getImage(),
                    imageProxy.getImageInfo().getRotationDegrees()
            );

            // Closing is deferred to the completion listener because ML Kit reads the image
            // asynchronously, and closing earlier would release the buffer it is scanning.
            barcodeScanner.process(inputImage)
                    .addOnSuccessListener(barcodes -> {
                        // The cooldown counts from this frame's timestamp, not from when detection
                        // finished. A hit at 10,000 ms with a 3000 ms duration resumes scanning
                        // for frames from 13,000 ms.
                        if (!barcodes.isEmpty()) {

                            if(isOpenSound){
                                playSuccessSound();
                            }
                            // Bật chế độ "cooldown" cho ML kit trong khoảng thời gian qrStopDuration
                            stopScanningUntil[0] = currentTime + qrStopDuration;

                            // Gửi kết quả về JavaScript
                            sendBarcodeResults(barcodes);

                        }
                    })
                    .addOnFailureListener(e -> {
                        // Ghi lỗi nếu có
                        Log.e("BarcodeScan", "Lỗi quét mã", e);
                    })
                    .addOnCompleteListener(task -> {
                        // Đảm bảo imageProxy.close() được gọi ở mọi trường hợp sau khi xử lý xong
                        // để giải phóng bộ nhớ cho CameraX.
                        imageProxy.close();
                    });
        });

        // Gắn tất cả các UseCase vào vòng đời
        ProcessCameraProvider.getInstance(cordova.getActivity()).addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(cordova.getActivity()).get();

                // Chọn camera sau
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // This owner always reports RESUMED and ignores observers, so the camera keeps
                // running while the activity is paused. Only unbindAll in stopCameraStream
                // releases it.
                cameraProvider.bindToLifecycle(
                        new LifecycleOwner() {
                            @NonNull
                            @Override
                            public Lifecycle getLifecycle() {
                                return new Lifecycle() {
                                    @Override
                                    public void addObserver(@NonNull LifecycleObserver observer) {}

                                    @Override
                                    public void removeObserver(@NonNull LifecycleObserver observer) {}

                                    @NonNull
                                    @Override
                                    public State getCurrentState() {
                                        return State.RESUMED;
                                    }
                                };
                            }
                        },
                        cameraSelector,
                        imageAnalysis
                );

            } catch (Exception e) {
                Log.e("CameraX", "Lỗi thiết lập camera", e);
            }
        }, ContextCompat.getMainExecutor(cordova.getActivity()));
    }

    private void stopCameraStream() {
        // Cleared first so frames still in flight are closed without processing or sending.
        isStreaming = false;
        if (barcodeScanner != null) {
            barcodeScanner.close();
            barcodeScanner = null;
        }
        // Đảm bảo việc dọn dẹp camera được thực hiện trên luồng chính
        cordova.getActivity().runOnUiThread(() -> {
            try {
                ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(cordova.getActivity()).get();
                if (cameraProvider != null) {
                    // Dòng code quan trọng nhất để dừng camera và giải phóng tài nguyên
                    cameraProvider.unbindAll();
                    Log.d("CameraX", "Camera stream stopped and resources released.");
                }
            } catch (ExecutionException | InterruptedException e) {
                Log.e("CameraX", "Error getting camera provider", e);
            }
        });
        // Xóa callback để tránh rò rỉ bộ nhớ
        this.callbackContext = null;
    }


    /**
     * Assumes Y pixel stride 1 and chroma pixel stride 2, and returns the bitmap rotated upright.
     * When no image is present it closes the proxy itself and returns null.
     */
    private Bitmap convertImageProxyToBitmap(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        if (image == null) {
            imageProxy.close();
            return null;
        }

        // Lấy dữ liệu từ các mặt phẳng Y, U, V
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();

        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int yRowStride = planes[0].getRowStride();
        int uvRowStride = planes[1].getRowStride();
        int vRowStride = planes[2].getRowStride();

        // Tạo một mảng pixel để lưu dữ liệu ARGB_8888
        int[] pixels = new int[width * height];

        // Lặp qua từng pixel để chuyển đổi từ YUV sang RGB
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Lấy giá trị Y
                int yIndex = j * yRowStride + i;
                int yValue = (yBuffer.get(yIndex) & 0xFF);

                // Lấy giá trị U và V (bước điểm ảnh U/V được coi là 2, như NV21/NV12)
                int uvIndex = (j / 2) * uvRowStride + (i / 2) * 2;
                int uValue = (uBuffer.get(uvIndex) & 0xFF);
                int vValue = (vBuffer.get(uvIndex) & 0xFF);

                // Công thức chuyển đổi YUV sang RGB
                // Giá trị U và V từ 0-255 cần được trừ đi 128 để đưa về khoảng -128 đến 127
                double r = yValue + 1.402 * (vValue - 128);
                double g = yValue - 0.344 * (uValue - 128) - 0.714 * (vValue - 128);
                double b = yValue + 1.772 * (uValue - 128);

                // Giới hạn giá trị trong khoảng 0-255
                int R = (int) Math.max(0, Math.min(255, r));
                int G = (int) Math.max(0, Math.min(255, g));
                int B = (int) Math.max(0, Math.min(255, b));

                // Gán giá trị màu vào mảng pixel ARGB_8888
                pixels[j * width + i] = 0xFF000000 | (R << 16) | (G << 8) | B;
            }
        }

        // Tạo một Bitmap từ mảng pixel
        Bitmap originalBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        // Xoay Bitmap theo góc xoay của ảnh
        Matrix matrix = new Matrix();
        // A 90 or 270 degree rotation swaps the dimensions, so 640x480 becomes 480x640.
        matrix.postRotate(imageProxy.getImageInfo().getRotationDegrees());

        // Tạo Bitmap đã xoay
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                width,
                height,
                matrix,
                true
        );

        // Giải phóng Bitmap ban đầu
        originalBitmap.recycle();

        return rotatedBitmap;
    }

    /**
     * A null bitmap yields null. The frame is re-encoded at JPEG quality 50, and NO_WRAP keeps the
     * string free of line breaks.
     */
    private String convertBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        // Resize bitmap trước khi chuyển đổi
        bitmap = resizeBitmap(bitmap, 640, 480);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Scales to fit inside the box while keeping the aspect ratio, and upscales smaller images
     * too. For 480x640 the ratio is min(1.333, 0.75) = 0.75, giving 360x480.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float widthRatio = (float) maxWidth / width;
        float heightRatio = (float) maxHeight / height;
        float ratio = Math.min(widthRatio, heightRatio);

        int newWidth = Math.round(width * ratio);
        int newHeight = Math.round(height * ratio);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    private void sendFrameToWebView(String base64Image) {
        if (callbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, base64Image);
            // Keeping the callback open allows further results. Frames arrive as bare Base64 and
            // barcodes carry a "Barcode:" prefix, which is how the receiver tells them apart.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }
    /**
     * Sends one message per detected code. A null raw value produces "Barcode:null".
     */
    private void sendBarcodeResults(List<Barcode> barcodes) {
        // Lặp qua danh sách để xử lý tất cả các mã đã phát hiện
        for (Barcode barcode : barcodes) {
            String rawValue = barcode.getRawValue();

            if (callbackContext != null) {
                // Gửi tin nhắn dạng "Barcode:<giá trị>"
                String message = "Barcode:" + rawValue;
                PluginResult result = new PluginResult(PluginResult.Status.OK, message);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
        }
    }

    /**
     * True only when every listed permission is granted.
     */
    private boolean hasPermissions() {
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }
    private void playSuccessSound() {
        if (soundPool != null) {
            try {
                soundPool.play(successSoundId, 1, 1, 0, 0, 1);
            } catch (Exception e) {
                Log.e("SoundError", "Lỗi phát âm thanh", e);
            }
        }
    }
    /**
     * SoundPool.load is asynchronous, so a beep requested before loading finishes may be silent.
     * With one stream, a new beep cuts off the previous one.
     */
    private void setupSoundPool() {
        cleanupSoundPool();
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attrs)
                .build();

        try {
            AssetFileDescriptor afd = cordova.getContext().getAssets().openFd("beep.ogg");
            successSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.e("SoundSetup", "Lỗi nạp âm thanh", e);
        }
    }

    private void cleanupSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
    /**
     * Releases the sound pool first, then stops the stream and drops the callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanupSoundPool();
        stopCameraStream();
    }
}
