/*
 * Shows a bottom-sheet screen that takes content shared from another app, either stream URIs or
 * plain text when there are none, and sends it to a nearby computer picked from a discovered
 * device list. handleShareIntent fills sharedUris, isSendText and sendText, which updateHeader and
 * the adapter then read. While resumed, deviceListCallback rebuilds deviceList on each discovery
 * update and calls updateDeviceList to redraw the four-per-page carousel and its indicator dots. A
 * file click goes through fileExUnionManager for union devices and fileExServiceHelper otherwise,
 * once storage permission is granted. Bluetooth, Wi-Fi and location checks start in onCreate, and
 * the helpers and listeners they register are released in onDestroy.
 */
package com.motorola.mobiledesktop.files.phone2pc;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.Phone2PcFilesTransferBinding;

import app.runtime.ShareTransferManager;

import app.util.AppLog;
import app.util.PermissionUtils;
import app.util.SettingsUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import com.motorola.mobiledesktop.desktop.pc.PcViewCallback;
import com.motorola.mobiledesktop.desktop.permissionandswitch.PermissionAndSwitchStatusHelper;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.desktop.settings.SettingsActivity;
import com.motorola.mobiledesktop.desktop.settings.share.UnionShareSwitchActivity;
import com.motorola.mobiledesktop.files.FilesSendPrepareModel;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.scan.CameraActivity;
import com.motorola.mobiledesktop.service.FileExServiceHelper;
import com.motorola.mobiledesktop.service.ServiceHelperFactory;
import com.motorola.readyfor.plugin.appstreaming.R;

import desktop.cache.SendFilesStateCache;

