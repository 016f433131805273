/*
 * Runs one BLE advertisement and decides when it may run. The advertisement's service data and its
 * scan response both come from ReadyForAdvertiseHelper. changeStrategy sets the strategy and
 * needRestart. tryStartAdvertise then starts only if needRestart is set, the strategy is not 4,
 * and, under strategy 3, the keyguard is unlocked. While a previous stop is still in progress, it
 * defers the start with a 60 ms handler message. Screen and display events start or stop
 * advertising only under strategy 3. Helper change callbacks push new data into a running
 * advertisement, and a failed push is kept in a pending flag that onAdvertisingStarted replays.
 */
package com.motorola.bleservice.device.advertise;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.view.Display;

import ble.BleConstants;
import ble.BleLog;
import ble.ByteUtils;

public class ReadyForAdvertiseService extends BaseDeviceAdvertise implements ReadyForAdvertiseHelper.OnAdvertiseChangeListener {

    /**
     * Starts at 2, which tryStartAdvertise treats like any strategy other than 3 or 4, with no
     * keyguard check. Only changeStrategy changes it.
     */
    private int strategy = 2;
    /**
     * Stays false until changeStrategy receives a strategy other than 4. While it is false,
     * tryStartAdvertise and the three helper change callbacks do nothing, so nothing advertises
     * before a strategy is set.
     */
    private boolean needRestart = false;
    /**
     * Set when updateAdvertisingData returns false during a capability or device-id change.
     * onAdvertisingStarted clears it and retries the update once.
     */
    private boolean pendingAdvertiseUpdate = false;
    /**
     * Set when updateScanResponseData returns false during a device-name change.
     * onAdvertisingStarted clears it and retries the update once.
     */
    private boolean pendingResponseUpdate = false;

    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    private DisplayManager displayManager;
    private ReadyForAdvertiseHelper advertiseHelper;

    public ReadyForAdvertiseService(Context context, BluetoothManager manager) {
        super(context, manager);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        advertiseHelper = new ReadyForAdvertiseHelper(context, this);
    }

    /**
     * Starts when the device is interactive and unlocked. Unlike handleScreenOn, it does not
     * require isDisplayOn; the display state is only logged.
     */
    private void handleDisplayOn() {
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean screenOn = powerManager.isInteractive();
        BleLog.debug(getTag(), "handleDisplayOn locked:" + lock
                + " displayOn:" + isDisplayOn() + " screenOn:" + screenOn);
        if (screenOn && !lock) {
            tryStartAdvertise();
        }
    }

    /**
     * Stops if the keyguard is locked or the device is not interactive, so a lock alone is enough
     * to end advertising under strategy 3.
     */
    private void handleScreenOff() {
        boolean screenOff = !powerManager.isInteractive();
        boolean lock = keyguardManager.isKeyguardLocked();
        BleLog.debug(getTag(), "handleScreenOff locked:" + lock
                + " screenOff:" + screenOff);
        if (lock || screenOff) {
            stopAdvertise();
        }
    }

    /**
     * Requires all three conditions: the default display in STATE_ON, interactive, and unlocked.
     * For example, with the screen on but the keyguard still locked, advertising stays off.
     */
    private void handleScreenOn() {
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean screenOn = powerManager.isInteractive();
        boolean displayOn = isDisplayOn();
        BleLog.debug(getTag(), "handleScreenOn locked:" + lock
                + " displayOn:" + displayOn + " screenOn:" + screenOn);
        if (displayOn && screenOn && !lock) {
            tryStartAdvertise();
        }
    }

    /**
     * Only STATE_OFF counts here. Dozing and other states are neither off here nor on in
     * isDisplayOn, so in those states handleDisplayOff stops advertising only if the keyguard is
     * locked.
     */
    private boolean isDisplayOff() {
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_OFF;
    }

    private boolean isDisplayOn() {
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON;
    }

