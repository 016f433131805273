/*
 * Builds the desktop settings screen and ties each control to a stored setting: BLE advertising
 * switch and policy, connection confirmation, file transfer, clipboard sharing, trackpad, touch
 * mode, Bluetooth pairing, device name and the trusted-device list. onCreate reads the stored
 * values from MotoDiscoveryManager and other managers and pushes them into the controls. Those
 * programmatic updates do not write anything back, either because the state is set before the
 * listener is attached or because the listener ignores changes whose view is not pressed. onResume
 * re-reads three switches. Renaming goes through a dialog whose EditText is kept in a field, so
 * both the OK button and the keyboard's Done action reach saveDeviceName.
 */
package com.motorola.mobiledesktop.desktop.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.binding.SettingsBinding;

import app.ble.BleDeviceUtils;

import ble.BleConstants;

import app.device.entity.PairedDevice;

import app.util.AppLog;
import app.util.BleBroadcastHelper;
import app.util.DeviceHelper;
import app.util.PrefsHelper;
import app.util.SettingsUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.R4ConnectivityManager;
import com.motorola.mobiledesktop.db.AppDatabase;
import com.motorola.mobiledesktop.dbg.MetricsActivity;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.desktop.settings.managepcnotification.SyncNotificationClipboardActivity;
import com.motorola.mobiledesktop.desktop.settings.share.UnionShareSwitchActivity;
import com.motorola.mobiledesktop.input.R4InputManager;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.List;

public class SettingsActivity extends BaseAppcompatActivity implements TextView.OnEditorActionListener {

    /**
     * Number of taps on connectToDevice that opens MetricsActivity; with 6, the sixth tap opens it
     * and the count restarts, so every sixth tap after that does too.
     */
    private static int clickThreshold = 6;

    private static final String TAG = "SettingsActivity";

    /**
     * Taps counted since MetricsActivity was last opened; not persisted, so each new activity
     * instance starts again at zero.
     */
    private int clickCount = 0;

    private PrefsHelper prefs;

    /**
     * This default is replaced in onCreate by the Settings.Global device_name value and later by
     * each saved rename; it seeds the rename dialog's text.
     */
    private String deviceName = Build.MODEL;

    /**
     * Kept so onEditorAction can dismiss the rename dialog when Done is pressed on the keyboard.
     */
    private AlertDialog nameDialog;

    /**
     * Reassigned by createRenameView each time a dialog is built, so the OK button and the show
     * listener always read the field of the latest dialog.
     */
    private EditText nameEditText;

    private MotoDiscoveryManager discoveryManager;

    private SwitchDialogManager switchDialogManager;

    private SettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchDialogManager = new SwitchDialogManager();
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Called for its side effect only; the instance is not kept
        AppDatabase.getInstance(getApplicationContext());
        prefs = new PrefsHelper(this, "qc_sp_data");
        discoveryManager = MotoDiscoveryManager.getInstance(this);
        int bleServiceStartPolicy = discoveryManager.getBleServiceStartPolicy();
        boolean bleServiceSwitch = discoveryManager.isBleServiceSwitchOn();
        boolean bluetoothPairingSwitch = discoveryManager.isBluetoothPairingSwitchOn();