import fileunion.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class Phone2PcFilesTransferActivity extends BaseAppcompatActivity {
    private static final String TAG = "Phone2PcFilesTransferActivity";
    private Phone2PcFilesTransferAdapter adapter;
    /**
     * Defaults to true in the constructor but is overwritten in onCreate from DeviceInfo; when
     * false, fileExUnionManager stays null and union devices are filtered out of deviceList.
     */
    private boolean allowFileExUnion;
    private BottomSheetBehavior<View> bottomSheet;
    private Phone2PcFilesTransferBinding binding;
    private PermissionAndSwitchStatusHelper bluetoothPermissionRequester;
    private DeviceBean selectedDevice;
    private MotoDiscoveryManager discoveryManager;
    /**
     * Rebuilt in place by deviceListCallback under the activity lock; the same list object is
     * handed to the adapter on each refresh.
     */
    private List<DeviceBean> deviceList;
    private FileExServiceHelper fileExServiceHelper;
    private ShareTransferManager fileExUnionManager;
    private boolean isSendText;
    private LinearLayoutManager layoutManager;
    /**
     * Holds an item position, not a page number; the current page is always derived as this value
     * divided by four.
     */
    private int lastIndicatorPosition;
    private ObjectAnimator scrollAnimator;
    private String sendText;
    /**
     * Taken from SendFilesStateCache.getInstance() in onCreate, where removeInactiveDevices is
     * called on it once.
     */
    private SendFilesStateCache sessionTracker;
    private SwitchDialogManager switchDialogManager;
    private PermissionAndSwitchStatusHelper transferPermissionRequester;
    private List<Uri> sharedUris;
    /**
     * Set to true the first time app settings are opened and not reset anywhere in this class, so
     * the settings screen opens at most once per activity instance.
     */
    private boolean settingsOpened;
    private ReadyForCapabilityManager readyForCapabilityManager;
    /**
     * Read from the "RF_REMOVED_LOCATION" intent extra (false when absent) and passed to
     * FilesSendPrepareModel for each file send.
     */
    private boolean removedLocation;

    public Phone2PcFilesTransferActivity() {
        this.deviceList = new ArrayList();
        this.settingsOpened = false;
        this.isSendText = false;
        this.allowFileExUnion = true;
        this.sharedUris = new ArrayList();
    }

    /**
     * The list argument is ignored; the device list is re-queried from discoveryManager for
     * service id 2 and filtered so union devices appear only when allowFileExUnion is set. The
     * work runs on the UI thread, and the lock keeps the clear-and-refill of deviceList from
     * interleaving with another update.
     */
    private PcViewCallback deviceListCallback = list -> runOnUiThread(() -> {
        synchronized (Phone2PcFilesTransferActivity.this) {
            List<DeviceBean> deviceListByServiceId = discoveryManager.getDeviceListByServiceId(2);
            deviceList.clear();
            deviceList.addAll(ShareTransferManager.filterDevices(allowFileExUnion, deviceListByServiceId));
            AppLog.debug(Phone2PcFilesTransferActivity.TAG, "mDeviceList.size() :" + deviceList.size());
            updateDeviceList();
        }
    });

    /**
     * Runs from onStop, so leaving the screen for any other activity also ends pending
     * connections: the service helper is cancelled when its connect status is non-zero, and the
     * union group is closed only if it was initialised.
     */
    private void stopServices() {
        if (fileExServiceHelper != null && fileExServiceHelper.getConnectStatus() != 0) {
            fileExServiceHelper.cancelConnect(null);
        }
        if (fileExUnionManager != null && fileExUnionManager.isGroupInited()) {
            fileExUnionManager.canGoClose();
        }
    }

    private void openPermissionSettings() {
        if (settingsOpened) {
            return;
        }
        settingsOpened = true;
        PermissionUtils.openAppSettings(this);
    }

    /**
     * The camera screen replaces this one: finish() removes this activity from the back stack once
     * CameraActivity is started.
     */
    private void openCamera() {
        AppLog.debug(TAG, "open CameraActivity");
        startActivity(new Intent(this, CameraActivity.class));
        finish();
    }

    /**
     * Asks for the Bluetooth permission set and for Bluetooth to be on; once refreshStatus reports
     * Bluetooth available, device scanning restarts. Cancelling the dialog shown on a denied
     * permission closes the whole screen. switchDialogManager must already be assigned before this
     * runs, since the listener uses it.
     */
    private void checkBluetooth() {
        this.bluetoothPermissionRequester = new PermissionAndSwitchStatusHelper(this);
        this.bluetoothPermissionRequester.setMode(5);
        this.bluetoothPermissionRequester.setExtraPermissions(PermissionAndSwitchStatusHelper.BLUETOOTH_PERMISSION_SET).markBluetoothOn().setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
            @Override
            public void onPermissionChecked(String permission, boolean granted) {
                if (!granted) {
                    switchDialogManager.showSwitchDialog(Phone2PcFilesTransferActivity.this, Phone2PcFilesTransferActivity.this.getString(R.string.file_exchange_open_bluetooth_dialog), new SwitchDialogManager.DialogCallback() {
                        @Override
                        public void onCancel() {
                            Phone2PcFilesTransferActivity.this.finish();
                        }

                        @Override
                        public void onConfirm() {
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(boolean bluetooth) {
                if (bluetooth) {
                    Phone2PcFilesTransferActivity.this.discoveryManager.startScanDevice(false);
                }
            }
        });
        this.bluetoothPermissionRequester.refreshStatus();
    }

    /**
     * Only called when fileExUnionManager exists; both listeners just show a dialog asking the
     * user to turn the radio or location back on. onDestroy sets them back to null so the manager
     * no longer calls into this activity.
     */
    private void checkWifiAndLocation() {
        ShareTransferManager.WifiOffListener wifiOffListener = new ShareTransferManager.WifiOffListener() {
            @Override
            public void onWifiOff() {
                super.onWifiOff();
                switchDialogManager.showWifiDialog(Phone2PcFilesTransferActivity.this, Phone2PcFilesTransferActivity.this.getApplicationContext().getString(R.string.file_exchange_open_wifi_dialog));
            }
        };
        fileExUnionManager.setWifiOffListener(wifiOffListener);

        ShareTransferManager.LocationOffListener locationOffListener = new ShareTransferManager.LocationOffListener() {
            @Override
            public void onLocationOff() {
                super.onLocationOff();
                switchDialogManager.showLocationDialog(Phone2PcFilesTransferActivity.this, Phone2PcFilesTransferActivity.this.getApplicationContext().getString(R.string.file_exchange_open_location_dialog));
            }
        };
        fileExUnionManager.setLocationOffListener(locationOffListener);
    }

    /**
     * Redraws the searching state or the device carousel from deviceList. The scan-line animation
     * sweeps from -1000 to 1000 pixels every 1.5 s and repeats forever while no device is known;
     * it is cancelled before each decision so a running animation is never started twice.
     */
    private void updateDeviceList() {
        if (scrollAnimator == null) {
            scrollAnimator = ObjectAnimator.ofFloat(binding.scanLineView, "translationX", -1000.0F, -500.0F, 0.0F, 500.0F, 1000.0F);
            scrollAnimator.setDuration(1500L);
            scrollAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        boolean hasDevices = deviceList.size() > 0;
        if (!hasDevices) {
            scrollAnimator.start();
        } else {
            scrollAnimator.cancel();
        }
        binding.searchingLayout.setVisibility(hasDevices ? View.GONE : View.VISIBLE);
        binding.deviceLayout.setVisibility(hasDevices ? View.VISIBLE : View.GONE);
        adapter.setDevices(deviceList);
        binding.deviceIndicatorLl.removeAllViews();
        int indicatorSize = (int) getResources().getDimension(R.dimen.helper_dialog_indicator_size);
        int indicatorSpace = (int) getResources().getDimension(R.dimen.helper_dialog_indicator_space);
        // one indicator dot per page of four devices
        int pageCount = (deviceList.size() - 1) / 4 + 1;
        if (pageCount > 1) {
            binding.deviceIndicatorLl.setVisibility(View.VISIBLE);
            for (int i = 0; i < pageCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                ImageView indicator = new ImageView(this);
                if (i != 0) {
                    params.setMarginStart(indicatorSpace);
                }
                indicator.setLayoutParams(params);
                indicator.setBackgroundResource(R.drawable.indicator_no_select);
                binding.deviceIndicatorLl.addView(indicator);
            }
            // Marks the page holding the last visible item, e.g. position 6 selects dot 6/4 = 1;
            // the null check covers a page index past the dots just added.
            lastIndicatorPosition = layoutManager.findLastVisibleItemPosition();
            int page = lastIndicatorPosition / 4;
            if (binding.deviceIndicatorLl.getChildAt(page) != null) {
                binding.deviceIndicatorLl.getChildAt(page).setBackgroundResource(R.drawable.indicator_select);
            }
        } else {
            // Reset so the scroll listener, which compares pages of this value, starts from page 0
            // when dots reappear.
            lastIndicatorPosition = 0;
            binding.deviceIndicatorLl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLog.debug(TAG, "onCreate()");
        // Checked before any view is built: if file transfer is disabled the activity finishes at
        // once, and onDestroy then runs with most fields still null, which is why it null-checks
        // each one.
        if (!SettingsUtils.isReadyForFileTransfer(getBaseContext())) {
            Toast.makeText(this, getString(R.string.file_exchange_phone2pc_admin_disable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must run before the adapter is created, because the adapter is constructed with the
        // isSendText value this sets.
        handleShareIntent(getIntent());
        this.binding = Phone2PcFilesTransferBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.bottomSheet = BottomSheetBehavior.from(findViewById(R.id.content_view));
        // Turning off dragging keeps the sheet fully open.
        this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        this.bottomSheet.setDraggable(false);
        updateHeader();
        this.sessionTracker = SendFilesStateCache.getInstance();
        this.sessionTracker.removeInactiveDevices();
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.binding.deviceRv.setLayoutManager(this.layoutManager);
        this.binding.deviceRv.setItemAnimator(null);
        this.adapter = new Phone2PcFilesTransferAdapter(this, this.isSendText);
        this.binding.deviceRv.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new Phone2PcFilesTransferAdapter.OnItemClickListener() {
            @Override
            public void onFileTransferDeviceClick(final DeviceBean device) {
                AppLog.debug(TAG, "onItemClickListener()");
                // Stored in a field because the permission and path callbacks below read
                // selectedDevice later to choose between the union and service-helper paths.
                selectedDevice = device;
                final RemoteClient client = device.getRemoteClient();
                AppLog.debug(TAG, "check permission and wait to connect ");
                transferPermissionRequester = new PermissionAndSwitchStatusHelper(Phone2PcFilesTransferActivity.this);
                transferPermissionRequester.setExtraPermissions(PermissionAndSwitchStatusHelper.STORAGE_PERMISSIONS).setStatusListener(new PermissionAndSwitchStatusHelper.StatusListener() {
                    @Override
                    public void onPermissionsChecked(String[] permissions, boolean isAllGranted, boolean isRequired) {
                        if (!isAllGranted) {
                            AppLog.debug(TAG, "transfer permission not enough");
                            new SwitchDialogManager().showPermissionDialog(Phone2PcFilesTransferActivity.this, R.string.welcome_other_permission_des, R.string.allow_access, R.string.cancel, new SwitchDialogManager.DialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                                    Phone2PcFilesTransferActivity.this.startActivity(intent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onStatusChanged(boolean granted) {
                        if (granted) {
                            // The invite is reported or the transfer state announced first; the
                            // actual connection waits until the prepare model has resolved the
                            // shared URIs into paths. The listener is attached before preparePaths
                            // so the result has a receiver.
                            final FilesSendPrepareModel prepareModel = new FilesSendPrepareModel(sharedUris, removedLocation);
                            if (selectedDevice.isUnionDevice()) {
                                fileExUnionManager.reportInvite(client, prepareModel.getSessionId());
                            } else {
                                fileExServiceHelper.notifyFileTransferState(client, null);
                            }
                            prepareModel.setListener(paths -> {
                                if (selectedDevice.isUnionDevice()) {
                                    fileExUnionManager.inviteConnect(client, prepareModel.getPathList(), prepareModel.getSessionId());
                                } else {
                                    // Only the non-union path records a check-in event and hands
                                    // the resolved paths to the service helper before inviting.
                                    CheckinManager.getInstance(Phone2PcFilesTransferActivity.this).recordEvent("phone_to_pc");
                                    fileExServiceHelper.setShareFiles(paths);
                                    fileExServiceHelper.inviteConnect(client);
                                }
                            });
                            prepareModel.preparePaths();
                        }
                    }
                });
                transferPermissionRequester.refreshStatus();
                transferPermissionRequester.destroy();
            }

            @Override
            public void onTextTransferDeviceClick(DeviceBean device) {
                AppLog.debug(TAG, "send text");
                RemoteClient client = device.getRemoteClient();
                client.setServiceId(2);
                fileExServiceHelper.sendText(client, sendText);
            }

            @Override
            public void stopSendFiles(final DeviceBean device, final String sessionId) {
                // Asks the user to confirm before stopping an active send; the session id and
                // device id come from the adapter, and the union branch is skipped when no union
                // manager exists.
                String tip = String.format(Phone2PcFilesTransferActivity.this.getResources().getString(R.string.file_exchange_phone2remote_user_cancel), device.getDeviceName());
                Phone2PcFilesTransferActivity.this.switchDialogManager.showConfirmDialog(Phone2PcFilesTransferActivity.this, tip, Phone2PcFilesTransferActivity.this.getString(R.string.dialog_ok), Phone2PcFilesTransferActivity.this.getString(R.string.cancel), new SwitchDialogManager.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (device.isUnionDevice()) {
                            if (fileExUnionManager != null) {
                                fileExUnionManager.stopSendFiles(sessionId, device.getDeviceId());
                            }
                        } else {
                            fileExServiceHelper.stopSendFiles(sessionId, device.getDeviceId());
                        }
                    }
                });
            }
        });
        this.binding.closeFl.setOnClickListener(view -> finish());
        this.binding.settingIv.setOnClickListener(view -> {
            // The settings icon opens the union share switch screen on devices where isPrcDevice()
            // holds, and the general settings screen otherwise.
            if (DesktopUtils.isPrcDevice()) {
                startActivity(new Intent(Phone2PcFilesTransferActivity.this, UnionShareSwitchActivity.class));
            } else {
                startActivity(new Intent(Phone2PcFilesTransferActivity.this, SettingsActivity.class));
            }
        });
        this.discoveryManager = MotoDiscoveryManager.getInstance(getApplicationContext());
        // The factory is called with service id 2 and its result cast to FileExServiceHelper; the
        // rest of this class relies on that type.
        this.fileExServiceHelper = (FileExServiceHelper) ServiceHelperFactory.createHelper(getApplication(), 2);
        this.allowFileExUnion = DeviceInfo.isFileExUnionAllowed(getApplicationContext());
        if (this.allowFileExUnion) {
            // The launching intent is passed so the union server starts with the same share
            // content; onNewIntent later forwards newer intents through setShareIntent.
            this.fileExUnionManager = ShareTransferManager.getInstance(this);
            this.fileExUnionManager.startShareUnionServer(getIntent());
        } else {
            AppLog.debug(TAG, "NOT allow to open FileExUnion.");
        }
        // Updates the indicator only when the page of the last visible item changes: the old
        // page's dot is deselected, the stored position moves, and the new page's dot is selected.
        // With one dot or none there is nothing to move.
        this.binding.deviceRv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (Phone2PcFilesTransferActivity.this.binding.deviceIndicatorLl.getChildCount() <= 1) {
                    return;
                }
                int lastVisibleItemPosition = Phone2PcFilesTransferActivity.this.layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition / 4 != Phone2PcFilesTransferActivity.this.lastIndicatorPosition / 4) {
                    if (Phone2PcFilesTransferActivity.this.binding.deviceIndicatorLl.getChildAt(Phone2PcFilesTransferActivity.this.lastIndicatorPosition / 4) != null) {
                        Phone2PcFilesTransferActivity.this.binding.deviceIndicatorLl.getChildAt(Phone2PcFilesTransferActivity.this.lastIndicatorPosition / 4).setBackgroundResource(R.drawable.indicator_no_select);
                    }
                    Phone2PcFilesTransferActivity.this.lastIndicatorPosition = lastVisibleItemPosition;
                    if (Phone2PcFilesTransferActivity.this.binding.deviceIndicatorLl.getChildAt(Phone2PcFilesTransferActivity.this.lastIndicatorPosition / 4) != null) {
                        Phone2PcFilesTransferActivity.this.binding.deviceIndicatorLl.getChildAt(Phone2PcFilesTransferActivity.this.lastIndicatorPosition / 4).setBackgroundResource(R.drawable.indicator_select);
                    }
                }
            }
        });
        // Loading connected and trusted devices into the cache runs on a plain background thread
        // so onCreate does not block on it.
        new Thread(() -> MotoDiscoveryManager.getInstance(Phone2PcFilesTransferActivity.this).loadConnectedAndTrustedDevicesToCache()).start();
        this.readyForCapabilityManager = ReadyForCapabilityManager.getInstance(this);
        this.readyForCapabilityManager.addListener(this.capabilityListener);
        // The text status callback is registered only when the launching intent carried text;
        // onDestroy removes it regardless.
        if (this.isSendText) {
            this.fileExServiceHelper.setTextSendStatusCallback(this.textSendStatusCallback);
        }
        // Created here, before checkBluetooth and checkWifiAndLocation, because their listeners
        // show dialogs through this manager.
        this.switchDialogManager = new SwitchDialogManager();
        checkBluetooth();
        if (this.fileExUnionManager != null) {
            checkWifiAndLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Each release below mirrors a registration in onCreate or in a click handler and is
        // null-checked because onCreate may have returned early.
        super.onDestroy();

        AppLog.debug(TAG, "onDestroy");
        if (this.transferPermissionRequester != null) {
            this.transferPermissionRequester.destroy();
        }

        if (this.bluetoothPermissionRequester != null) {
            this.bluetoothPermissionRequester.destroy();
        }

        if (this.readyForCapabilityManager != null) {
            this.readyForCapabilityManager.removeListener(this.capabilityListener);
        }

        if (this.fileExServiceHelper != null) {
            this.fileExServiceHelper.removeTextSendStatusListener();
        }

        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        if (fileExUnionManager != null) {
            fileExUnionManager.setWifiOffListener(null);
            fileExUnionManager.setLocationOffListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug(TAG, "onNewIntent()");
        handleShareIntent(intent);
        updateHeader();
        if (allowFileExUnion) {
            fileExUnionManager.setShareIntent(intent);
        } else {
            AppLog.debug(TAG, "NOT allow to open FileExUnion.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause()");
        // Stops device list updates while the screen is not in the foreground; onResume registers
        // the callback again.
        this.discoveryManager.setPcViewCallback(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5 && grantResults.length != 0) {
            if (grantResults[0] == 0) {
                openCamera();
            } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                openPermissionSettings();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service type is set before scanning starts, and the callback is attached afterward,
        // so the list refreshes for service id 2.
        this.discoveryManager.setServiceType(2);
        this.discoveryManager.startScanDevice(false);
        this.discoveryManager.setPcViewCallback(this.deviceListCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopServices();
    }

    /**
     * Starts from all three header views hidden and the default title, then shows one of them. One
     * URI is loaded with Glide, showing the picture card on success and the file icon on failure.
     * Returning false lets Glide finish its own handling. Any other URI count shows the file icon.
     * Text mode runs last so its title and description override the defaults.
     */
    public void updateHeader() {
        this.binding.transferFileIv.setVisibility(View.INVISIBLE);
        this.binding.trasferPicCv.setVisibility(View.INVISIBLE);
        this.binding.transferTextIv.setVisibility(View.INVISIBLE);
        this.binding.titleTv.setText(R.string.file_exchange_phone2pc_title);
        if (DesktopUtils.isPrcDevice()) {
            this.binding.searchingDesTv.setText(R.string.file_exchanged_searching_content);
        } else {
            this.binding.searchingDesTv.setText(R.string.file_exchanged_searching_content_row);
        }
        if (this.sharedUris.size() == 1) {

            Glide.with(this).load(this.sharedUris.get(0)).addListener(new RequestListener<Drawable>() {
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLog.debug(TAG, "onResourceReady");
                    Phone2PcFilesTransferActivity.this.binding.trasferPicCv.setVisibility(View.VISIBLE);
                    return false;
                }

                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLog.debug(TAG, "onLoadFailed");
                    Phone2PcFilesTransferActivity.this.binding.transferFileIv.setVisibility(View.VISIBLE);
                    return false;
                }

            }).into(this.binding.trasferPicIv);
        } else {
            this.binding.transferFileIv.setVisibility(View.VISIBLE);
            this.binding.trasferPicCv.setVisibility(View.GONE);
        }
        if (this.isSendText) {
            this.binding.titleTv.setText(R.string.file_exchange_phone2pc_text_title);
            this.binding.searchingDesTv.setText(R.string.file_exchanged_searching_text_content);
            this.binding.transferTextIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The URI list is cleared first, so every call reflects only the given intent. A single stream
     * comes from SEND, a list from SEND_MULTIPLE. When neither yields a URI the screen switches to
     * text mode and sendText may be null if the intent has no text extra.
     */
    private void handleShareIntent(Intent intent) {
        String action = intent.getAction();
        this.sharedUris.clear();
        if ("android.intent.action.SEND".equals(action)) {
            Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (uri != null) {
                this.sharedUris.add(uri);
            }
        } else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
            List<Uri> imageUriList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            if (imageUriList != null && imageUriList.size() > 0) {
                this.sharedUris.addAll(imageUriList);
            }
        }
        if (sharedUris.size() == 0) {
            this.isSendText = true;
            this.sendText = intent.getStringExtra("android.intent.extra.TEXT");
        } else {
            this.isSendText = false;
        }
        this.removedLocation = intent.getBooleanExtra("RF_REMOVED_LOCATION", false);
        AppLog.debug(TAG, "handleShareIntent action:" + action + ", isSendText:" + this.isSendText + ",isRemoveLocation " + this.removedLocation);
    }

    private ReadyForCapabilityManager.ReadyForCapabilityListener capabilityListener = new ReadyForCapabilityManager.ReadyForCapabilityListener() {
        @Override
        public void onChanged(int capability) {
            // Re-checks the file transfer setting on each capability change and closes the screen
            // with the same message as onCreate once it is disabled; the two-argument overload
            // does nothing.
            if (!SettingsUtils.isReadyForFileTransfer(Phone2PcFilesTransferActivity.this.getBaseContext())) {
                Toast.makeText(Phone2PcFilesTransferActivity.this, Phone2PcFilesTransferActivity.this.getString(R.string.file_exchange_phone2pc_admin_disable), Toast.LENGTH_SHORT).show();
                Phone2PcFilesTransferActivity.this.finish();
            }
        }

        @Override
        public void onChanged(int capability, boolean closedByAdmin) {
        }
    };
    private TextSendStatusCallback textSendStatusCallback = new TextSendStatusCallback() {
        @Override
        public void fail(final String deviceId) {
            // Both results are posted to the UI thread before a toast is shown, with the device id
            // inserted into the message.
            Phone2PcFilesTransferActivity.this.runOnUiThread(() -> {
                String tip = String.format(Phone2PcFilesTransferActivity.this.getResources().getString(R.string.save_text_clipboard_fail), deviceId);
                Toast.makeText(Phone2PcFilesTransferActivity.this, tip, Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public void success(final String deviceId) {
            Phone2PcFilesTransferActivity.this.runOnUiThread(() -> {
                String tip = String.format(Phone2PcFilesTransferActivity.this.getResources().getString(R.string.send_text_to_pc_success), deviceId);
                Toast.makeText(Phone2PcFilesTransferActivity.this, tip, Toast.LENGTH_SHORT).show();
            });
        }
    };
}
