/*
 * Specializes the base advertiser: the advertisement carries service data derived from deviceId,
 * and the scan response packs a data block from deviceId, device name bytes and a trailing 1 into
 * a 27-byte array. tryAdvertise does nothing until changeStrategy gets a value other than 4, which
 * sets needRestart and tries to start; strategy 4 stops advertising and blocks restarts. Under
 * strategy 3, screen and display events stop advertising when the device is locked or off and
 * restart it when it is interactive and unlocked. Device name changes refresh only the scan
 * response. The public methods declared here, except changeDeviceId, return early unless
 * BleDeviceUtils.isMobileDesktopSupported() is true.
 */
package com.motorola.bleservice.device.advertise;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.view.Display;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.ble.BleDeviceUtils;
import ble.BleConstants;
import ble.BleLog;

public class FileExAdvertise extends BaseDeviceAdvertise implements DeviceNameObserver.DeviceNameListener, ScreenStatusChangeReceiver.onScreenStatusChangedListener {
    /**
     * Starts at 2, which onScreenStatusChanged ignores, so screen events only matter after a
     * switch to 3.
     */
    private int strategy = 2;
    private DeviceNameObserver deviceNameObserver;
    private ScreenStatusChangeReceiver screenStatusReceiver;
    /**
     * Gate for tryAdvertise: false until changeStrategy receives a value other than 4, and reset
     * to false when it receives 4.
     */
    private boolean needRestart = false;
    /**
     * Field initializers run after the base constructor has assigned context, so these lookups can
     * use it.
     */
    private PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    private KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    private DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    /**
     * Null until the first changeStrategy or changeDeviceId call; both payload getters pass it to
     * BleDeviceUtils.
     */
    private byte[] deviceId;

    public FileExAdvertise(Context context, BluetoothManager manager) {
        super(context, manager);
        screenStatusReceiver = new ScreenStatusChangeReceiver(context, this);
        deviceNameObserver = new DeviceNameObserver(new Handler(Looper.getMainLooper()));
        deviceNameObserver.setListener(this);
    }

    /**
     * Starts only when the device is interactive and unlocked. The display state is read for the
     * log but, unlike in handleScreenOnEvent, is not required.
     */
    private void handleDisplayOnEvent() {
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean isScreenOn = powerManager.isInteractive();
        boolean isDisplayOn = isDisplayOn();
        BleLog.debug(getTag(), "handleDisplayOn locked:" + lock + " displayOn:" + isDisplayOn + " screenOn:" + isScreenOn);
        if (!isScreenOn) {
            return;
        }
        if (!lock) {
            tryAdvertise();
        }
    }

    /**
     * Stops when the device is locked or no longer interactive, so locking with the screen still
     * on also stops advertising.
     */
    private void handleScreenOffEvent() {
        boolean isScreenOff = !powerManager.isInteractive();
        boolean lock = keyguardManager.isKeyguardLocked();
        BleLog.debug(getTag(), "handleScreenOff locked:" + lock + " screenOff:" + isScreenOff);
        if (lock || isScreenOff) {
            stopAdvertise();
        }
    }

    /**
     * Requires the default display to be exactly STATE_ON, plus an interactive, unlocked device.
     * Any other display state leaves advertising as it is.
     */
    private void handleScreenOnEvent() {
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean isScreenOn = powerManager.isInteractive();
        boolean isDisplayOn = isDisplayOn();
        BleLog.debug(getTag(), "handleScreenOn locked:" + lock + " displayOn:" + isDisplayOn + " screenOn:" + isScreenOn);
        if (!isDisplayOn || !isScreenOn) {
            return;
        }
        if (!lock) {
            tryAdvertise();
        }
    }

    /**
     * isDisplayOff and isDisplayOn each test a single state, so intermediate states such as doze
     * make both return false.
     */
    private boolean isDisplayOff() {
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        int state = display.getState();
        return state == Display.STATE_OFF;
    }

    private boolean isDisplayOn() {
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        int state = display.getState();
        return state == Display.STATE_ON;
    }

    /**
     * Starts only if needRestart is set, strategy is not 4 and, under strategy 3, the keyguard is
     * unlocked. If a stop is still waiting for its callback, it retries 60 ms later through
     * message 1 instead of starting now.
     */
    private void tryAdvertise() {
        if (!needRestart) {
            return;
        }

        // strategy 4 disables advertising
        if (strategy == 4) {
            return;
        }

        // strategy 3 only advertises while the device is unlocked
        if (strategy == 3
                && keyguardManager.isKeyguardLocked()) {
            return;
        }

        if (!stopping) {
            startAdvertise();
        } else {
            BleLog.warn(getTag(), "advertise is stopping wait");
            // The retry in onAdvertiseMessage calls startAdvertise directly without rechecking
            // these conditions. changeStrategy(4) and release remove the pending message.
            handler.sendEmptyMessageDelayed(1, 60);
        }
    }

    /**
     * Stops when the device is locked or the default display is exactly STATE_OFF.
     */
    private void handleDisplayOffEvent() {
        boolean isDisplayOff = isDisplayOff();
        boolean lock = keyguardManager.isKeyguardLocked();
        boolean isScreenOff = !powerManager.isInteractive();
        BleLog.debug(getTag(), "handleDisplayOff locked:" + lock + " displayOff:" + isDisplayOff + " screenOff:" + isScreenOff);
        if (lock || isDisplayOff) {
            stopAdvertise();
        }
    }