        AppLog.debug(TAG, "onCreate() bleServiceStartPolicy=" + bleServiceStartPolicy
                + ", bleServiceSwitch=" + bleServiceSwitch
                + ", bluetoothPairingSwitch=" + bluetoothPairingSwitch);
        binding.connectToDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // Testing for equality is enough because the count is reset to zero as soon as it
                // reaches the threshold.
                if (clickCount == clickThreshold) {
                    startActivity(new Intent(SettingsActivity.this, MetricsActivity.class));
                    clickCount = 0;
                }
            }
        });
        // Runs before the group's listener is attached below, so this initial check does not
        // restart advertising; 2 selects visibleAlwaysRb, 3 selects unlocked_rb, and any other
        // stored value leaves both unchecked.
        switch (bleServiceStartPolicy) {
            case 2:
                binding.bleServicePolicyRg.check(R.id.visibleAlwaysRb);
                break;
            case 3:
                binding.bleServicePolicyRg.check(R.id.unlocked_rb);
                break;

        }

        binding.bleServiceSwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            AppLog.debug(TAG, "bleServiceSwitch onCheckedChanged isCheck=" + isCheck);
            // A programmatic setChecked, like the one just below in onCreate, leaves the view
            // unpressed and is ignored here, so only user taps change advertising and the stored
            // switch.
            if (!compoundButton.isPressed()) {
                AppLog.debug(TAG, "bleServiceSwitch onCheckedChanged return");
                return;
            }
            // Turning the switch on starts advertising with the current nonce-based device id
            // bytes; turning it off calls restartAdvertise instead. In both cases the two policy
            // radio buttons are enabled only while the switch is on.
            if (isCheck) {
                // Advertises with the currently saved policy value.
                BleDeviceUtils.startAdvertiseWithId(getApplicationContext(), discoveryManager.getBleServiceStartPolicy(),
                        BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
                discoveryManager.setBleServiceSwitch(true);
                binding.visibleAlwaysRb.setEnabled(true);
                binding.unlockedRb.setEnabled(true);
            } else {
                BleDeviceUtils.restartAdvertise(getApplicationContext());
                discoveryManager.setBleServiceSwitch(false);
                binding.visibleAlwaysRb.setEnabled(false);
                binding.unlockedRb.setEnabled(false);
            }
        });
        // The listener is already attached at this point, but its isPressed guard keeps this
        // initial setChecked from touching advertising; the radio buttons get the same enabled
        // state the listener would set.
        if (bleServiceSwitch) {
            AppLog.debug(TAG, "onCreate() bleServiceSwitch setChecked true");
            binding.bleServiceSwitch.setChecked(true);
            binding.visibleAlwaysRb.setEnabled(true);
            binding.unlockedRb.setEnabled(true);
        } else {
            AppLog.debug(TAG, "onCreate() bleServiceSwitch setChecked false");
            binding.bleServiceSwitch.setChecked(false);
            binding.visibleAlwaysRb.setEnabled(false);
            binding.unlockedRb.setEnabled(false);
        }

        // Attached after the initial check above, so only later selections fire it; each one
        // stores the policy and immediately advertises with that same value, using the same 2 and
        // 3 mapping as the initial read.
        binding.bleServicePolicyRg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.visibleAlwaysRb) {
                AppLog.debug(TAG, "bleServiceStartPolicyRg onCheckedChanged readyfor_on_rb");
                discoveryManager.setBleServiceStartPolicy(2);
                BleDeviceUtils.startAdvertiseWithId(getApplicationContext(),
                        2,
                        BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
            } else if (checkedId == R.id.unlocked_rb) {
                AppLog.debug(TAG, "bleServiceStartPolicyRg onCheckedChanged unlocked_rb");
                discoveryManager.setBleServiceStartPolicy(3);
                BleDeviceUtils.startAdvertiseWithId(getApplicationContext(),
                        3,
                        BleBroadcastHelper.getCurrentNonceDeviceIdBytes(getApplicationContext()));
            }
        });
        // The stored value is applied before the listener exists, so it is not written back; later
        // unpressed changes are ignored as well.
        binding.connectionConfirmSwitch.setChecked(DesktopUtils.isAskEveryTime(this));
        binding.connectionConfirmSwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (!compoundButton.isPressed()) {
                AppLog.debug(TAG, "bleServiceSwitch onCheckedChanged return");
                return;
            }
            if (isCheck) {
                DesktopUtils.setAskEveryTime(this, true);
            } else {
                DesktopUtils.setAskEveryTime(this, false);
            }
        });

        // Called before the listeners below are attached; onResume calls these again later, when
        // the isPressed guards keep the refresh from being stored.
        refreshFileTransferSwitch();
        refreshUnionTransferSwitch();

        // toggle file transfer.
        binding.fileTransferSwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (!compoundButton.isPressed()) {
                AppLog.debug(TAG, "fileTransferSwitch onCheckedChanged return");
                return;
            }
            discoveryManager.setFileTransferSwitch(isCheck);
        });
        binding.fileUnionTransferSwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (!compoundButton.isPressed()) {
                AppLog.debug(TAG, "fileUnionTransferSwitch onCheckedChanged return");
                return;
            }
            // Unlike the plain file transfer switch, which only stores its value, the union switch
            // also updates the advertising flag, so the BLE broadcast reflects the change right
            // away.
            discoveryManager.setFileUnionTransferSwitch(isCheck);
            BleDeviceUtils.startAdvertiseWithFlag(this, isCheck);
        });

        // Starts empty; the background thread below fills it once the paired devices are loaded.
        TrustedDevicesAdapter adapter = new TrustedDevicesAdapter();
        binding.trustedDevicesListView.setAdapter(adapter);

        binding.trustedDevicesListView.setOnItemClickListener((parent, view, position, id) -> {
            // The list stays disabled until the dialog is confirmed or cancelled, so a second tap
            // cannot open another removal dialog meanwhile.
            binding.trustedDevicesListView.setEnabled(false);
            PairedDevice device = (PairedDevice) parent.getAdapter().getItem(position);
            if (device != null) {
                SwitchDialogManager.DialogCallback deleteCallback = new SwitchDialogManager.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        binding.trustedDevicesListView.setEnabled(true);
                    }

                    @Override
                    public void onConfirmed() {
                        // Deletion, cache reload and the secret-key message run in this order on a
                        // worker thread, so the cache is rebuilt after the device is gone; the
                        // adapter row below is removed at once without waiting for them.
                        new Thread(() -> {
                            AppLog.debug(TAG, "delete:" + device.toString());
                            DeviceHelper.getInstance()
                                    .deletePairedDevice(getApplicationContext(), device.deviceId);
                            MotoDiscoveryManager.getInstance(SettingsActivity.this)
                                    .loadConnectedAndTrustedDevicesToCache();
                            R4ConnectivityManager.getInstance(getApplicationContext()).sendDeleteSecretKey(device);
                        }).start();

                        adapter.deleteItem(position);
                        binding.trustedDevicesListView.setEnabled(true);
                    }
                };
                switchDialogManager.showRemoveTrustedDeviceDialog(this, device.deviceName, deleteCallback);
            }
        });

        // Read straight from Settings.Global, while saveDeviceName writes through
        // MotoDesktopCoreManager; this replaces the Build.MODEL default.
        deviceName = Settings.Global.getString(getContentResolver(), "device_name");
        binding.deviceNameTv.setText(deviceName);
        binding.deviceNameEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
        // Paired devices are read on a worker thread, and the adapter is updated back on the UI
        // thread, where notifyDataSetChanged has to run.
        new Thread(() -> {
            List<PairedDevice> pairedDevices = DeviceHelper.getInstance().getPairedDevices();
            runOnUiThread(() -> adapter.updateDataset(pairedDevices));

            for (PairedDevice pairedDevice : pairedDevices) {
                AppLog.debug(TAG, "onCreate() " + pairedDevice.toString());
            }
        }).start();
        // open the manage pc notification page
        binding.manageePcNotificationLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, SyncNotificationClipboardActivity.class);
                startActivity(intent);
            }
        });

        binding.allowUnionUnpaired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, UnionShareSwitchActivity.class);
                startActivity(intent);
            }
        });

        // This switch is for transfer notification and clipboard.
        binding.notificationClipboardSwitch.setOnClickListener(v -> {
            AppLog.debug(TAG, "notificationClipboardSwitch click ");
            // A click listener rather than a checked-change listener, so the setChecked in
            // refreshClipboardSwitch does not fire it; isChecked already returns the toggled state
            // when the click arrives.
            boolean on = binding.notificationClipboardSwitch.isChecked();
            InstantSharingManager manager = InstantSharingManager.getInstance(this);
            manager.setEnabled(on);
        });

        // for trackpad
        binding.switchTrackpad.setChecked(isTrackpadEnabled());
        // The initial state is set before this listener is attached, so it is not written back.
        // Each change writes ready_for_trackpad (1 for on, 0 for off) only when the stored state
        // differs, so a repeated state causes no write.
        binding.switchTrackpad.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!isTrackpadEnabled()) { // On
                    MotoDesktopCoreManager.getInstance(getApplicationContext()).putInt("ready_for_trackpad", 1);
                }
            } else {
                if (isTrackpadEnabled()) { // Off
                    MotoDesktopCoreManager.getInstance(getApplicationContext()).putInt("ready_for_trackpad", 0);
                }
            }
        });
        // for touch mode
        binding.switchTouchMode.setChecked(R4InputManager.getInstance(this).isTouchModeEnabled());
        // Read before the listener is attached; with no isPressed guard, every later change sets
        // touch mode to 1 or 0.
        binding.switchTouchMode.setOnCheckedChangeListener(
                (buttonView, isChecked) -> R4InputManager.getInstance(SettingsActivity.this)
                        .setTouchMode(isChecked ? 1 : 0));

        // Without BLE support the pairing label and group are hidden and no listener is
        // registered, so the pairing setting is neither shown nor changed here.
        if (!BleConstants.isBleSupported()) {
            AppLog.debug(TAG, "isPairFeatureEnabled is false, hide the bluetooth pairing settings");
            binding.bluetoothPairingTv.setVisibility(View.GONE);
            binding.bluetoothPairingRg.setVisibility(View.GONE);
        } else {
            binding.bluetoothPairingRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Tests the newly checked radio button, not the group, so the check calls
                    // below, which press nothing, are not stored.
                    if (!group.findViewById(checkedId).isPressed()) {
                        AppLog.debug(TAG, "bluetoothPairingRg onCheckedChanged return");
                        return;
                    }

                    if (checkedId == R.id.bluetoothPairingOnRb) {
                        AppLog.debug(TAG, "setBluetoothPairingSwitch true");
                        discoveryManager.setBluetoothPairingSwitch(true);
                    } else if (checkedId == R.id.bluetoothPairingOffRb) {
                        AppLog.debug(TAG, "setBluetoothPairingSwitch false");
                        discoveryManager.setBluetoothPairingSwitch(false);
                    }
                }
            });

            // This initial selection happens after the listener is attached; the isPressed guard
            // above keeps it from storing anything.
            if (bluetoothPairingSwitch) {
                binding.bluetoothPairingRg.check(R.id.bluetoothPairingOnRb);
            } else {
                binding.bluetoothPairingRg.check(R.id.bluetoothPairingOffRb);
            }
        }
        // Both rows are hidden first, then isPrcDevice picks the one to show: the union transfer
        // row when true, the plain file transfer row when false.
        binding.fileTransferRl.setVisibility(View.GONE);
        binding.fileUnionTransferRl.setVisibility(View.GONE);
        // only one of the two file transfer switches is shown
        if (DesktopUtils.isPrcDevice()) {
            binding.fileUnionTransferRl.setVisibility(View.VISIBLE);
        } else {
            binding.fileTransferRl.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this instance's references to the rename dialog, its EditText and the prefs
        // helper.
        nameDialog = null;
        nameEditText = null;
        prefs = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME Done action saves the name and closes the dialog; returning true consumes
        // it, while any other action returns false so default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applyDeviceName(v.getText().toString());
            if (nameDialog != null && nameDialog.isShowing()) {
                nameDialog.dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes this screen, and the event is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Re-reads the clipboard, union transfer and file transfer states on every resume; the
        // isPressed guards and the click-only clipboard listener keep these updates from being
        // written back.
        super.onResume();
        refreshClipboardSwitch();
        refreshUnionTransferSwitch();
        refreshFileTransferSwitch();
    }

    private void refreshFileTransferSwitch() {
        binding.fileTransferSwitch.setChecked(discoveryManager.isFileTransferSwitchOn());
    }

    private void refreshUnionTransferSwitch() {
        binding.fileUnionTransferSwitch.setChecked(discoveryManager.isFileUnionTransferSwitchOn());
    }

    private void refreshClipboardSwitch() {
        binding.notificationClipboardSwitch.setChecked(InstantSharingManager.getInstance(this).isEnabled());
    }

    /**
     * Builds a new dialog on every call, seeded with the current deviceName; OK saves whatever
     * nameEditText holds, and Cancel only closes the dialog.
     */
    private void showRenameDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme).setTitle(R.string.settings_device_name).setView(createRenameView(
                deviceName)).setPositiveButton(android.R.string.ok,
                (dialog, which) -> applyDeviceName(nameEditText.getText().toString())).setNegativeButton(
                android.R.string.cancel, null);
        nameDialog = dialogBuilder.create();
        // When the dialog appears, focus moves to the name field and the soft keyboard is
        // requested for it; if focus cannot be taken, no keyboard is requested.
        nameDialog.setOnShowListener((dialog) -> {
            if (nameEditText != null && nameEditText.requestFocus()) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        nameDialog.show();
    }

    /**
     * Shared path for the OK button and the IME Done action.
     */
    private void applyDeviceName(String name) {
        saveDeviceName(name);
    }

    /**
     * Stores the name exactly as given, even if empty, then updates the cached field and the label
     * so the next rename dialog starts from it.
     */
    private void saveDeviceName(String name) {
        Log.d(TAG, "setSettingsGlobalDeviceName: " + name);
        MotoDesktopCoreManager.getInstance(this).putString("device_name", name);
        deviceName = name;
        binding.deviceNameTv.setText(deviceName);
    }

    /**
     * Filters are installed before setText, so the preset name also passes through
     * DeviceNameFilter's 248-byte limit.
     */
    private View createRenameView(String name) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_edit_text, null);
        nameEditText = view.findViewById(R.id.edittext);
        InputFilter[] filters = {
                new DeviceNameFilter()
        };
        nameEditText.setFilters(filters);
        nameEditText.setText(name);
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setSelection(nameEditText.getText().length());
        }
        nameEditText.setSelection(nameEditText.getText().length());
        // Routes the keyboard's Done action to this activity's onEditorAction.
        nameEditText.setOnEditorActionListener(this);
        return view;
    }

    // for trackpad
    private boolean isTrackpadEnabled() {
        // True only when the stored trackpad state equals 1; any other value counts as off.
        return SettingsUtils.getTrackpadReadyState(this) == 1;
    }

}
