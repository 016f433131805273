/*
 * Shows a camera preview that decodes QR codes and passes each decoded value to ScanPresenter. It
 * also shows either the scan panel or the unpaired panel, depending on the launching intent. The
 * camera opens only when the fragment is resumed and the preview's surface exists. onResume and
 * enableView both go through startCameraIfReady, which either opens the camera at once or waits
 * for the surface listener to do it. The resumed and cameraStarted flags are shared by these
 * paths, so a started camera is not opened twice. onPause closes the camera so the next resume
 * reopens it, and onDestroy releases the camera source.
 */
package app.scan;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;
import com.motorola.mobiledesktop.scan.IScanView;
import com.motorola.mobiledesktop.scan.qrcode.Camera2Preview;
import com.motorola.mobiledesktop.scan.qrcode.Camera2Source;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

public class ScanFragment extends BaseFragment<ScanPresenter> implements IScanView {

    private static final String TAG = "ScanFragment";
    /**
     * Found in onCreateView, so startCameraIfReady can only run after the view has been inflated.
     */
    private Camera2Preview preview;
    /**
     * Created lazily on the first start and reused across pause and resume cycles; only onDestroy
     * drops it.
     */
    private Camera2Source camera = null;
    /**
     * True between onResume and onPause. The surface listener checks it, so a surface that becomes
     * ready while paused does not open the camera.
     */
    private boolean resumed = false;
    /**
     * Keeps startCameraIfReady from opening the camera a second time when both enableView and
     * onResume call it. It is set in startCamera and cleared in stopCamera.
     */
    private boolean cameraStarted = false;

    /**
     * The presenter is set at construction, so every instance from newInstance already carries
     * one.
     */
    public ScanFragment() {
        setPresenter(new ScanPresenter());
    }

    @Override
    public void disableView(int viewId) {
        AppLog.debug(TAG, "disableView");
    }

    @Override
    public void enableView() {
        AppLog.debug(TAG, "enableView");
        // Still does nothing unless a context exists and the camera is not already started.
        startCameraIfReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate - hashCode:" + hashCode() + " toString:" + toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView mPresenter is null: " + (presenter == null) + ", hashcode:" + hashCode());
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        preview = view.findViewById(R.id.preview_view);
        Intent intent = getActivity().getIntent();
        TextView tips = view.findViewById(R.id.scanner_how_to_use_1);
        tips.setText(DesktopUtils.getReadyForLinkTip(getContext(),R.string.scanner_how_to_use_1));
        // When the extra is absent it defaults to false, so the scan panel is shown and the
        // unpaired panel is hidden.
        boolean not_paired = intent.getBooleanExtra("not_paired", false);
        if (not_paired) {
            view.findViewById(R.id.take_scan).setVisibility(View.GONE);
            view.findViewById(R.id.pc_unpaired).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.take_scan).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pc_unpaired).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        if (camera != null) {
            // Stops the source with requestStop and then drops it, so a later start would build a
            // new Camera2Source.
            camera.requestStop();
            camera = null;
        }
        preview = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed is cleared before the camera stops, so a surface callback arriving during the
        // pause cannot restart it.
        resumed = false;
        AppLog.debug(TAG, "onPause");
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume " + this.toString());
        resumed = true;
        startCameraIfReady();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.debug(TAG, "onViewCreated");
    }

    private void startCamera() {
        // The flag is set before opening, so a re-entrant call to startCameraIfReady sees the
        // camera as started.
        cameraStarted = true;
        if (camera == null) {
            camera = new Camera2Source();
        }
        camera.openCamera(getActivity(), preview);
        camera.setQrScanListener(qrScanListener);
    }

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    private void stopCamera() {
        // cameraStarted only becomes true after startCamera has created the source, so the flag is
        // already false when camera is null.
        if (camera != null) {
            camera.closeCamera();
            camera.setQrScanListener(null);
            cameraStarted = false;
        }
    }

    private void startCameraIfReady() {
        // A null context means the fragment is not attached, and the camera is then left alone.
        if (getContext() != null && !cameraStarted) {
            if (preview.isAvailable()) {
                AppLog.debug(TAG, "createCamera2Source");
                startCamera();
            } else {
                // Start the camera once the preview surface becomes available
                AppLog.debug(TAG, "mCamera2Preview.setSurfaceTextureListener");
                // The listener opens the camera later, when the TextureView reports its surface as
                // available.
                preview.setSurfaceTextureListener(surfaceListener);
            }
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // This path does not check cameraStarted; it relies on the surface becoming
                    // available only once per surface.
                    if (resumed) {
                        startCamera();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself after
                    // destruction.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            };

    private final Camera2Source.QrScanListener qrScanListener = new Camera2Source.QrScanListener() {
        @Override
        public void onFailed() {
            // Forwards the failure; the presenter's onScanFailed takes no action.
            presenter.onScanFailed();
        }

        @Override
        public void onSuccess(String value) {
            // A scan result that arrives while no presenter is set is dropped.
            if (presenter != null){
                presenter.handleQrResult(value);
            }

        }
    };
}
