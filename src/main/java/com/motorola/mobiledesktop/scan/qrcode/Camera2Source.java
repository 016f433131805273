/*
 * Drives a rear camera for QR scanning. The first camera that isn't front-facing and has a stream
 * configuration map is opened, and its frames go both to a Camera2Preview for display and to a YUV
 * ImageReader. Frames from the reader are handed one at a time to an ML Kit QR scanner, and each
 * result is filtered through BarcodeParser and reported to a QrScanListener. Camera calls and
 * frame delivery run on a CameraBackground HandlerThread and scanner work on a CameraScanner
 * HandlerThread, both started in the constructor. The threads are torn down only after both
 * requestStop and the callback scheduled by closeCamera have run, by whichever of the two comes
 * second.
 */
package com.motorola.mobiledesktop.scan.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

@SuppressLint("MissingPermission")
public class Camera2Source {
    /**
     * Maps the display rotation to the rotation in degrees passed with each frame to InputImage;
     * for example, ROTATION_0 gives 90.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    protected Activity activity;
    private Camera2Preview preview;
    private Size previewSize;
    private ImageReader imageReader;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private CameraDevice cameraDevice;
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest previewRequest;
    private CameraCaptureSession captureSession;
    private boolean flashAvailable;
    private String cameraId;
    private BarcodeScanner barcodeScanner;
    private Handler scannerHandler;
    private HandlerThread scannerThread;
    private ThrottledExecutor taskTracker;
    /**
     * Held from the open request until one of the stateCallback methods runs, so the device close
     * posted by closeCamera waits until the open has succeeded, failed or disconnected.
     */
    private Semaphore cameraOpenLock = new Semaphore(1);
    private QrScanListener qrScanListener;
    /**
     * True while one frame is inside the scanner; frames that arrive meanwhile are not acquired.
     */
    private boolean processing = false;
    /**
     * stopRequested and cameraClosed are read and written under lock, and together they decide
     * whether requestStop or the close callback calls stopThreads.
     */
    private boolean stopRequested = false;
    private boolean cameraClosed = false;
    /**
     * Written and read on the background thread, so a close that arrives while an open is in
     * flight closes the device as soon as onOpened sees it.
     */
    private boolean closePending = false;
    /**
     * Number of frames handed to the scanner since the last close; it is passed to
     * taskTracker.scheduleCallback and reset to 0 once that callback runs.
     */
    private long pendingFrames = 0;
    /**
     * Monitor used around barcodeScanner, processing, stopRequested and cameraClosed.
     */
    private final byte[] lock = new byte[0];
    /**
     * Taken from ORIENTATIONS at setup time only, so a later display rotation doesn't change it.
     */
    private int imageRotation;
    private int sensorOrientation;

    /**
     * The threads start here and not in openCamera, so one instance can be opened and closed
     * several times, but not after stopThreads has run.
     */
    public Camera2Source() {
        startThreads();
    }

