/*
 * Short-lived activity launched by a USB attach intent; it obtains USB permission and hands the
 * accessory or device to UsbAccessoryChannel. onCreate prepares a permission broadcast limited to
 * this package and registers a receiver for it and for device detach. onResume inspects the launch
 * intent. If permission is already held, it opens the target at once. Otherwise it requests
 * permission once and waits for the receiver. Opening, denial, detach and an unusable intent each
 * end in finish.
 */
package com.motorola.mobiledesktop.desktop;

import app.rennerix.UsbAccessoryChannel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import app.util.AppLog;

public class AccessoryHandlerActivity extends Activity {

    private UsbManager usbManager;
    /**
     * Set while a permission request is outstanding and cleared by the receiver on its result;
     * guarded by the receiver's monitor so onResume never issues a second request.
     */
    private boolean permissionPending;
    private PendingIntent permissionIntent;
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.motorola.mobiledesktop.action.USB_PERMISSION".equals(action)) {
                // this is the receiver object itself, the same monitor onResume locks through
                // usbReceiver, so the flag is read and written under one lock.
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing grant extra counts as denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // The result carries an accessory or a device extra matching what onResume
                        // requested; the accessory is checked first.
                        if (accessory != null) {
                            openAccessory(accessory);
                        } else if (usbDevice != null) {
                            openDevice(usbDevice);
                        } else {
                            AppLog.warn("ActivityAccessoryHandler", "found no device");
                            finish();
                        }
                    } else {
                        AppLog.warn("ActivityAccessoryHandler", "permission denied");
                        finish();
                    }

                    permissionPending = false;
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        Intent usbPermissionIntent = new Intent("com.motorola.mobiledesktop.action.USB_PERMISSION");
        usbPermissionIntent.setPackage(getPackageName());
        // FLAG_MUTABLE lets the system add the grant flag and the accessory or device to the
        // broadcast it sends back.
        permissionIntent = PendingIntent.getBroadcast(
                this,
                0,
                usbPermissionIntent,
                PendingIntent.FLAG_MUTABLE);
        IntentFilter intentFilter = new IntentFilter("com.motorola.mobiledesktop.action.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // RECEIVER_NOT_EXPORTED, together with setPackage on the intent, keeps the permission
        // result inside this app.
        registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(usbReceiver);
        super.onDestroy();
        AppLog.debug("ActivityAccessoryHandler", "onDestroy");
    }

        @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        AppLog.debug("ActivityAccessoryHandler", "onResume, intent: " + intent);

        String action = intent.getAction();
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            AppLog.debug("ActivityAccessoryHandler", "accessory attached");
            UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            if (usbAccessory == null) {
                UsbAccessory[] accessories = usbManager.getAccessoryList();
                // When the intent has no accessory extra, the first accessory the manager lists is
                // used.
                usbAccessory = (accessories == null ? null : accessories[0]);
            }
            if (null != usbAccessory) {
                if (usbManager.hasPermission(usbAccessory)) {
                    openAccessory(usbAccessory);
                } else {
                    synchronized (usbReceiver) {
                        // onResume can run again while the permission dialog is outstanding; the
                        // flag keeps it to one request.
                        if (!permissionPending) {
                            usbManager.requestPermission(usbAccessory, permissionIntent);
                            permissionPending = true;
                        }
                    }
                }
            } else {
                finish();
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            AppLog.debug("ActivityAccessoryHandler", "usb attached");
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                if (usbManager.hasPermission(usbDevice)) {
                    openDevice(usbDevice);
                } else {
                    synchronized (usbReceiver) {
                        // Marks UsbAccessoryChannel as requesting permission; onStop resets this.
                        UsbAccessoryChannel.getInstance(this).setRequestingPermission(true);
                        if (!permissionPending) {
                            usbManager.requestPermission(usbDevice, permissionIntent);
                            permissionPending = true;
                        }
                    }
                }
            } else {
                finish();
            }
        } else {
            AppLog.debug("ActivityAccessoryHandler", "unknown action");
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsbAccessoryChannel.getInstance(this).setRequestingPermission(false);
    }

    /**
     * The accessory path calls enterHostMode and the device path below calls enterAccessoryMode;
     * both finish the activity afterwards.
     */
    private void openAccessory(UsbAccessory usbAccessory) {
        AppLog.debug("ActivityAccessoryHandler", "openAccessory");
        UsbAccessoryChannel.getInstance(this).enterHostMode(usbAccessory);
        finish();
    }

    private void openDevice(UsbDevice usbDevice) {
        AppLog.debug("ActivityAccessoryHandler", "openHost");
        UsbAccessoryChannel.getInstance(this).enterAccessoryMode(usbDevice);
        finish();
    }
}
