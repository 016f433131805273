/*
 * A full-screen camera screen that drives a preview and hands the view model both the preview view
 * and the encoder input surface owned by WebcamManager. onCreate wires view-model LiveData to the
 * views and fetches the encoder surface from the manager singleton. It then checks camera
 * permission and starts the camera through the view model once access is granted. Remote
 * controller commands arrive through the manager's CommandListener and are answered by the view
 * model. Leaving the screen by back or home moves it to picture-in-picture, and closing that
 * window finishes the activity. updateRotationUi is the one place that resizes and turns the
 * layout for the current rotation and mode.
 */
package com.motorola.mobiledesktop.webcam;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.SeekBar;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.WebcamBinding;
import app.util.AppLog;
import app.util.PermissionUtils;

import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Arrays;

public class WebcamActivity extends BaseAppcompatActivity implements View.OnClickListener {
    /**
     * True while the activity is known to be in picture-in-picture. It is set in onPause and
     * onResume, and read by updateRotationUi and the delayed close check.
     */
    private boolean inPictureInPicture;
    private WebcamViewModel viewModel;
    /**
     * Manager singleton. closeCamera sets it to null so that a second close does nothing.
     */
    private WebcamManager manager;
    /**
     * Encoder input surface from the manager. It stays null when no session exists yet or the
     * fetch throws, and is passed on as it is.
     */
    private Surface surface;
    private WebcamBinding binding;

    /**
     * Installed on the manager in onCreate. Commands are answered by the view model, and a session
     * close releases the camera and finishes every activity in this task's affinity.
     */
    private final WebcamManager.CommandListener commandListener = new WebcamManager.CommandListener() {
        @Override
        public String onCommand(String command) {
            AppLog.debug("WebcamActivity_R4", "command: " + command);
            return viewModel.handleCommand(command);
        }

        @Override
        public void onClose() {
            AppLog.debug("WebcamActivity_R4", "onClose");
            closeCamera();
            finishAffinity();
        }
    };

    /**
     * Used on the permission-denied paths. Unlike closeCamera, it leaves the manager's command
     * listener in place.
     */
    private void closeAndFinish() {
        viewModel.release();
        finish();
    }

    /**
     * Clearing the command listener stops the manager from routing commands here. Nulling manager
     * makes repeated calls (onClose followed by onDestroy) release the view model only once.
     */
    private void closeCamera() {
        AppLog.debug("WebcamActivity_R4", "handleClose");
        if (manager != null) {
            manager.clearCommandListener();
            viewModel.release();
            manager = null;
        }
    }

    /**
     * Each tool group is clickable together with its icon and label, so a tap anywhere on it
     * reaches onClick. Both seek bars share one listener.
     */
    private void setUpListeners() { //NOSONAR
        binding.webcamToolGroupFacingCamera.setOnClickListener(this);
        binding.webcamFacing.setOnClickListener(this);
        binding.textViewFacing.setOnClickListener(this);

        binding.webcamToolGroupTorch.setOnClickListener(this);
        binding.webcamTorch.setOnClickListener(this);
        binding.textViewTorch.setOnClickListener(this);

        binding.webcamToolGroupSelectCamera.setOnClickListener(this);
        binding.webcamSelect.setOnClickListener(this);

        binding.webcamCameraSelectClose.closeButton.setOnClickListener(this);
        binding.seekBarCamSelect.setOnSeekBarChangeListener(seekBarListener);
        binding.seekBarCamZoom.setOnSeekBarChangeListener(seekBarListener);

        binding.webcamToolMoreSettingsClose.closeButton.setOnClickListener(this);
        binding.webcamOssTextGroup.setOnClickListener(this);

        binding.webcamMoreSettings.setOnClickListener(this);
    }

    /**
     * Re-run after every click and every view-model state change, so enabled states and tool
     * wrapping follow the current camera state.
     */
    private void updateUiForStates() { //NOSONAR
        // disable the torch controls while the camera is not ready
        if(viewModel.isCameraReady()) {
            binding.webcamToolGroupTorch.setEnabled(true);
            binding.webcamTorch.setEnabled(true);
            binding.textViewTorch.setEnabled(true);
        } else {
            binding.webcamToolGroupTorch.setEnabled(false);
            binding.webcamTorch.setEnabled(false);
            binding.textViewTorch.setEnabled(false);
        }

        // Wrap the tool flow after at most three visible tool groups
        int[] referencedIds = binding.webcamToolGroupingFlow.getReferencedIds();
        // Counts the visible tool groups referenced by the flow. With four visible, the flow wraps
        // after three; with two visible, it wraps after two.
        int visibleIds = 0;
        for(int id:referencedIds) {
            if(binding.getRoot().findViewById(id).getVisibility() == View.VISIBLE) {
                visibleIds++;
            }
        }
        binding.webcamToolGroupingFlow.setMaxElementsWrap(Math.min(visibleIds, 3));
    }

