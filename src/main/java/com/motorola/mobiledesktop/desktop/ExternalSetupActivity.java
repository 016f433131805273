/*
 * Shows the external-connection flow as three bottom sheets (connecting, failed and tutorial) and
 * matching groups in the custom layout. The view model's connect state (1, 2 or 3) decides which
 * sheet and group is visible. onCreate inflates the binding and calls initBottomSheets before
 * registering any observer, so the sheet views and behaviors exist before the observers, touch
 * dispatch or onResume use them. The activity finishes when a connection succeeds, when the view
 * model names a page, or when a sheet is closed, collapsed or tapped outside. The tutorial's
 * share-link button starts a permission and location check that can go through the system
 * permission dialog and come back in onRequestPermissionsResult.
 */
package com.motorola.mobiledesktop.desktop;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.binding.ExternalSetupBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.desktop.display.DisplayActivity;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.nearshare.NearShareDeviceDialog;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.transfer.viewmodel.ExternalSetupViewModel;

import app.util.AppLog;
import app.util.PermissionUtils;

import java.util.Arrays;

public class ExternalSetupActivity extends BaseAppcompatActivity {
    private final String tag = "ExternalSetupActivity";
    /**
     * Stops requestLocationService from opening app settings a second time. A new permission
     * request in sendInstallLink clears it again.
     */
    private boolean shareLinkPending = false;
    // A sheet dragged down to the collapsed state ends the activity
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                finish();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    private ExternalSetupViewModel viewModel;
    private ExternalSetupBinding binding;
    private SwitchDialogManager switchDialogManager;

    /**
     * Sheet roots and their behaviors are assigned once, in initBottomSheets. onResume, onPause,
     * the show methods and the connected observer all dereference them.
     */
    private View connectingView;
    private View connectFailedView;
    private View tutorialView;
    private BottomSheetBehavior<View> tutorialBehavior;
    private BottomSheetBehavior<View> connectFailedBehavior;
    private BottomSheetBehavior<View> connectingBehavior;

    @Override
    public View getCustomView() {
        return binding.customContent.getRoot();
    }

    @Override
    public View getDefaultView() {
        return binding.defaultContent.getRoot();
    }

    /**
     * Wires a sheet's close button to cancel any pending connect through the RDP service helper,
     * hide that sheet and end the activity. It runs each time a sheet is shown, and the new
     * listener replaces the one already on the button.
     */
    private void setupCloseButton(View view, BottomSheetBehavior<View> behavior) {
        ImageButton bottomClose = view.findViewById(R.id.usb_bottom_close);
        bottomClose.setOnClickListener(v -> {
            RdpServiceHelper.getInstance(getApplicationContext()).cancelConnect(null);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            finish();
        });
    }

