/*
 * Scans a QR code with the back camera. Preview frames from the legacy Camera API are decoded by
 * zxing on one background thread, and the first decoded text is posted on EventBus as ScanSuccess
 * before the screen closes. The camera opens in onResume and is released in onPause. Preview
 * starts once both camera and surface exist, from whichever of openCamera or surfaceCreated runs
 * second. The flag decoding lets one frame through at a time, and done blocks everything after the
 * first result.
 */
package com.ixtanex.kangarooread.scan_qrcode;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.scan_qrcode.camera.open.CameraFacing;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描二维码：相机预览帧交给 zxing 解码，解出后发送 EventBusNotice.ScanSuccess 并关闭
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    private Camera camera;
    /**
     * Kept by the surface callbacks; openCamera reads it to decide whether preview can start at
     * once.
     */
    private boolean hasSurface;
    private SurfaceHolder surfaceHolder;
    // one frame is decoded at a time; frames arriving meanwhile are dropped
    private volatile boolean decoding;
    /**
     * Set once, on the first decoded text; it drops later frames and prevents a second post.
     */
    private volatile boolean done;
    /**
     * One reader is shared by all decodes, but only the single decode thread uses it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread, so decodes never overlap.
     */
    private ExecutorService decodeExecutor;

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected boolean registerEventbus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The hints limit decoding to QR codes and read their bytes as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        decodeExecutor = Executors.newSingleThreadExecutor();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        // Added on each resume and removed in onPause, so at most one registration exists at a
        // time.
        surfaceHolder.addCallback(this);
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause; onResume opens it again.
        closeCamera();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the decode thread and drops any queued frame.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    private void openCamera() {
        // Already open: nothing to do, so repeated calls don't open the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera can't be reached, for example
            // without permission; that leads to a toast and closing the screen.
            camera = Camera.open(findCamera(CameraFacing.BACK));
            camera.setPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Logs.loge(TAG, "open camera: " + e);
            AppUtil.showShort("无法打开相机，请检查相机权限");
            finish();
        }
    }

    private int findCamera(CameraFacing facing) {
        // Returns the id of the first camera facing the wanted way, or 0 when none does; on a
        // device with only a front camera at id 0 this gives 0.
        int wanted = facing == CameraFacing.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    private void startPreview() {
        // Errors are only logged, which leaves the screen open without a preview.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logs.loge(TAG, "start preview: " + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stop and release, and the field is nulled so
            // openCamera can open again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; preview waits for the next surfaceCreated.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are dropped while one is being decoded or after a result.
        if (data == null || decoding || done) {
            return;
        }
        // The size is read on the preview thread and captured for the background task.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Set before the hand-off, so frames arriving meanwhile return at once.
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared whether or not text was found, so the next frame gets a try.
                decoding = false;
                // done is tested and set only on the single decode thread, so at most one result
                // reaches onScanned.
                if (text != null && !done) {
                    done = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onScanned(text);
                        }
                    });
                }
            }
        });
    }

    // the preview frame is NV21: its first width*height bytes are the luminance
    private String decode(byte[] data, int width, int height) {
        // The buffer must hold the full luminance plane: a 1280x720 frame needs at least 921600
        // bytes.
        if (data.length < width * height) {
            return null;
        }
        // The whole frame is used as the crop area, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // HybridBinarizer turns luminance into black and white. Not-found, checksum and format
            // failures are all ReaderExceptions.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resets the reader after every attempt, found or not.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        // The first argument is empty; the scanned text goes in the second.
        EventBus.getDefault().post(new EventBusNotice.ScanSuccess("", text));
        finish();
    }
}