    private void stopScannerThread() {
        if (scannerHandler != null && scannerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            scannerThread.quitSafely();
            try {
                // Joining the current thread would never return, so the join is skipped when this
                // runs on the scanner thread itself.
                if (Thread.currentThread().getId() != scannerThread.getId()) {
                    scannerThread.join();
                }
                scannerThread = null;
                scannerHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the session and the reader, drops the activity and preview references, then stops the
     * background thread before the scanner thread. The background join has no self-check, so this
     * must not run on the background thread.
     */
    private void stopThreads() {
        AppLog.debug("Camera2Source", "stopThreads");
        if (null != captureSession) {
            captureSession.close();
        }
        if (null != imageReader) {
            imageReader.close();
        }
        captureSession = null;
        imageReader = null;
        activity = null;
        preview = null;
        stopBackgroundThread();
        stopScannerThread();
    }

    private void startThreads() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        scannerThread = new HandlerThread("CameraScanner");
        scannerThread.start();
        scannerHandler = new Handler(scannerThread.getLooper());

        // ML Kit runs its work through this executor, so every scanner task is posted to the
        // CameraScanner thread.
        taskTracker = new ThrottledExecutor(command -> {
            scannerHandler.post(command);
        });
    }

    private void stopBackgroundThread() {
        if (backgroundHandler != null && backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the threads at once if the close callback has already set cameraClosed; otherwise it
     * only records the request, and that callback acts on it.
     */
    public void requestStop() {
        boolean stopNow;
        synchronized (lock) {
            stopRequested = true;
            stopNow = cameraClosed;
        }
        if (stopNow) {
            stopThreads();
        }
    }

    /**
     * Runs on the main thread, since the success listener is added without an executor. Every
     * barcode is checked, and the raw value of the last one that isRdpOrDongleBarcode accepts
     * wins; an empty list or no accepted code reports onFailed, so the listener hears about every
     * frame the scanner processes without error.
     */
    private void handleBarcodes(List<Barcode> barcodes) {
        String value = "";
        if (!barcodes.isEmpty()) {
            for (Barcode barcode : barcodes) {
                BarcodeParser barcodeParser = new BarcodeParser(barcode.getRawValue());
                AppLog.debug("Camera2Source", "onSuccess getRawValue:" + barcode.getRawValue());
                if (barcodeParser.isRdpOrDongleBarcode()) {
                    value = barcode.getRawValue();
                } else {
                    AppLog.debug("Camera2Source", "It`s not readyFor support qr code!");
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            if (qrScanListener != null) {
                qrScanListener.onFailed();
            }
        } else {
            if (qrScanListener != null) {
                qrScanListener.onSuccess(value);
            }
        }
    }

    /**
     * Called on the background thread, where the listener is registered. A frame is taken only if
     * the scanner is still open and no other frame is in flight; acquireLatestImage drops older
     * queued frames, so a slow scan skips frames instead of falling behind.
     */
    private void onImageAvailable(final ImageReader reader) {
        synchronized (lock) {
            if (barcodeScanner != null && !processing) {
                final Image image = reader.acquireLatestImage();
                if (image == null) {
                    AppLog.debug("Camera2Source", "image is null");
                    return;
                }
                processing = true;
                pendingFrames++;
                // The image must stay open until the scanner is done with it, so it is closed in
                // the complete or cancel listener; the complete listener also clears processing so
                // the next frame can be taken.
                barcodeScanner.process(InputImage.fromMediaImage(image, imageRotation))
                        .addOnSuccessListener(this::handleBarcodes)
                        .addOnFailureListener(e -> AppLog.warn("Camera2Source", "onImageAvailable", e))
                        .addOnCompleteListener(task -> {
                            image.close();
                            processing = false;
                        }).addOnCanceledListener(() -> {
                    image.close();
                });
            }
        }
    }

    /**
     * Both the on-screen surface and the reader's surface are targets of the same preview request,
     * so every captured frame is both shown and offered to the scanner. Returns silently when the
     * preview or its SurfaceTexture isn't ready yet, which leaves the opened device without a
     * session.
     */
    private void createCameraPreviewSession() {
        try {
            if (preview == null) {
                return;
            }

            SurfaceTexture texture = preview.getSurfaceTexture();
            if (texture == null) {
                return;
            }

            // Sizes the texture buffer to previewSize, the same size configureTransform and the
            // reader were set up for.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

            Surface surface = new Surface(texture);

            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.addTarget(imageReader.getSurface());

            // A null handler delivers the session callbacks on the calling thread's looper, here
            // the background thread, since this is reached from onOpened.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // The device may have been closed or lost while the session was being
                    // configured; the session is then not used.
                    if (cameraDevice == null) {
                        return;
                    }
                    if (captureSession != null) {
                        captureSession.close();
                    }
                    captureSession = cameraCaptureSession;

                    try {
                        // Autofocus and, where a flash exists, auto flash are set before the
                        // request is built, because a built CaptureRequest can't be changed; the
                        // repeating request then runs until the session closes.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        setAutoFlash(previewRequestBuilder);
                        previewRequest = previewRequestBuilder.build();
                        captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                }
            }, null);
        } catch (CameraAccessException | IllegalArgumentException e) {
            AppLog.warn("Camera2Source", "createCameraPreviewSession", e);
        }
    }

    /**
     * Must run after the preview has been laid out, because its current width and height drive
     * camera and size selection and configureTransform. Setup runs on the caller's thread, while
     * the open itself is posted to the background thread.
     */
    public void openCamera(Activity activity, Camera2Preview cameraPreView) {
        AppLog.debug("Camera2Source", "openCamera");
        this.activity = activity;
        this.preview = cameraPreView;
        BarcodeScannerOptions options =
                new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).setExecutor(taskTracker).build();
        this.barcodeScanner = BarcodeScanning.getClient(options);
        int width = preview.getWidth();
        int height = preview.getHeight();
        setUpCameraOutputs(width, height);
        configureTransform(width, height);
        // Stays empty when setUpCameraOutputs found no usable camera or caught an exception on a
        // first call; nothing is opened then.
        if (TextUtils.isEmpty(cameraId)) {
            AppLog.error("Camera2Source", "mCameraId is null");
            return;
        }
        backgroundHandler.post(() -> {
            // Reset on the background thread before the open, so a close from an earlier session
            // can't cancel this one.
            cameraClosed = false;
            closePending = false;
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The permit is given back by whichever stateCallback method this open produces.
                cameraOpenLock.acquire();
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
                taskTracker.deactivate();
                AppLog.debug("Camera2Source", "manager.openCamera");
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Thrown on the background thread, not to the caller of openCamera.
                throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Order matters: the frame listener is removed first so no new frame reaches onImageAvailable,
     * the scanner is closed under lock so a frame already inside onImageAvailable can't use it
     * afterwards, and the device close is posted behind any pending open task.
     */
    public void closeCamera() {
        AppLog.debug("Camera2Source", "closeCamera");
        if (null != imageReader) {
            imageReader.setOnImageAvailableListener(null, null);
        }
        synchronized (lock) {
            if (null != barcodeScanner) {
                barcodeScanner.close();
                barcodeScanner = null;
            }
        }
        backgroundHandler.post(() -> {
            closePending = true;
            if (null != cameraDevice) {
                try {
                    // Taking the open permit keeps this close from overlapping a stateCallback
                    // method that also closes the device.
                    cameraOpenLock.acquire();
                    cameraDevice.close();
                    cameraDevice = null;
                    cameraOpenLock.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // pendingFrames is read now, on the caller's thread. The callback marks the camera closed
        // and tears down the threads if requestStop has already run; otherwise requestStop will do
        // it.
        taskTracker.scheduleCallback(pendingFrames, () -> {
            boolean stopNow;
            synchronized (lock) {
                stopNow = stopRequested;
                cameraClosed = true;
            }
            if (stopNow) {
                stopThreads();
            }
            pendingFrames = 0;
            AppLog.debug("Camera2Source", "ShutdownComplete");
        });
    }

    /**
     * Picks the first camera that isn't front-facing and has a stream configuration map. It then
     * works out the rotation-aware view size, the preview size, the frame rotation, the preview's
     * aspect ratio, a new ImageReader and flash support before recording cameraId. If no camera
     * qualifies or an exception is caught, cameraId keeps its old value, which is null on a first
     * call.
     */
    private void setUpCameraOutputs(int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cid : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cid);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }

                // A reader from an earlier open is closed before a new one replaces it.
                if (imageReader != null) {
                    imageReader.close();
                }

                int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                // Swap width and height when the sensor is rotated relative to the display
                boolean swappedDimensions = false;
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        // Example: a ROTATION_0 display with the sensor mounted at 90 degrees
                        // swaps, so a 1080x2200 view is matched against sensor sizes as 2200x1080.
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    default:
                        Log.e("Camera2Source", "Display rotation is invalid: " + displayRotation);
                }

                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;
                if (swappedDimensions) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                }
                // maxPreview starts as the largest YUV size by area and is then lowered to the
                // smallest-area YUV size that covers the rotated view in both directions; if no
                // size covers it, it stays the largest.
                android.util.Size maxPreview = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new SizeComparator());
                List<android.util.Size> sortedSizes = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888));
                sortedSizes.sort(new SizeComparator());
                for (android.util.Size size : sortedSizes) {
                    if (size.getWidth() >= rotatedPreviewWidth && size.getHeight() >= rotatedPreviewHeight) {
                        maxPreview = size;
                        break;
                    }
                }
                AppLog.debug("Camera2Source", "maxPreview:" + maxPreview.toString());


                // The view's height goes in the width slot: a 1080x2200 view gives a 2200:1080
                // ratio, which chooseOptimalSize then requires exactly.
                Size aspectRatio = new Size(height, width);

                previewSize = chooseOptimalSize(
                        map.getOutputSizes(SurfaceTexture.class),
                        rotatedPreviewWidth, rotatedPreviewHeight, maxPreview, aspectRatio);
                AppLog.debug("Camera2Source", "preview size:" + previewSize);
                imageRotation = ORIENTATIONS.get(activity.getWindowManager().getDefaultDisplay().getRotation());

                int orientation = activity.getResources().getConfiguration().orientation;
                // In landscape the preview takes the size as width:height; otherwise it is flipped
                // to height:width.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    preview.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    preview.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }

                // Up to two frames can be held at once; the listener runs on the background
                // thread.
                imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
                imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);

                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // A missing FLASH_INFO_AVAILABLE entry counts as no flash.
                flashAvailable = available == null ? false : available;

                cameraId = cid;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException ignored) {
        }
    }

    private void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        if (flashAvailable) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    /**
     * Only rotations 90 and 270 get a full matrix: the view rectangle is mapped onto a buffer
     * rectangle with swapped sides centred on the view, scaled so the buffer covers the view, then
     * rotated by 90*(rotation-2), which is -90 for ROTATION_90 and 90 for ROTATION_270.
     * ROTATION_180 rotates by 180, and ROTATION_0 keeps the identity. Nothing changes if setup
     * produced no previewSize.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (null == preview || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF previewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = previewRect.centerX();
        float centerY = previewRect.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(previewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        preview.setTransform(matrix);
    }

    /**
     * Keeps only choices within maxSize whose height equals width*ratioHeight/ratioWidth in
     * integer arithmetic, splits them by whether they cover the view, and returns the smallest
     * covering one by area, else the largest non-covering one, else maxSize. Example: ratio 4:3,
     * view 1000x700, choices 1280x960 and 640x480; both match the ratio, only 1280x960 covers the
     * view, so it wins when maxSize is at least that large.
     */
    private static Size chooseOptimalSize(Size[] choices, int textureViewWidth,
                                          int textureViewHeight, Size maxSize, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int width = aspectRatio.getWidth();
        int height = aspectRatio.getHeight();

        for (Size option : choices) {
            if (option.getWidth() <= maxSize.getWidth() &&
                    option.getHeight() <= maxSize.getHeight() &&
                    option.getHeight() == option.getWidth() * height / width) {
                if (option.getWidth() >= textureViewWidth &&
                        option.getHeight() >= textureViewHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeComparator());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new SizeComparator());
        } else {
            AppLog.debug("Camera2Source", "Couldn't find any suitable preview size, return maxPreview");
            return maxSize;
        }
    }

    public void setQrScanListener(QrScanListener qrScanListener) {
        this.qrScanListener = qrScanListener;
    }

    /**
     * Callbacks arrive on the main thread, once for each frame the scanner processes without
     * error.
     */
    public interface QrScanListener {

        void onSuccess(String code);

        void onFailed();

    }

    /**
     * Orders sizes by area; the product is taken as a long so large sizes can't overflow int, and
     * signum folds the difference into -1, 0 or 1.
     */
    static class SizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size o1, Size o2) {
            return Long.signum((long) o1.getWidth() * o1.getHeight() - (long) o2.getWidth() * o2.getHeight());
        }
    }

    /**
     * Each method gives back the permit that openCamera's posted task took; onError also finishes
     * the activity if one is still held.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice currentCameraDevice) {
            cameraOpenLock.release();
            // A close posted while the open was pending wins: the new device is closed and no
            // session is created.
            if (closePending) {
                currentCameraDevice.close();
                return;
            }
            cameraDevice = currentCameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice currentCameraDevice) {
            cameraOpenLock.release();
            currentCameraDevice.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice currentCameraDevice, int error) {
            cameraOpenLock.release();
            currentCameraDevice.close();
            cameraDevice = null;
            if (activity != null) {
                activity.finish();
            }
        }
    };
    /**
     * Held in a field so the same listener object is registered with each new ImageReader.
     */
    private final ImageReader.OnImageAvailableListener imageListener = this::onImageAvailable;

}
