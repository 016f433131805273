/*
 * Settings screen for choosing which apps' notifications are forwarded, switching the feature on
 * or off, and picking one paired device or none. onCreate wires the listeners, then loadDevices
 * fills appItems synchronously and builds the device radio buttons once a background lookup
 * finishes. selectedPackages mirrors the package set stored in InstantSharingManager, and every
 * row toggle writes the whole set back. applyDeviceChange stops the radio group listener from
 * saving a device when the check change comes from preselecting the stored device rather than from
 * the user. The manager's package-set listener reloads the app rows and is cleared in onDestroy.
 */
package com.motorola.mobiledesktop.desktop.settings.managepcnotification;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.ManagePcNotificationBinding;
import app.binding.PairedDeviceItemBinding;

import app.device.entity.PairedDevice;

import app.model.SelectableAppInfo;

import app.util.AppLog;
import app.util.DeviceHelper;

import com.motorola.mobiledesktop.appstream.AppInfo;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.manager.InstantSharingManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SyncNotificationClipboardActivity extends BaseAppcompatActivity {
    private static final String TAG = "SyncNotificationClipboardActivity";

    private ManagePcNotificationBinding binding;
    /**
     * The adapter holds this same list instance, so loadApps clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<SelectableAppInfo> appItems = new ArrayList<>();
    private Set<String> selectedPackages = new HashSet<>();
    /**
     * Each device's index in this list is used as its radio button id, and the id equal to the
     * list size means "None".
     */
    private List<PairedDevice> pairedDevices = new ArrayList<>();
    //mark whether the device selection is changed by user
    private boolean applyDeviceChange = true;

    /**
     * loadApps runs first on the calling thread, so appItems is filled before onCreate hands it to
     * the adapter; only the device lookup runs on the new thread.
     */
    private void loadDevices() {
        loadApps();
        new Thread(() -> {
            pairedDevices.addAll(DeviceHelper.getInstance().getPairedDevices());
            final String selectedRealId =
                    InstantSharingManager.getInstance(getApplicationContext()).getPairedDeviceOrNull();
            final String selectedSn =
                    DeviceHelper.getInstance().getSnByRealDeviceId(getApplicationContext(), selectedRealId);
            runOnUiThread(() -> {
                // The lookup can finish after the user has left the screen, and inflating views
                // into a finishing activity is skipped.
                if (isDestroyed() || isFinishing()) {
                    AppLog.debug(TAG, "no need refresh UI");
                    return;
                }
                AppLog.debug(TAG, "selectedRealId: " + selectedRealId + ", selectedSn:"
                        + selectedSn + ", pairedDeviceList:" + pairedDevices);
                // Both views are hidden first, and exactly one of them is shown again below
                // depending on whether any device is paired.
                binding.pairedDeviceRg.setVisibility(View.GONE);
                binding.noPaireDeviceTv.setVisibility(View.GONE);
                if (pairedDevices.size() == 0) {
                    binding.noPaireDeviceTv.setVisibility(View.VISIBLE);
                } else {
                    binding.pairedDeviceRg.setVisibility(View.VISIBLE);
                    for (int i = 0; i < pairedDevices.size(); i++) {
                        PairedDeviceItemBinding pairedDeviceItemBinding
                                = PairedDeviceItemBinding.inflate(getLayoutInflater());
                        pairedDeviceItemBinding.radioButton.setText(pairedDevices.get(i).deviceName);
                        // The id equals the list index, which lets the check-change listener map
                        // checkedId straight back to pairedDevices.
                        pairedDeviceItemBinding.radioButton.setId(i);
                        // A device matches the stored selection by real device id or by serial
                        // number. An empty serial is skipped so it cannot match an empty serial
                        // returned for the selection.
                        if (pairedDevices.get(i).deviceId.equals(selectedRealId)
                                || (!TextUtils.isEmpty(pairedDevices.get(i).sn)
                                && pairedDevices.get(i).sn.equals(selectedSn))) {
                            // When a checked button is added to a RadioGroup, the group reports it
                            // to its check-change listener. Clearing the flag makes the listener
                            // skip saving this preselection, and the listener sets the flag back
                            // to true.
                            applyDeviceChange = false;
                            pairedDeviceItemBinding.radioButton.setChecked(true);
                        } else {
                            pairedDeviceItemBinding.radioButton.setChecked(false);
                        }
                        binding.pairedDeviceRg.addView(pairedDeviceItemBinding.getRoot());
                    }
                    // The trailing "None" button gets id pairedDevices.size(), one past the last
                    // device index. With two devices, the ids are 0, 1 and 2.
                    final PairedDeviceItemBinding pairedDeviceItemBinding =
                            PairedDeviceItemBinding.inflate(getLayoutInflater());
                    pairedDeviceItemBinding.radioButton.setText(getString(R.string.none));
                    pairedDeviceItemBinding.radioButton.setId(pairedDevices.size());
                    // "None" is preselected only when the manager stores no device, and the flag
                    // is cleared for the same reason as for a preselected device.
                    final boolean isSharingEmptyDevice = TextUtils.isEmpty(InstantSharingManager
                            .getInstance(getApplicationContext()).getPairedDeviceOrNull());
                    if (isSharingEmptyDevice) {
                        applyDeviceChange = false;
                    }
                    pairedDeviceItemBinding.radioButton.setChecked(isSharingEmptyDevice);
                    binding.pairedDeviceRg.addView(pairedDeviceItemBinding.getRoot());
                }
            });
        }).start();
    }

    /**
     * Collects notification-capable apps from every running user profile and turns them into
     * selectable rows, with the selection taken from the stored package set. Managed-profile apps
     * are appended after personal ones, so when a package exists in both, the dedup keeps the
     * personal entry.
     */
    private void loadApps() {
        selectedPackages.clear();
        appItems.clear();
        selectedPackages.addAll(InstantSharingManager.getInstance(this).getNotificationPkgs());
        List<AppInfo> appInfos = new ArrayList<>();
        List<AppInfo> wpAppInfos = new ArrayList<>();
        final UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            final List<UserHandle> profiles = userManager.getUserProfiles();
            if (profiles != null) {
                AppLog.debug(TAG, "loadNtfData profiles=" + profiles);
                for (UserHandle uh : profiles) {
                    int userId = uh.getIdentifier();
                    // Stopped profiles contribute no apps and are only logged.
                    if (userManager.isUserRunning(uh)) {
                        AppLog.debug(TAG, "loadNtfData userId=" + userId);
                        if (userManager.isManagedProfile(userId)) {
                            wpAppInfos.addAll(DesktopUtils.getNotificationAppList(this, userId));
                        } else {
                            appInfos.addAll(DesktopUtils.getNotificationAppList(this, userId));
                        }
                    } else {
                        AppLog.debug(TAG, "loadNtfData isUserRunning false, userId=" + userId);
                    }
                }
            }
        }
        AppLog.debug(TAG, "loadNtfData appInfos=" + appInfos);
        AppLog.debug(TAG, "loadNtfData wpAppInfos=" + wpAppInfos);
        appInfos.addAll(wpAppInfos);
        final Map<String, AppInfo> appInfoMap = new HashMap<>();
        // The first AppInfo for each package wins, and later duplicates from other profiles are
        // dropped.
        appInfos.stream().forEach(appInfo -> {
            AppInfo fromMap = appInfoMap.get(appInfo.pkg);
            if (fromMap == null) {
                appInfoMap.put(appInfo.pkg, appInfo);
            }
        });
        final List<AppInfo> sortedAppInfoList =
                appInfoMap.values().stream().collect(Collectors.toList());
        for (AppInfo appInfo : sortedAppInfoList) {
            SelectableAppInfo selectableAppInfo = new SelectableAppInfo();
            selectableAppInfo.setIcon(appInfo.icon);
            selectableAppInfo.setPackageName(appInfo.pkg);
            selectableAppInfo.setLabel(appInfo.name);
            selectableAppInfo.setSelected(isPackageSelected(appInfo.pkg));
            appItems.add(selectableAppInfo);
        }
        // HashMap values come in no fixed order, so the rows are sorted by SelectableAppInfo's natural
        // ordering.
        Collections.sort(appItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate()");
        binding = ManagePcNotificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.appsRv.setLayoutManager(new LinearLayoutManager(this));
        ManagePcNotificationAdapter adapter = new ManagePcNotificationAdapter();
        binding.appsRv.setAdapter(adapter);
        // Each row toggle adds or removes that package, then stores the full set rather than just
        // the change.
        adapter.setChangeListener(selectableAppInfo -> {
            if (selectableAppInfo.isSelected()) {
                selectedPackages.add(selectableAppInfo.getPackageName());
            } else {
                selectedPackages.remove(selectableAppInfo.getPackageName());
            }
            InstantSharingManager.getInstance(this).setNotificationPkgs(this, selectedPackages);
        });
        // Tapping the row flips the switch, stores the new state, then updateSwitchState shows or
        // hides the app list to match.
        binding.allRl.setOnClickListener(v -> {
            binding.allSwitch.setChecked(!binding.allSwitch.isChecked());
            InstantSharingManager.getInstance(this).setEnabled(binding.allSwitch.isChecked());
            AppLog.debug(TAG, "mBinding.allCb.isChecked() :" + binding.allSwitch.isChecked());
            updateSwitchState(binding.allSwitch.isChecked());
        });
        binding.pairedDeviceRg.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                // Any id past the last device index, which is the "None" button, maps to no
                // device. With two devices, checkedId 2 gives 2 > 1, so deviceId is null.
                final String deviceId = checkedId > pairedDevices.size() - 1 ? null
                        : pairedDevices.get(checkedId).nonceDeviceId;
                // The list holds a nonce id that DeviceHelper turns into the real id. An empty id
                // stays null, so choosing "None" stores a null device.
                final String realDeviceId = TextUtils.isEmpty(deviceId) ? null
                        : DeviceHelper.getInstance().getRealDeviceId(getApplication(), deviceId);
                AppLog.debug(TAG, "checkedId " + checkedId + "; deviceId "
                        + deviceId + "; realDeviceId  :" + realDeviceId
                        + " user checked: " + applyDeviceChange);
                //ignore RadioGroup default onCheckChanged if user does not select any item
                if (applyDeviceChange) {
                    InstantSharingManager.getInstance(getApplicationContext()).setPairedDevice(realDeviceId);
                }
                // Reset after every callback so the next check change, which comes from the user,
                // is saved.
                applyDeviceChange = true;
            } catch (Exception e) {
                AppLog.error(TAG, "pairedDeviceRg onClicked error ", e);
            }
        });
        // The radio group listener is set before loadDevices, so it is in place when the
        // preselected buttons are added to the group.
        loadDevices();
        adapter.setItems(appItems);
        InstantSharingManager manager = InstantSharingManager.getInstance(this);
        updateSwitchState(manager.isEnabled());
        // When the stored package set changes, appItems is rebuilt and handed back to the adapter
        // on the UI thread so it redraws.
        manager.setPkgSetListener(() -> {
            loadApps();
            runOnUiThread(() -> {
                adapter.setItems(appItems);
            });
        });
        manager.setEnteredNotificationEditorUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so the manager stops calling back into this destroyed activity.
        InstantSharingManager.getInstance(this).clearPkgSetListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar home button closes the screen, and the event is still passed to the
        // superclass.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private boolean isPackageSelected(String pkg) {
        return selectedPackages.contains(pkg);
    }

    /**
     * Besides the switch and its on/off label, the off state shows the description text, hides the
     * content area and disables the card. The on state reverses all three.
     */
    private void updateSwitchState(boolean on) {
        binding.allSwitch.setChecked(on);
        binding.allTv.setText(binding.allSwitch.isChecked() ? getResources()
                .getString(R.string.on) : getResources().getString(R.string.off));
        if (!on) {
            binding.offDesTv.setVisibility(View.VISIBLE);
            binding.contentLl.setVisibility(View.GONE);
            binding.allCardView.setEnabled(false);
        } else {
            binding.offDesTv.setVisibility(View.GONE);
            binding.contentLl.setVisibility(View.VISIBLE);
            binding.allCardView.setEnabled(true);
        }
    }
}
