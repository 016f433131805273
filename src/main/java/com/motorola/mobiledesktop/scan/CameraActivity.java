/*
 * Hosts the scan screen, adding a ScanFragment into camera_lyt once
 * PermissionAndSwitchStatusHelper reports fully allowed and removing it when that turns false.
 * Each onStart builds a fresh helper, then refreshes it. The helper's permission callback drives
 * the requests: the runtime CAMERA permission first, then core permission groups one at a time,
 * each step ending in another refresh. Core permission dialog clicks come back through
 * CorePermissionCallback, which either rechecks or finishes the activity. The activity also
 * finishes when the ScanConnectViewModel status becomes 2.
 */
package com.motorola.mobiledesktop.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScanConnectViewModel;
import com.motorola.mobiledesktop.core.ICorePermissionDialogCallback;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.device.compat.CLIManagerHelper;
import app.scan.ScanFragment;
import app.util.AppLog;
import app.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class CameraActivity extends BaseAppcompatActivity {

    /**
     * Bundle key under which the fragment reference is saved in onSaveInstanceState and looked up
     * again in onCreate; both sides must use the same key.
     */
    private static final String TAG_NOCONNECT_FRAGMENT = "noconnect_fragment";

    /**
     * Null means no scan fragment is held; onFullyAllowedChanged adds one only while this is null
     * and sets it back to null after removal.
     */
    private ScanFragment noConnectFragment;
    private ScanConnectViewModel viewModel;
    private MotoDesktopCoreManager coreManager;
    private static final int REQUEST_CODE_PERMISSION = 2;
    private SwitchDialogManager switchDialogManager;
    private PermissionAndSwitchStatusHelper permissionSwitch;

    /**
     * Handed to the core manager in onCreate and again on each core service connection, and set to
     * null in onDestroy after the manager's reference is cleared.
     */
    private CorePermissionCallback coreCallback = new CorePermissionCallback(this);

    /**
     * Forwards core permission dialog clicks to the activity; the weak reference keeps the
     * callback held by the core manager from keeping the activity reachable on its own.
     */
    static class CorePermissionCallback extends ICorePermissionDialogCallback.CorePermissionDialogCallbackStub {

        private WeakReference<CameraActivity> activityRef;

        public CorePermissionCallback(CameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClickAllow() {
            AppLog.debug("CameraActivity", "CorePermissionDialogCallback onClickAllow");
            // Allow triggers a new status refresh, which feeds the listener set up in
            // setupPermissionSwitch again.
            activityRef.get().checkPermissionAndSwitchState();
        }

        @Override
        public void onClickCancel() {
            AppLog.debug("CameraActivity", "CorePermissionDialogCallback onClickCancel");
            activityRef.get().finish();
        }

        @Override
        public void onClickDenied() {
            AppLog.debug("CameraActivity", "CorePermissionDialogCallback onClickDenied");
            activityRef.get().finish();
        }
    }

    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreConnectionListener
            = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreServiceConnected() {
            AppLog.debug("CameraActivity", "onCoreServiceConnected");
            coreManager.setCorePermissionDialogCallback(coreCallback);
        }

        @Override
        public void onCoreBindingDied() {

        }

        @Override
        public void onCoreServiceDisconnected() {

        }
    };

    @Override
    protected boolean shouldShowAppBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        switchDialogManager = new SwitchDialogManager();
        // The navigation bar is made transparent except when CLIManagerHelper reports the activity
        // is shown on the CLI screen.
        if (!CLIManagerHelper.isShowOnCliScreen(this)) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        AppLog.debug("CameraActivity", "onCreate - toString:" + toString());
        if (savedInstanceState != null) {
            AppLog.debug("CameraActivity", "onCreate - savedInstanceState != null");
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Keeps the reference to the fragment that the FragmentManager restores itself, so the
            // fully allowed callback finds it non-null and does not add a second ScanFragment on
            // top.
            noConnectFragment = (ScanFragment) fragmentManager.getFragment(savedInstanceState,
                    TAG_NOCONNECT_FRAGMENT);
        }
        viewModel = createViewModel(ScanConnectViewModel.class);
        viewModel.getStatus().observe(this, status -> {
            AppLog.debug("CameraActivity", "onChanged - integer=" + status);
            // Status 2 closes the screen; the status is then reset to 0 so the value 2 does not
            // remain set after this activity is gone.
            if (status == 2) {
                finish();
                viewModel.setScanConnectStatus(0);
            }
        });
        coreManager = MotoDesktopCoreManager.getInstance(this);
        coreManager.setCorePermissionDialogCallback(coreCallback);
        coreManager.registerConnectionListener(coreConnectionListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug("CameraActivity", "onStart()");

        // Setup must run before the check, because checkPermissionAndSwitchState dereferences
        // permissionSwitch and would throw a NullPointerException on the first start otherwise.
        setupPermissionSwitch();
        checkPermissionAndSwitchState();
    }

    private void checkPermissionAndSwitchState() {
        AppLog.debug("CameraActivity", "checkPermissionAndSwitchStateResult " +
                permissionSwitch.toString());
        permissionSwitch.refreshStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug("CameraActivity", "onSaveInstanceState");
        // Only an added fragment is stored, because putFragment needs a fragment the manager
        // currently holds; a null or detached reference is simply not saved.
        if (noConnectFragment != null && noConnectFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.putFragment(outState, TAG_NOCONNECT_FRAGMENT, noConnectFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.debug("CameraActivity", "onRestoreInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("CameraActivity", "onPause() ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("CameraActivity", "onResume - toString:" + toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection listener is removed before the callback is cleared, so a later connection
        // event cannot hand the callback to the manager again.
        coreManager.unregisterConnectionListener(coreConnectionListener);
        permissionSwitch.destroy();

        coreManager.setCorePermissionDialogCallback((ICorePermissionDialogCallback) null);
        coreCallback = null;
        AppLog.debug("CameraActivity", "onDestroy - toString:" + toString());
    }

    private void openAppSettings() {
        PermissionUtils.openAppSettings(this);
    }

    private void setupPermissionSwitch() {
        permissionSwitch = new PermissionAndSwitchStatusHelper(this);
        permissionSwitch.setRequiredPermissions(PermissionAndSwitchStatusHelper.LOCATION_PERMISSION_ROW).
                setExtraPermissions(PermissionAndSwitchStatusHelper.CAMERA_PERMISSIONS);

        permissionSwitch.setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onSwitchChanged(String switchId, boolean isOn) {
                AppLog.debug("CameraActivity", "onGetFirstFailSwitch" + " switchName=" + switchId
                        + ", switchResult=" + isOn);
            }

            @Override
            public void onPermissionResult(String[] permissions, boolean permissionResult,
                                           boolean isCore) {
                AppLog.debug("CameraActivity", "onGetFirstFailPermission=" + permissions[0]
                        + ", permissionResult=" + permissionResult + ", isCore=" + isCore);
                // On a failed check the runtime CAMERA permission is requested first; core
                // permissions are requested here only once CAMERA is already granted, and a
                // granted CAMERA result also leads there through onRequestPermissionsResult.
                if (!permissionResult) {
                    if (!PermissionUtils.isPermissionGranted(CameraActivity.this,
                            Manifest.permission.CAMERA)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                REQUEST_CODE_PERMISSION);
                    } else {
                        requestCameraCorePermission();
                    }
                }
            }

            @Override
            public void onFullyAllowedChanged(boolean isAllowed) {
                super.onFullyAllowedChanged(isAllowed);
                AppLog.debug("CameraActivity", "onAllAllowed isAllowed=" + isAllowed);
                if (isAllowed){
                    // Adds the fragment only when none is held, so repeated allowed reports or a
                    // restored fragment never stack a second copy.
                    if (noConnectFragment == null) {
                        noConnectFragment = ScanFragment.newInstance();
                        FragmentManager fmr = getSupportFragmentManager();
                        // The transaction is skipped when the manager is already destroyed, since
                        // a commit there would throw; the field still keeps the new instance.
                        if (!fmr.isDestroyed()) {
                            AppLog.debug("CameraActivity", "onAllAllowed add");
                            fmr.beginTransaction().add(R.id.camera_lyt, noConnectFragment).commit();
                        }
                    }
                } else {
                    if (noConnectFragment != null) {
                        FragmentManager fmr = getSupportFragmentManager();
                        if (!fmr.isDestroyed()) {
                            AppLog.debug("CameraActivity", "onAllAllowed remove");
                            fmr.beginTransaction().remove(noConnectFragment).commit();
                        }
                        // Cleared even if the removal was skipped, so the next allowed report
                        // creates a fresh fragment.
                        noConnectFragment = null;
                    }
                }
            }
        });
    }

    private void requestCameraCorePermission() {
        AppLog.debug("CameraActivity","requestCameraCorePermission");
        String[][] permissions = PermissionAndSwitchStatusHelper.LOCATION_PERMISSION_ROW;
        for (int index = 0; index < permissions.length; index++) {
            String[] group = permissions[index];
            AppLog.debug("CameraActivity","requestCameraCorePermission 1");
            if (PermissionUtils.hasCorePermission(this, group)) {
                continue;
            }
            AppLog.debug("CameraActivity","requestCameraCorePermission 2");
            PermissionUtils.requestCorePermissions(this,
                    permissions[index]);
            // Only the first group without core permission is requested on each call; for rows A
            // held, B and C missing, this asks for B and returns, and C is reached on a later pass
            // that leads back here.
            return;
        }
        AppLog.debug("CameraActivity","requestCameraCorePermission 3");
        // Every group already holds its core permission, so the status is refreshed to report the
        // result.
        checkPermissionAndSwitchState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug("CameraActivity",
                "onRequestPermissionsResult requestCode=" + requestCode + ", permissions="
                        + Arrays.toString(permissions));

        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty result array means the request was interrupted, so nothing is decided and
            // no dialog is shown.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean shouldShowRationale
                        = shouldShowRequestPermissionRationale(permissions[0]);
                AppLog.debug("CameraActivity","onRequestPermissionsResult "
                        + "shouldShowRequestPermissionRationale=" + shouldShowRationale);
                // A denial with no rationale to show usually means the system will not show the
                // request again, so the user is offered the app settings instead; when a rationale
                // is available, nothing further happens here.
                if (!shouldShowRationale) {
                    String message = getString(R.string.camera_deny_to_setting_dialog_message);
                    switchDialogManager.showRequestPermissionDialog(CameraActivity.this,
                            message, new SwitchDialogManager.DialogCallback() {
                                @Override
                                public void onCancelled() {
                                    CameraActivity.this.finish();
                                }

                                @Override
                                public void onConfirmed() {
                                    // Confirm opens the app's settings page while the activity
                                    // stays open, and the next onStart refreshes the status again.
                                    openAppSettings();
                                }
                            });
                }
            } else {
                AppLog.debug("CameraActivity","onRequestPermissionsResult "
                        + "requestCameraCorePermission");
                requestCameraCorePermission();
            }
        }
    }
}
