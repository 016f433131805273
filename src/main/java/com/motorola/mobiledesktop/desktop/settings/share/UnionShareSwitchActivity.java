/*
 * Settings screen for the file union transfer switch, showing a five-column grid of the entries
 * returned by BleDeviceUtils.getStrategies. Tapping the switch row computes the new state from the
 * switch, stores it through MotoDiscoveryManager, updates the on/off label and starts BLE
 * advertising with that flag. onResume reads the stored state again so the switch matches it each
 * time the screen returns. A second link opens the downloads folder.
 */
package com.motorola.mobiledesktop.desktop.settings.share;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;

import app.binding.ShareSwitchBinding;

import app.ble.BleDeviceUtils;

import app.share.ShareAdapter;

import app.util.AppLog;

import device.DeviceInfo;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

/**
 * An activity representing a list of file union transfer.
 */
public class UnionShareSwitchActivity extends BaseAppcompatActivity {
    private static final String TAG = "UnionShareSwitchActivity";

    private ShareSwitchBinding binding;
    private MotoDiscoveryManager discoveryManager;

    /**
     * Taken from BleDeviceUtils when the activity object is created, before onCreate, and passed
     * to the adapter once.
     */
    private List<DeviceInfo> shareItems = BleDeviceUtils.getStrategies();

    /**
     * Sets the switch, then picks the on or off label from the switch's checked state.
     */
    private void updateSwitchState(boolean on) {
        binding.fileUnionTransferSwitch.setChecked(on);
        binding.fileUnionTransferSwitchTv.setText(binding.fileUnionTransferSwitch.isChecked() ? getResources()
                .getString(R.string.on) : getResources().getString(R.string.off));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate()");
        binding = ShareSwitchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        discoveryManager = MotoDiscoveryManager.getInstance(this);
        binding.phoneLogoRv.setLayoutManager(new GridLayoutManager(this, 5));
        ShareAdapter adapter = new ShareAdapter();
        binding.phoneLogoRv.setAdapter(adapter);
        binding.fileUnionTransferSwitchRl.setOnClickListener(v -> {
            // The new state is the inverse of what the switch shows, read before anything is
            // updated.
            boolean isEnable = !binding.fileUnionTransferSwitch.isChecked();
            discoveryManager.setFileUnionTransferSwitch(isEnable);
            updateSwitchState(isEnable);
            // Advertising is started with the new flag, whether the switch was turned on or off.
            BleDeviceUtils.startAdvertiseWithFlag(this, isEnable);
        });
        binding.openFolderTv.setOnClickListener((v) -> DesktopUtils.openDownloads(this));
        adapter.setItems(shareItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored state, not the last click, sets the switch, so a change made elsewhere shows
        // when the screen resumes.
        updateSwitchState(discoveryManager.isFileUnionTransferSwitchOn());
    }
}