    @Override
    protected void onAdvertiseMessage(Message msg) {
        super.onAdvertiseMessage(msg);
        switch (msg.what) {
            case 1:
                BleLog.warn(getTag(), "MSG_STOPPING_WAITING");
                startAdvertise();
                break;
            default:
                BleLog.error(getTag(), "received an unkown message : " + msg.what);
                break;
        }
    }

    @Override
    protected ParcelUuid getAdvertiseServiceDataUuid() {
        return BleConstants.SERVICE_UUID_016E;
    }

    @Override
    protected ParcelUuid getAdvertiseServiceUuid() {
        return BleConstants.SERVICE_UUID_3331;
    }

    @Override
    protected ParcelUuid getScanResponseDataUuid() {
        return BleConstants.SERVICE_UUID_0101;
    }


    @Override
    protected int getAdvertiseMode() {
        return AdvertiseSettings.ADVERTISE_MODE_BALANCED;
    }

    @Override
    protected String getTag() {
        return "FileExAdvertise";
    }

    /**
     * Called from buildAdvertiseData at each start or data update, so it uses deviceId as it is at
     * that moment.
     */
    @Override
    protected byte[] getAdvertiseServiceData() {
        return BleDeviceUtils.extractDeviceMac(context, deviceId);
    }

    @Override
    protected boolean shouldIncludeDeviceName() {
        return false;
    }

    @Override
    protected boolean hasAdvertiseServiceData() {
        return true;
    }

    @Override
    protected boolean hasScanResponseData() {
        return true;
    }

    /**
     * Builds a fixed 27-byte array: the data block, then the device name bytes requested with 16,
     * then one byte of value 1. ByteBuffer.put throws BufferOverflowException if the parts exceed
     * 27 bytes. Any unused tail stays zero, because array() returns the whole backing array.
     */
    @Override
    protected byte[] getScanResponseData() {
        ByteBuffer data = ByteBuffer.allocate(27);
        data.order(ByteOrder.LITTLE_ENDIAN);
        byte[] serviceData = BleDeviceUtils.extractDataBlock(context, deviceId);
        data.put(serviceData);
        data.put(BleDeviceUtils.getDeviceNameBytes(context, 16));
        data.put(new byte[]{1});
        return data.array();
    }

    @Override
    public void onDeviceNameChanged() {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        BleLog.debug(getTag(), "onDeviceNameChanged needRestart:" + needRestart + " state:" + started.get());
        if (started.get() && needRestart) {
            updateScanResponseData();
        }
    }


    @Override
    public void onScreenStatusChanged(int eventType) {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        BleLog.debug(getTag(), "onScreenStatusChanged needRestart:" + needRestart + " event:" + eventType + " lock:" + keyguardManager.isKeyguardLocked() + " mStrategy:" + strategy + " state:" + started.get());
        if (strategy == 3) {
            BleLog.debug(getTag(), "device unlock strategy");
            if (eventType == 2) {
                handleScreenOnEvent();
            } else if (eventType == 0) {
                handleScreenOnEvent();
            } else if (eventType == 3) {
                handleDisplayOnEvent();
            } else if (eventType == 1) {
                handleScreenOffEvent();
            } else if (eventType == 4) {
                handleDisplayOffEvent();
            }
        }
    }

    public void stopAdvertiseIfAllowed() {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        stopAdvertise();
    }

    public void startAdvertiseIfAllowed() {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        tryAdvertise();
    }


    public void registerReceivers() {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        screenStatusReceiver.register(context);
        deviceNameObserver.registerObserver(context);
    }

    public void release() {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        BleLog.debug(getTag(), "release:");
        handler.removeMessages(1);
        stopAdvertise();
        deviceNameObserver.unregisterObserver(context);
        screenStatusReceiver.unregister(context);
    }

    /**
     * Strategy 4 cancels any queued retry, clears needRestart and stops. Any other value enables
     * restarts and stores the new id, pushing it into the live set only if advertising has started
     * and otherwise leaving it for the next prepareAdvertising. It then tries to start; if already
     * started, startAdvertise only logs.
     */
    public void changeStrategy(int newAdvertiseStrategy, byte[] latestDeviceId) {
        if (!BleDeviceUtils.isMobileDesktopSupported()) {
            return;
        }
        BleLog.debug(getTag(), "changeReadyForStrategy new strategy:" + newAdvertiseStrategy + " last strategy:" + strategy);
        if (newAdvertiseStrategy == 4) {
            strategy = newAdvertiseStrategy;
            handler.removeMessages(1);
            needRestart = false;
            stopAdvertise();
        } else {
            strategy = newAdvertiseStrategy;
            needRestart = true;
            updateDeviceId(latestDeviceId, started.get());
            tryAdvertise();
        }
    }

    /**
     * Runs on the main looper and always asks for a live update. When not started the updates
     * return false, but the new id is still stored for the next start. Unlike the other public
     * methods here, it does not check isMobileDesktopSupported.
     */
    public void changeDeviceId(final byte[] latestDeviceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateDeviceId(latestDeviceId, true);
            }
        });
    }

    /**
     * Arrays.equals compares contents and treats two nulls as equal, so an identical id does
     * nothing. A different one is stored as the caller's array and pushed into both payloads when
     * update is true.
     */
    private void updateDeviceId(byte[] latestDeviceId, boolean update) {
        BleLog.debug(getTag(), "changeDeviceId update:" + update);
        if(!Arrays.equals(deviceId, latestDeviceId)) {
            this.deviceId = latestDeviceId;
            if (update) {
                updateAdvertisingData();
                updateScanResponseData();
            }
        }
    }
}