    /**
     * Stops if the keyguard is locked or the default display is exactly STATE_OFF. The interactive
     * flag is only logged.
     */
    private void handleDisplayOff() {
        boolean displayOff = isDisplayOff();
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean screenOff = !powerManager.isInteractive();
        BleLog.debug(getTag(), "handleDisplayOff locked:" + lock
                + " displayOff:" + displayOff + " screenOff:" + screenOff);
        if (lock || displayOff) {
            stopAdvertise();
        }
    }

    @Override
    protected byte[] getScanResponseData() {
        return advertiseHelper.getDeviceName();
    }

    @Override
    protected ParcelUuid getScanResponseDataUuid() { return BleConstants.SERVICE_UUID_0720; }

    /**
     * Built by the helper on each call rather than cached in this class.
     */
    @Override
    protected byte[] getAdvertiseServiceData() {
        return advertiseHelper.buildAdvertisement();
    }

    @Override
    protected ParcelUuid getAdvertiseServiceDataUuid() {
        return BleConstants.SERVICE_UUID_5246_ALT;
    }

    @Override
    protected int getAdvertiseMode() {
        return AdvertiseSettings.ADVERTISE_MODE_BALANCED;
    }

    @Override
    protected ParcelUuid getAdvertiseServiceUuid() {
        return BleConstants.SERVICE_UUID_5246;
    }

    @Override
    protected String getTag() {
        return "ReadyForAdvertise";
    }

    @Override
    protected boolean shouldIncludeDeviceName() {
        return false;
    }

    @Override
    protected boolean hasScanResponseData() {
        return true;
    }

    @Override
    protected boolean hasAdvertiseServiceData() {
        return true;
    }


    /**
     * Replays at most one advertise update and one scan-response update that failed earlier. Each
     * flag is cleared before its retry, so a second failure here is not recorded again.
     */
    @Override
    protected void onAdvertisingStarted() {
        super.onAdvertisingStarted();
        if (pendingAdvertiseUpdate) {
            BleLog.warn(getTag(), "update pending advertise data");
            pendingAdvertiseUpdate = false;
            updateAdvertisingData();
        }
        if (pendingResponseUpdate) {
            BleLog.warn(getTag(), "update pending RSP data");
            pendingResponseUpdate = false;
            updateScanResponseData();
        }
    }

    /**
     * Acts only while advertising has started and a strategy has been set. A failed update leaves
     * pendingAdvertiseUpdate true for onAdvertisingStarted to retry.
     */
    @Override
    public void onCapabilityChanged() {
        BleLog.debug(getTag(), "onCapabilityChanged needRestart:" + needRestart + " state:" + started.get());
        if (started.get() && needRestart) {
            pendingAdvertiseUpdate = !updateAdvertisingData();
        }
    }

    @Override
    public void onDeviceIdChanged() {
        BleLog.debug(getTag(), "onDeviceIdChanged needRestart:" + needRestart + " state:" + started.get());
        if (started.get() && needRestart) {
            pendingAdvertiseUpdate = !updateAdvertisingData();
        }
    }

    /**
     * Same gate as the other change callbacks, but it refreshes the scan response, which carries
     * the helper's device-name bytes.
     */
    @Override
    public void onDeviceNameChanged() {
        BleLog.debug(getTag(), "onDeviceNameChanged needRestart:" + needRestart + " state:" + started.get());
        if (started.get() && needRestart) {
            pendingResponseUpdate = !updateScanResponseData();
        }
    }

    /**
     * Events 0 and 2 go to handleScreenOn, 3 to handleDisplayOn, 1 to handleScreenOff and 4 to
     * handleDisplayOff. Any other value, and every event under other strategies, is ignored.
     */
    @Override
    public void onScreenStatusChanged(int event) {
        BleLog.debug(getTag(), "onScreenStatusChanged needRestart:" + needRestart + " event:" + event
                + " lock:" + keyguardManager.isKeyguardLocked()
                + " mStrategy:" + strategy + " state:" + started.get());
        // strategy 3 advertises only while the device is unlocked
        if (strategy == 3) {
            BleLog.debug(getTag(), "device unlock strategy");
            if (event == 2) {
                handleScreenOn();
            } else if (event == 0) {
                handleScreenOn();
            } else if (event == 3) {
                handleDisplayOn();
            } else if (event == 1) {
                handleScreenOff();
            } else if (event == 4) {
                handleDisplayOff();
            }
        }
    }