    /**
     * Only the zoom bar acts. The camera-select bar is hidden in onCreate and ignored here.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int viewId = seekBar.getId();
            if(viewId == R.id.seekBarCamSelect) {
                // Ignore
            } else if(viewId == R.id.seekBarCamZoom) {
                // Only user drags change the zoom. setProgress from the zoom LiveData observer
                // arrives with fromUser false, so syncing the slider does not feed back into
                // setZoom.
                if(fromUser) {
                    viewModel.setZoom(progress);
                    viewModel.refreshControls();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onBackPressed() {
        AppLog.debug("WebcamActivity_R4", "onBackPressed");
        // Back does not close the screen; it moves it to picture-in-picture. Auto-enter also lets
        // the system do this later when the user leaves.
        PictureInPictureParams params = new PictureInPictureParams.Builder().setAutoEnterEnabled(true).build();
        enterPictureInPictureMode(params);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.webcamToolGroupFacingCamera || viewId == R.id.webcamFacing || viewId == R.id.textViewFacing) {
            // Tapping the facing group restarts the preview through the view model with the same
            // preview view and encoder surface, then refreshes the controls.
            viewModel.startPreview(binding.previewView, surface);
            viewModel.refreshControls();
        } else if(viewId == R.id.webcamToolGroupTorch || viewId == R.id.webcamTorch || viewId == R.id.textViewTorch) {
            viewModel.toggleTorch();
            viewModel.refreshControls();
        } else if(viewId == R.id.webcamSelect || viewId == R.id.webcamToolGroupSelectCamera) {
            // The zoom panel opens only when camera info and a zoom state exist. Otherwise the
            // click changes nothing but the UI refresh at the end.
            CameraInfo cameraInfo = viewModel.getCameraInfo();
            if(cameraInfo != null) {
                ZoomState state = cameraInfo.getZoomState().getValue();
                if(state != null) {
                    float range = state.getMaxZoomRatio() - state.getMinZoomRatio();
                    // Maps the zoom ratio onto 0..100. For example, min 1.0, max 5.0 and ratio 2.0
                    // give range 4 and (2.0-1.0)*100/4 = 25. With a fixed zoom the range is 0, the
                    // float result is NaN, and the int cast yields 0.
                    float currentNormalized = (state.getZoomRatio() - state.getMinZoomRatio()) * 100 / range;
                    binding.seekBarCamZoom.setMin(0);
                    binding.seekBarCamZoom.setMax(100);
                    binding.seekBarCamZoom.setProgress((int) currentNormalized);
                    binding.webcamToolGrouping.setVisibility(View.GONE);
                    binding.webcamToolAdvCameraSelect.setVisibility(View.VISIBLE);
                }
            }

        } else if(viewId == R.id.webcamMoreSettings || viewId == R.id.webcamToolGroupMoreSettings) {
            binding.webcamToolGrouping.setVisibility(View.GONE);
            binding.webcamToolMoreSettings.setVisibility(View.VISIBLE);
        } else if(viewId == R.id.imgClose) {
            // Closing a panel restores the main tool group and hides the side panels. It also
            // resets the settings panel to show the license link instead of the license page.
            binding.webcamToolGrouping.setVisibility(View.VISIBLE);
            binding.webcamToolAdvCameraSelect.setVisibility(View.GONE);
            binding.webcamToolMoreSettings.setVisibility(View.GONE);
            binding.webcamOssTextGroup.setVisibility(View.VISIBLE);
            binding.webviewOssLicense.setVisibility(View.GONE);
        } else if(viewId == R.id.webcamOssTextGroup) {
            binding.webcamOssTextGroup.setVisibility(View.GONE);
            binding.webviewOssLicense.setVisibility(View.VISIBLE);
            // Loads the license page from the app's bundled assets into the web view.
            binding.webviewOssLicense.loadUrl("file:///android_asset/licenses.html");
        }
        // Runs after every click, including ids that match no branch.
        updateUiForStates();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
     
        binding = WebcamBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLog.debug("WebcamActivity_R4", "onCreate");

        viewModel = getViewModel(WebcamViewModel.class);
        manager = WebcamManager.getInstance(this);

        // The preview starts when the view model reports it is ready, using the encoder surface
        // fetched below. LiveData delivers only once the activity is started, so onCreate has
        // already set surface by then.
        viewModel.getPreviewReady().observe(this, m -> viewModel.startPreview(binding.previewView, surface)); // Trigger an initial Preview
        viewModel.getUiStateChanges().observe(this, m -> { // viewModel state changed, update UI elements
            AppLog.debug("WebcamActivity_R4", "observe updateUiForStates");
            runOnUiThread(() -> updateUiForStates());
        });

        // Rotation changes from the view model drive the full relayout.
        viewModel.getRotationLiveData().observe(this, r -> { // update rotation to correct layout
            AppLog.debug("WebcamActivity_R4", "observe getRotation=" + r);
            updateRotationUi(r);
        });

        viewModel.getZoomLiveData().observe(this, z -> { // update the zoom slider
            AppLog.debug("WebcamActivity_R4", "observe zoom =" + z);
            runOnUiThread(() -> binding.seekBarCamZoom.setProgress(z));
        });

        viewModel.getTorchLiveData().observe(this, s -> { // update the torch button state
            AppLog.debug("WebcamActivity_R4", "observe getTorchSwitch=" + s);
            if(s) {
                binding.webcamTorch.setSelected(true);
            } else {
                binding.webcamTorch.setSelected(false);
            }
        });

        try {
            // getCodecInputSurface returns null until the manager holds a session, so surface can
            // be null here.
            surface = manager.getCodecInputSurface();
        } catch (Exception e) {
            AppLog.error("WebcamActivity_R4", "setUpCamera encodeWithMediaCodec error!", e);
        }
        // The helper checks the camera permissions once through refreshStatus and is destroyed
        // right after.
        PermissionAndSwitchStatusHelper statusHelper = new PermissionAndSwitchStatusHelper(this);
        statusHelper.setExtraPermissions(PermissionAndSwitchStatusHelper.CAMERA_PERMISSIONS);
        statusHelper.setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onPermissionResult(String[] permissions, boolean permissionResult, boolean isCore) {
                AppLog.debug("WebcamActivity_R4", "onGetFirstFailPermission="
                    + permissions[0] + ", permissionResult=" + permissionResult + ", isCore=" + isCore);
                // A failed check asks for the camera permission directly, and only when it is not
                // already granted. Request code 2 is matched in onRequestPermissionsResult.
                if(!permissionResult) {
                    if(!PermissionUtils.isPermissionGranted(WebcamActivity.this, Manifest.permission.CAMERA)) {
                        requestPermissions(new String[] {Manifest.permission.CAMERA}, 2);
                    }
                }
            }

            @Override
            public void onFullyAllowedChanged(boolean isFullyAllowed) {
                super.onFullyAllowedChanged(isFullyAllowed);
                AppLog.debug("WebcamActivity_R4", "onAllAllowed isAllowed=" + isFullyAllowed);
                // Once every required permission is granted, the camera starts with the preview
                // view and encoder surface.
                if(isFullyAllowed) {
                    viewModel.startCamera(WebcamActivity.this, binding.previewView, surface);
                }
            }
        });
        statusHelper.refreshStatus();
        statusHelper.destroy();

        // From here on, commands from the controller reach the view model.
        manager.setCommandListener(commandListener);
        setUpListeners();
        // Hide controls that are not offered
        binding.webcamToolGroupSubjectTracking.setVisibility(View.GONE);
        binding.webcamToolGroupMuteCamera.setVisibility(View.GONE);
        binding.webcamToolGroupMoreSettings.setVisibility(View.GONE);
        binding.textViewAdvCamSelect.setVisibility(View.GONE);
        binding.textViewAdvCamSelectValue.setVisibility(View.GONE);
        binding.seekBarCamSelect.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("WebcamActivity_R4", "onDestroy");
        // Releases the camera and detaches the command listener, unless onClose already did.
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("WebcamActivity_R4", "onPause");
        // Entering picture-in-picture pauses the activity, so the flag is set here and the layout
        // switched to the small-window sizing.
        if(isInPictureInPictureMode()) {
            inPictureInPicture = true;
            updateRotationUi(viewModel.getCurrentRotation()); // update all the sizings.
        } else {
            inPictureInPicture = false;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        AppLog.debug("WebcamActivity_R4", "onPictureInPictureModeChanged " + isInPictureInPictureMode + ", newConfig=" + newConfig);
        // Tool panels are hidden in the small window and shown again when it is expanded.
        binding.webcamTools.setVisibility(isInPictureInPictureMode?View.GONE:View.VISIBLE);
        // After one second, being out of picture-in-picture while the flag is still true counts as
        // the window having been closed. If onResume has reset the flag before the delay ends, the
        // activity stays open.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(!isInPictureInPictureMode && inPictureInPicture) {
                AppLog.debug("WebcamActivity_R4", "Detected PiP app close");
                inPictureInPicture = false;
                finish();
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug("WebcamActivity_R4", "onRequestPermissionsResult requestCode=" + requestCode + ", permissions="
            + Arrays.toString(permissions));
        // Request code 2 is the camera request from onPermissionResult. An empty result means the
        // request was interrupted, and it is ignored.
        if(requestCode == 2) {
            if(grantResults.length == 0) {
                return;
            }
            if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial without rationale means the system will no longer show the prompt, so a
                // dialog offers the app settings page, and either button closes the screen. A
                // denial with rationale closes the screen at once.
                boolean shouldShow = shouldShowRequestPermissionRationale(permissions[0]);
                AppLog.debug("WebcamActivity_R4", "onRequestPermissionsResult shouldShowRequestPermissionRationale=" + shouldShow);
                if(!shouldShow) {
                    String dialogText = getString(R.string.main_camera_permission_grant);
                    new SwitchDialogManager().showRequestPermissionDialog(this, dialogText, new SwitchDialogManager.DialogCallback() {
                        @Override
                        public void onConfirmed() {
                            PermissionUtils.openAppSettings(WebcamActivity.this);
                            closeAndFinish();
                        }

                        @Override
                        public void onCancelled() {
                            closeAndFinish();
                        }
                    });
                } else {
                    closeAndFinish();
                }
            } else {
                AppLog.debug("WebcamActivity_R4", "onRequestPermissionsResult requestCameraCorePermission");
                // On a grant, the camera starts here directly with the preview view and encoder
                // surface.
                viewModel.startCamera(this, binding.previewView, surface);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so an expanded window clears the flag.
        inPictureInPicture = isInPictureInPictureMode();
        AppLog.debug("WebcamActivity_R4", "onResume isInPiPMode=" + inPictureInPicture);
        Window window = getWindow();
        // Lets content draw behind the system bars and hides the status and navigation bars. A
        // swipe shows them briefly.
        window.setDecorFitsSystemWindows(false);
        WindowInsetsController controller = window.getInsetsController();
        if(controller != null) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // Sizes are reapplied on every resume, since the mode or rotation may have changed while
        // paused.
        updateRotationUi(viewModel.getCurrentRotation()); // update all the sizings.
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug("WebcamActivity_R4", "onStop");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppLog.debug("WebcamActivity_R4", "onUserLeaveHint");
        // Pressing home also moves the screen to picture-in-picture instead of just stopping it.
        PictureInPictureParams params = new PictureInPictureParams.Builder().setAutoEnterEnabled(true).build();
        enterPictureInPictureMode(params);
    }

    private void updateRotationUi(int r) { // Layout adjustments for Portrait/Landscape orientation.
        AppLog.debug("WebcamActivity_R4", "rotationUpdateUI rotation=" + r);
        // The view model gets the rotation first, with the preview view and encoder surface. The
        // view sizing below follows.
        viewModel.updateRotation(r, binding.previewView, surface);
        Resources res = getResources();
        // In picture-in-picture the preview wraps its content and fills the window, and the tool
        // bar sizing is skipped.
        if(inPictureInPicture) {
            binding.previewView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.previewView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
            binding.previewView.requestLayout();
        } else {
            // For 90 or 270, the tool bar takes the dp_250 height and the preview height is 0,
            // which in ConstraintLayout means its constraints set it. Otherwise the tool bar uses
            // dp_148 and the preview width is 0 instead.
            if(r == 90 || r == 270) {
                binding.webcamTools.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.dp_250);
                binding.webcamTools.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                binding.previewView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.previewView.getLayoutParams().height = 0;
                binding.previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

            } else {
                binding.webcamTools.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.dp_148);
                binding.webcamTools.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                binding.previewView.getLayoutParams().width = 0;
                binding.previewView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                binding.previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
            }
            binding.webcamTools.requestLayout();
            binding.previewView.requestLayout();
        }

        // Side panels are resized in every mode. They take the dp_234 width in landscape, and full
        // width with the dp_122 height otherwise.
        ConstraintLayout[] sidePanels = new ConstraintLayout[] {binding.webcamToolGrouping, binding.webcamToolAdvSubTracking,
            binding.webcamToolAdvCameraSelect, binding.webcamToolBackgroundEffect, binding.webcamToolMoreSettings};
        for(ConstraintLayout sidePanel:sidePanels) {
            if(r == 90 || r == 270) {
                sidePanel.getLayoutParams().width = res.getDimensionPixelSize(R.dimen.dp_234);
                sidePanel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                sidePanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                sidePanel.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.dp_122);
            }

            // panels are turned against the device rotation
            int panelRotation = r;
            // For example, a device at 90 gives a panel rotation of 270, while 0 and 180 stay as
            // they are.
            if(r == 90) panelRotation = 270;
            else if(r == 270) panelRotation = 90;

            sidePanel.setRotation(panelRotation);
            sidePanel.requestLayout();
        }
    }
}