    /**
     * Makes the device-name label visible only for a non-empty name. A null or empty name leaves
     * the label as it was, so a name shown earlier stays on screen.
     */
    private void showConnectingText(@Nullable String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            binding.customContent.deviceName.setVisibility(View.VISIBLE);
            binding.customContent.deviceName.setText(deviceName);
        }
    }

    /**
     * Fills the PC name inside the connecting sheet. Unlike showConnectingText, it also writes
     * null or empty names.
     */
    private void updateConnectPcName(@Nullable String pcName) {
        TextView pcNameTV = connectingView.findViewById(R.id.external_pc_name);
        pcNameTV.setText(pcName);
        AppLog.debug(tag, "updateConnectPcName pcName " + pcName);
    }

    /**
     * Builds a status helper that requires the share-link permissions and location turned on, then
     * registers a listener, refreshes once and destroys the helper. A missing permission leads to
     * a runtime request with code 2, location off leads to the location dialog, and a fully
     * allowed state opens the near-share device dialog.
     */
    private void sendInstallLink() {
        PermissionAndSwitchStatusHelper permissionAndSwitchStatusHelper = new PermissionAndSwitchStatusHelper(this);
        permissionAndSwitchStatusHelper.setExtraPermissions(PermissionAndSwitchStatusHelper.SHARE_LINK_PERMISSIONS).markLocationOn().setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onPermissionResult(String[] permissions, boolean isAllowPermission, boolean isRequired) {
                if (!isAllowPermission) {
                    AppLog.debug(tag, "transfer permission not enough");
                    // Requests permissions only while the first listed permission is still
                    // missing. Code 2 is the request code that onRequestPermissionsResult handles.
                    // Clearing shareLinkPending lets a later rationale confirmation open settings
                    // again.
                    if (!PermissionUtils.isPermissionGranted(ExternalSetupActivity.this, permissions[0])) {
                        shareLinkPending = false;
                        requestPermissions(permissions, 2);
                    }
                }
            }

            @Override
            public void onFullyAllowedChanged(boolean allow) {
                if (allow) {
                    AppLog.debug(tag, "share link hasPermission and location is on");
                    // Shown under the fragment tag NEAR_SHARE_FRAGMENT.
                    NearShareDeviceDialog
                            .newInstance()
                            .show(getSupportFragmentManager(), "NEAR_SHARE_FRAGMENT");
                }
            }

            @Override
            public void onSwitchChanged(String switchName, boolean isOn) {
                // Check only for location switch
                if (switchName.equals("LOCATION") && !isOn) {
                    AppLog.debug(tag, "transfer switch not enough");
                    switchDialogManager.showLocationOffDialog(ExternalSetupActivity.this);
                }
            }
        });
        permissionAndSwitchStatusHelper.refreshStatus();
        permissionAndSwitchStatusHelper.destroy();
    }

    /**
     * Runs when the user confirms the permission dialog after a denial with no rationale. It opens
     * this app's settings page at most once until sendInstallLink clears the flag.
     */
    private void requestLocationService() {
        if (shareLinkPending) {
            return;
        }
        shareLinkPending = true;
        PermissionUtils.openAppSettings(this);
    }

    private void goToDisplay() {
        AppLog.debug(tag, "goToDisplayActivity");
        Intent intent = new Intent(this, DisplayActivity.class);
        startActivity(intent);
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the PC screen with service_type 1, the same extra key that openPcActivity in the
     * feature screen uses.
     */
    private void goToPc() {
        AppLog.debug(tag, "goToPcActivity");
        Intent intent = new Intent(this, PcActivity.class);
        intent.putExtra("service_type", 1);
        startActivity(intent);
    }

    /**
     * Adds a second observer on the same connect-state LiveData as onCreate. onCreate's observer
     * drives the bottom sheets, while this one toggles the tutorial, failed and connecting groups
     * in customContent, so both views follow every state change.
     */
    private void observeViewModel() {
        // Connect states: 1 connecting, 2 failed, 3 tutorial
        viewModel.getConnectState().observe(this, state -> {
            if (state == 1) {
                binding.customContent.tutorialGroup.setVisibility(View.GONE);
                binding.customContent.failedGroup.setVisibility(View.GONE);
                binding.customContent.connectingGroup.setVisibility(View.VISIBLE);
                // Reads the current name because it may have been posted before state 1 arrived.
                // The name observer below keeps the label updated afterwards.
                String name = viewModel.getConnectedDeviceName().getValue();
                showConnectingText(name);
            } else if (state == 2) {
                binding.customContent.tutorialGroup.setVisibility(View.GONE);
                binding.customContent.failedGroup.setVisibility(View.VISIBLE);
                binding.customContent.connectingGroup.setVisibility(View.GONE);
                String errorText;
                int error = viewModel.getErrorStringId();
                // Replaces the generic connect-failed string with the longer failure description.
                // Any other id is shown as given, so state 2 needs getErrorStringId to return a
                // valid string resource.
                if (error == R.string.external_connect_failed) {
                    errorText = getString(R.string.external_ready_for_fail_des);
                } else {
                    errorText = getString(error);
                }
                binding.customContent.failedDescription.setText(errorText);
            } else if (state == 3) {
                binding.customContent.tutorialGroup.setVisibility(View.VISIBLE);
                binding.customContent.failedGroup.setVisibility(View.GONE);
                binding.customContent.connectingGroup.setVisibility(View.GONE);
            }
        });

        viewModel.getConnectedDeviceName().observe(this, this::showConnectingText);
    }

    /**
     * Finds the three sheet roots in the inflated layout and takes the BottomSheetBehavior
     * attached to each. BottomSheetBehavior.from throws if a view's layout params carry no such
     * behavior.
     */
    private void initBottomSheets() {
        this.connectingView = findViewById(R.id.external_connecting_ll);
        this.connectingBehavior = BottomSheetBehavior.from(connectingView);

        this.connectFailedView = findViewById(R.id.external_connect_failed_ll);
        this.connectFailedBehavior = BottomSheetBehavior.from(connectFailedView);

        this.tutorialView = findViewById(R.id.external_tutorial);
        TextView downloadAssistantTv = tutorialView.findViewById(R.id.download_assistant_tv);
        // The download hint comes from DesktopUtils as HTML markup and is rendered with legacy
        // HTML parsing.
        downloadAssistantTv.setText(Html.fromHtml(DesktopUtils.getReadyForLinkTip(this, R.string.download_assistant_tv), Html.FROM_HTML_MODE_LEGACY));
        this.tutorialBehavior = BottomSheetBehavior.from(tutorialView);
    }

    @MainThread
    private void showConnecting() {
        setupCloseButton(connectingView, connectingBehavior);
        connectingBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hides the connecting sheet, then expands the failed sheet with the raw error id. Here the
     * generic failure string is not substituted, unlike the custom layout.
     */
    private void showConnectFailed(@StringRes int error) {
        connectingBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        TextView descriptionTextView = connectFailedView.findViewById(R.id.external_connect_failed);
        descriptionTextView.setText(error);

        setupCloseButton(connectFailedView, connectFailedBehavior);
        connectFailedBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @MainThread
    private void showTutorial() {
        connectingBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        setupCloseButton(tutorialView, tutorialBehavior);
        tutorialBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        Button sendInstallLink = tutorialView.findViewById(R.id.send_install_link);
        sendInstallLink.setOnClickListener(v -> sendInstallLink());

        Button openReadyFor = tutorialView.findViewById(R.id.open_ready_for);
        openReadyFor.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            tutorialBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            finish();
        });
    }

    /**
     * On each finger-down, checks all three sheets before normal dispatch. The boolean results are
     * not used, and the event still goes to super even after a sheet was hidden and finish
     * requested.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideIfTappedOutside(ev, connectingView, connectingBehavior);
            hideIfTappedOutside(ev, connectFailedView, connectFailedBehavior);
            hideIfTappedOutside(ev, tutorialView, tutorialBehavior);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Acts only on an expanded sheet, comparing the tap's raw coordinates with the view's global
     * visible rect. Example: for a sheet visible from y=1200 to 2400, a tap at y=800 is outside,
     * so the sheet is hidden, the activity finishes and the method returns true. A null behavior
     * or any other state returns false.
     */
    private boolean hideIfTappedOutside(MotionEvent event, View view, BottomSheetBehavior<View> behavior) {
        if (behavior == null) {
            return false;
        }
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the screen slides in from the bottom, with exit
        // animation 0 for the screen behind it.
        overridePendingTransition(R.anim.bottom_in, 0);
        super.onCreate(savedInstanceState);
        switchDialogManager = new SwitchDialogManager();
        binding = ExternalSetupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initBottomSheets();
        viewModel = getViewModel(ExternalSetupViewModel.class);
        // State 1 expands the connecting sheet, 2 the failed sheet with the view model's error id,
        // and 3 the tutorial. Any other value changes nothing.
        viewModel.getConnectState().observe(this, state -> {
            if (state == 1) {
                showConnecting();
            } else if (state == 2) {
                showConnectFailed(viewModel.getErrorStringId());
            } else if (state == 3) {
                showTutorial();
            }
        });
        // Every emitted page value finishes this activity, including one that matches none of the
        // three names. A match starts the named screen first.
        viewModel.getPage().observe(this, page -> {
            if ("MainActivity".equals(page)) {
                goToMain();
            } else if ("DisplayActivity".equals(page)) {
                goToDisplay();
            } else if ("PcActivity".equals(page)) {
                goToPc();
            }
            finish();
        });
        viewModel.getConnectedDeviceName().observe(this, this::updateConnectPcName);
        // A true value hides each sheet that is not already hidden and then finishes. False leaves
        // the current sheet in place.
        viewModel.getConnectedLiveData().observe(this, connected -> {
            if (connected) {
                if (connectingBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    connectingBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (tutorialBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    tutorialBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (connectFailedBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    connectFailedBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                finish();
            }
        });
        observeViewModel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectingBehavior.removeBottomSheetCallback(bottomSheetCallback);
        tutorialBehavior.removeBottomSheetCallback(bottomSheetCallback);
        connectFailedBehavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug(tag, "onRequestPermissionsResult requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        // 2: share link permission request
        if (requestCode == 2) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendInstallLink();
            } else {
                boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
                AppLog.debug(tag, "onRequestPermissionsResult REQUEST_PERMISSION_SHARE_LINK shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale);
                if (!shouldShowRequestPermissionRationale) {
                    String message = getString(R.string.dialog_share_link_permission);
                    switchDialogManager.showRequestPermissionDialog(this, message, new SwitchDialogManager.DialogCallback() {

                        @Override
                        public void onConfirmed() {
                            requestLocationService();
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectingBehavior.addBottomSheetCallback(bottomSheetCallback);
        tutorialBehavior.addBottomSheetCallback(bottomSheetCallback);
        connectFailedBehavior.addBottomSheetCallback(bottomSheetCallback);
    }

}
