/*
 * Shows the PC panel feature list held by the PcPanelSettingsManager singleton and hosts the
 * near-share action and the send-link-to-PC card. Tapping a row toggles that feature in the
 * manager, which rebuilds its list and calls dataChangeListener, which hands the list back to the
 * adapter. The near-share action builds a status helper whose statusListener either requests a
 * missing permission under request code 2, shows a location-off dialog, or opens the near-share
 * device dialog once everything is allowed. If a denied permission can no longer be prompted for,
 * a rationale dialog offers to open the app settings, at most once per request.
 */
package com.motorola.mobiledesktop.redkey;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.PcPanelSettingsBinding;
import app.media.model.MediaInfo;
import app.util.AppLog;
import app.util.PermissionUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.nearshare.NearShareDeviceDialog;
import com.motorola.mobiledesktop.redkey.adapter.PcPanelSettingsAdapter;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Arrays;
import java.util.List;

public class PcPanelSettingsActivity extends BaseAppcompatActivity {
    private static final String TAG = "PcPanelSettingsActivity";

    private PcPanelSettingsBinding binding;
    private PcPanelSettingsAdapter adapter;
    /**
     * Guards requestPermissionsOnce. It is reset to false each time a new runtime request is made
     * in onPermissionResult, so app settings open at most once per request.
     */
    private boolean permissionRequested = false;
    private SwitchDialogManager switchDialogManager;

    // Data change listener to receive update notifications from PcPanelSettingsManager
    private PcPanelSettingsManager.OnDataChangeListener dataChangeListener = new PcPanelSettingsManager.OnDataChangeListener() {
        @Override
        public void onDataChange(List<MediaInfo> items) {
            adapter.setItems(items);
        }
    };

    private PermissionAndSwitchStatusHelper.StatusListener statusListener = new PermissionAndSwitchStatusHelper.StatusListener() {
        @Override
        public void onPermissionResult(String[] permissions, boolean isAllowed, boolean needRequest) {
            if (!isAllowed) {
                AppLog.debug(TAG, "transfer permission not enough");
                // Only the first entry of permissions is checked; if it is already granted,
                // nothing is requested even though isAllowed is false.
                if (!PermissionUtils.isPermissionGranted(PcPanelSettingsActivity.this, permissions[0])) {
                    permissionRequested = false;
                    // Request code 2 must match the check in onRequestPermissionsResult, or the
                    // result is ignored.
                    requestPermissions(permissions, 2);
                }
            }
        }

        @Override
        public void onFullyAllowedChanged(boolean isAllowed) {
            if (isAllowed) {
                AppLog.debug(TAG, "share link hasPermission and location is on");
                NearShareDeviceDialog.newInstance().show(getSupportFragmentManager(), "NEAR_SHARE_FRAGMENT");
            }
        }

        @Override
        public void onSwitchChanged(String switchName, boolean isOn) {
            // Only the "LOCATION" switch is handled; any other switch name falls through with no
            // action.
            switch(switchName) {
                case "LOCATION":
                    if (!isOn) {
                        AppLog.debug(TAG, "transfer switch not enough");
                        switchDialogManager.showLocationOffDialog(PcPanelSettingsActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PcPanelSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        switchDialogManager = new SwitchDialogManager();
        // Register data change listener to monitor feature state changes
        PcPanelSettingsManager.getInstance().addListener(dataChangeListener);

        // Initialize RecyclerView
        binding.itemRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PcPanelSettingsAdapter();
        // The click position indexes the manager's current list, the same list object the adapter
        // received, so row order must match the manager's order. toggleItem saves the flipped
        // state and rebuilds that list, and the change reaches the adapter through
        // dataChangeListener.
        adapter.setOnItemClickListener(position -> {
            MediaInfo mediaInfo = PcPanelSettingsManager.getInstance().getItems().get(position);
            PcPanelSettingsManager.getInstance().toggleItem(mediaInfo.getType());
        });
        adapter.setItems(PcPanelSettingsManager.getInstance().getItems());
        binding.itemRecycler.setAdapter(adapter);
        binding.mainDownloadTip.setText(DesktopUtils.getDownloadTip());

        binding.nearShareAction.setOnClickListener(view -> {
            checkSharePermission();
        });

        binding.hideSendLinkToPcLayout.setOnClickListener(view -> {
            // The card is hidden right away instead of waiting for the next onResume.
            DesktopUtils.disableSendLinkToPc(this);
            updateSwitchVisibility();
        });
    }

    private void checkSharePermission() {
        // Each tap builds a new helper; the status listener must be attached before refreshStatus
        // so its callbacks are delivered.
        PermissionAndSwitchStatusHelper helper =
                new PermissionAndSwitchStatusHelper(this);
        helper.setExtraPermissions(PermissionAndSwitchStatusHelper.SHARE_LINK_PERMISSIONS).markLocationOn().setStatusListener(statusListener);
        helper.refreshStatus();
        helper.destroy();
    }

    @Override
    protected void onDestroy() {
        // Unregister data change listener
        PcPanelSettingsManager.getInstance().removeListener(dataChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home ) {
            // The activity finishes on the toolbar home button, but the item is still passed to
            // the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug(TAG, "onRequestPermissionsResult requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));

        // An empty grantResults array means the request was interrupted, so neither branch runs.
        if (requestCode == 2 && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkSharePermission();
            } else {
                boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
                AppLog.debug(TAG, "onRequestPermissionsResult REQUEST_PERMISSION_SHARE_LINK shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale);
                // After a denial, false usually means the system dialog will no longer appear, so
                // the user is offered the app settings instead.
                if (!shouldShowRequestPermissionRationale) {
                    String permissionRationale = getString(R.string.dialog_share_link_permission);
                    switchDialogManager.showRequestPermissionDialog(this, permissionRationale, new SwitchDialogManager.DialogCallback() {
                        @Override
                        public void onConfirmed() {
                            requestPermissionsOnce();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            }
        }
    }

    private void requestPermissionsOnce() {
        // For example, the first confirm opens settings and sets the flag; a second confirm does
        // nothing until onPermissionResult clears the flag with a new request.
        if (permissionRequested) { // prompt only once
            return;
        }
        permissionRequested = true;
        PermissionUtils.openAppSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The send-link setting may have changed while the activity was away, so visibility is
        // checked again on every resume.
        updateSwitchVisibility();
    }

    private void updateSwitchVisibility() {
        // GONE removes the card from layout instead of leaving an empty gap.
        binding.sendLinkToPcCard.setVisibility(DesktopUtils.isSendLinkToPc(this) ? View.VISIBLE : View.GONE);
    }

}