    @Override
    protected void onAdvertisingStopped() {
        super.onAdvertisingStopped();
    }

    @Override
    public boolean startAdvertise() {
        return super.startAdvertise();
    }

    @Override
    public boolean stopAdvertise() {
        return super.stopAdvertise();
    }

    public void onBluetoothOff() {
        stopAdvertise();
    }

    /**
     * Goes through tryStartAdvertise, so the needRestart, strategy and keyguard checks still apply
     * after Bluetooth returns.
     */
    public void onBluetoothOn() {
        tryStartAdvertise();
    }

    public void registerHelper() {
        if (advertiseHelper != null) {
            advertiseHelper.register();
        }
    }

    public void tryStartAdvertise() {
        if (needRestart) {
            // strategy 4 keeps advertising off
            if (strategy != 4) {
                if (strategy != 3 || !keyguardManager.isKeyguardLocked()) {
                    if (!stopping) {
                        startAdvertise();
                    } else {
                        BleLog.warn(getTag(), "advertise is stopping wait");
                        // Retries with message 1 after 60 ms. onAdvertiseMessage then calls
                        // startAdvertise directly, without repeating the strategy, lock or
                        // stopping checks.
                        handler.sendEmptyMessageDelayed(1, 60);
                    }
                }
            }
        }
    }

    /**
     * Removes any queued retry first, so it cannot restart advertising after the stop. It then
     * unregisters the helper; registerHelper is the counterpart.
     */
    public void release() {
        BleLog.debug(getTag(), "release:");
        handler.removeMessages(1);
        stopAdvertise();
        advertiseHelper.unregister();
    }

    /**
     * For any strategy but 4, the helper gets the new device id along with whether advertising is
     * already running, and a start is attempted. Strategy 4 clears needRestart and drops any
     * queued retry before stopping, so later callbacks and tryStartAdvertise do nothing until
     * another strategy arrives.
     */
    public void changeStrategy(int strategy, byte[] device) {
        BleLog.debug(getTag(), "changeReadyForStrategy new strategy:" + strategy + " last strategy:" + this.strategy + " deviceId:" + ByteUtils.toHexString(device, ""));
        if (strategy != 4) {
            this.strategy = strategy;
            advertiseHelper.changeDeviceId(device, started.get());
            needRestart = true;
            tryStartAdvertise();
        } else {
            this.strategy = strategy;
            handler.removeMessages(1);
            needRestart = false;
            stopAdvertise();
        }
    }

    /**
     * Posted to the inherited handler, so capability changes run on its thread in order with the
     * retry messages.
     */
    public void updateCapabilityAsync(final String key, final int capability, final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            advertiseHelper.updateCapability(key, capability, enable);
            }
        });
    }

    public void setCapabilityAsync(final String key, final int capability) {
        handler.post(new Runnable() {
            @Override
            public void run() {
        advertiseHelper.setCapability(key, capability);
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the handler's, so it can read the helper while a
     * posted update is still queued.
     */
    public int queryCapability(String key) {
        return advertiseHelper.queryCapability(key);
    }

    /**
     * Unlike changeStrategy, this always passes true as the running flag, whatever started holds.
     */
    public void updateDeviceIdAsync(final byte[] deviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            advertiseHelper.changeDeviceId(deviceId, true);
            }
        });
    }

    @Override
    protected void onAdvertiseMessage(Message msg) {
        super.onAdvertiseMessage(msg);
        // message 1: retry once the previous advertise has stopped
        if (msg.what != 1) {
            BleLog.error(getTag(), "received an unkown message : " + msg.what);
        } else {
            BleLog.warn(getTag(), "MSG_STOPPING_WAITING");
            startAdvertise();
        }

    }
}
