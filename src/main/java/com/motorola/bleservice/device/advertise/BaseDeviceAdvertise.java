/*
 * Drives one legacy, connectable and scannable BLE advertising set whose contents come from
 * abstract getters that a subclass supplies. startAdvertise rebuilds the parameters, advertising
 * data and scan response from those getters, then asks the adapter's advertiser to start. The
 * outcome arrives later in advertisingCallback, which stores the live AdvertisingSet on success or
 * clears the started flag on failure. The update methods push rebuilt data into that stored set,
 * so they only work between a successful start callback and the next stopAdvertise. The started
 * flag, the stopping flag and advertisingSet are shared with subclasses, and a main-looper handler
 * routes their delayed messages to onAdvertiseMessage.
 */
package com.motorola.bleservice.device.advertise;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ble.BleDeviceUtils;
import ble.BleLog;

public abstract class BaseDeviceAdvertise {
    /**
     * Re-read from the adapter in every start and stop call rather than kept from construction.
     */
    protected BluetoothLeAdvertiser advertiser;
    protected AdvertisingSetParameters advertisingParams;
    private AdvertiseData advertiseData;
    private AdvertiseData scanResponseData;
    /**
     * Live set handed over by onAdvertisingSetStarted on success. It is null before that and after
     * any stopAdvertise call, and the update methods test exactly this.
     */
    protected AdvertisingSet advertisingSet;

    /**
     * True from the moment a start is requested, not from when the stack confirms it. Cleared when
     * the start callback reports failure, when the start call throws, or when stopAdvertise runs.
     */
    protected AtomicBoolean started = new AtomicBoolean(false);
    protected Context context;
    protected BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so messages sent by subclasses run on the main thread and reach
     * onAdvertiseMessage.
     */
    protected Handler handler = new AdvertiseHandler(Looper.getMainLooper());
    /**
     * True from a stopAdvertisingSet request until onAdvertisingSetStopped arrives. Subclasses
     * check it before starting again.
     */
    protected boolean stopping = false;

    public BaseDeviceAdvertise(Context context, BluetoothManager manager) {
        this.context = context;
        this.adapter = manager.getAdapter();
    }

    protected abstract ParcelUuid getAdvertiseServiceUuid();

    protected abstract ParcelUuid getAdvertiseServiceDataUuid();

    protected abstract ParcelUuid getScanResponseDataUuid();

    protected abstract int getAdvertiseMode();

    protected abstract String getTag();

    protected abstract byte[] getAdvertiseServiceData();

    protected abstract boolean shouldIncludeDeviceName();

    protected abstract boolean hasAdvertiseServiceData();

    protected abstract boolean hasScanResponseData();

    protected abstract byte[] getScanResponseData();

    /**
     * Called on the main thread for every message delivered to handler; it does nothing unless a
     * subclass overrides it.
     */
    protected void onAdvertiseMessage(Message msg) {

    }

    /**
     * Runs only after a successful start callback, once advertisingSet has already been stored.
     */
    protected void onAdvertisingStarted() {

    }

    /**
     * Runs after the stack reports the set stopped, once stopping has been cleared.
     */
    protected void onAdvertisingStopped() {

    }


    /**
     * The primary advertisement always carries the service UUID and optionally service data under
     * a second UUID. Name and TX power are left out, so the legacy payload holds only these.
     */
    protected void buildAdvertiseData() {
        AdvertiseData.Builder builder = new AdvertiseData.Builder()
                .setIncludeTxPowerLevel(false)
                .setIncludeDeviceName(false)
                .addServiceUuid(getAdvertiseServiceUuid());
        if (hasAdvertiseServiceData()) {
            builder.addServiceData(getAdvertiseServiceDataUuid(), getAdvertiseServiceData());
        }
        advertiseData = builder.build();
    }

    protected void buildAdvertisingParameters() {
        int advertiseInterval;
        // Maps the legacy advertise mode onto an extended-API interval. LOW_POWER becomes
        // INTERVAL_HIGH (the longest spacing), BALANCED becomes INTERVAL_MEDIUM and LOW_LATENCY
        // becomes INTERVAL_LOW. Any other value falls back to INTERVAL_MEDIUM, the same as
        // BALANCED.
        if (getAdvertiseMode() == AdvertiseSettings.ADVERTISE_MODE_LOW_POWER) {
            advertiseInterval = AdvertisingSetParameters.INTERVAL_HIGH;
        } else if (getAdvertiseMode() == AdvertiseSettings.ADVERTISE_MODE_BALANCED) {
            advertiseInterval = AdvertisingSetParameters.INTERVAL_MEDIUM;
        } else if (getAdvertiseMode() == AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) {
            advertiseInterval = AdvertisingSetParameters.INTERVAL_LOW;
        } else {
            advertiseInterval = AdvertisingSetParameters.INTERVAL_MEDIUM;
        }

        // Legacy mode with both scannable and connectable set gives a standard connectable
        // undirected advertisement. Being scannable is what allows the scan response to be sent.
        this.advertisingParams = new AdvertisingSetParameters.Builder()
                .setLegacyMode(true)
                .setInterval(advertiseInterval)
                .setScannable(true)
                .setConnectable(true)
                .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM)
                .build();
    }

    /**
     * Rebuilds everything from the subclass getters, so values such as a changed device id take
     * effect on the next start without extra calls.
     */
    protected void prepareAdvertising() {
        buildAdvertisingParameters();
        buildAdvertiseData();
        buildScanResponseData();
    }

    /**
     * The scan response includes the device name only if the subclass asks for it, plus optional
     * service data under its own UUID.
     */
    protected void buildScanResponseData() {
        AdvertiseData.Builder builder = new AdvertiseData.Builder()
                .setIncludeTxPowerLevel(false)
                .setIncludeDeviceName(shouldIncludeDeviceName());
        if (hasScanResponseData()) {
            builder.addServiceData(getScanResponseDataUuid(), getScanResponseData());
        }
        scanResponseData = builder.build();
    }

    private AdvertisingSetCallback advertisingCallback = new AdvertisingSetCallback() {
        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onAdvertisingDataSet(advertisingSet, status);
            BleLog.debug(getTag(), "onAdvertisingDataSet advertisingSet:" + advertisingSet + " status:" + status + " owner:" + BleDeviceUtils.isDeviceSupported(context));
        }

        @Override
        public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
            BleLog.debug(getTag(), "onAdvertisingParametersUpdated advertisingSet:" + advertisingSet + " status:" + status);
        }

        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);
            BleLog.debug(getTag(), "onAdvertisingSetStarted advertisingSet:" + advertisingSet + " status:" + status + " owner:" + BleDeviceUtils.isDeviceSupported(context));
            // On failure the started flag is cleared so a later start can retry. On success the
            // set is stored and onAdvertisingStarted runs. The update methods depend on this
            // reference being set.
            if (status != AdvertisingSetCallback.ADVERTISE_SUCCESS) {
                started.set(false);
                return;
            }
            BaseDeviceAdvertise.this.advertisingSet = advertisingSet;
            onAdvertisingStarted();
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);
            // Cleared before the hook runs, so code reacting to the stop sees that no stop is
            // pending.
            stopping = false;
            BleLog.debug(getTag(), "onAdvertisingSetStopped advertisingSet:" + advertisingSet + " owner:" + BleDeviceUtils.isDeviceSupported(context));
            onAdvertisingStopped();
        }

        @Override
        public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
            super.onScanResponseDataSet(advertisingSet, status);
            BleLog.debug(getTag(), "onScanResponseDataSet advertisingSet:" + advertisingSet + " status:" + status + " owner:" + BleDeviceUtils.isDeviceSupported(context));
        }
    };

    /**
     * Returns the started flag. It is true once a start request was issued. The flag is set
     * before the call, and the catch resets it if startAdvertisingSet threw.
     */
    public boolean startAdvertise() {
        BleLog.debug(getTag(), "startAdvertise owner:" + BleDeviceUtils.isDeviceSupported(context) + " enabled:" + adapter.isEnabled());
        if (!started.get()) {
            // Building happens before the enabled check, so even a skipped start refreshes the
            // stored parameters and data.
            prepareAdvertising();
            this.advertiser = adapter.getBluetoothLeAdvertiser();
            // With Bluetooth off or no advertiser available, nothing is requested, the flag is
            // left untouched and the method returns false.
            if (adapter.isEnabled() && advertiser != null) {
                started.set(true);
                try {
                    // The two nulls are the periodic parameters and periodic data, so no periodic
                    // advertising is set up. The result comes back through advertisingCallback.
                    advertiser.startAdvertisingSet(advertisingParams, advertiseData, scanResponseData, null, null, advertisingCallback);
                } catch (Exception e) {
                    started.set(false);
                    BleLog.error(getTag(), "startAdvertisingSet error!", e);
                }
            }
        } else {
            BleLog.debug(getTag(), "Already start advertising...");
        }

        return started.get();
    }


    /**
     * Returns the started flag after the call. It is false after a normal stop or when Bluetooth
     * is off, but stays true if Bluetooth is on and no advertiser is available, because nothing
     * changes on that path.
     */
    public boolean stopAdvertise() {
        BleLog.debug(getTag(), "stopAdvertise owner:" + BleDeviceUtils.isDeviceSupported(context) + " enabled:" + adapter.isEnabled());
        if (started.get()) {
            if (adapter.isEnabled()) {
                this.advertiser = adapter.getBluetoothLeAdvertiser();
                if (advertiser != null) {
                    // started is cleared at once, while stopping stays true until the stop
                    // callback, so a subclass can tell a pending stop from an idle state.
                    started.set(false);
                    stopping = true;
                    try {
                        advertiser.stopAdvertisingSet(advertisingCallback);
                    } catch (Exception e) {
                        stopping = false;
                        BleLog.error("BaseDeviceAdvertise", "stopAdvertisingSet error:" + e.toString());
                    }
                }
            } else {
                // With Bluetooth off no stop callback is expected, so both flags are reset here
                // directly.
                stopping = false;
                started.set(false);
            }
        } else {
            BleLog.debug(getTag(), "never started...");
        }

        // Cleared on every path, even when advertising never started, so update calls fail until
        // the next successful start callback.
        advertisingSet = null;
        return started.get();
    }

    /**
     * Returns false without rebuilding while a start is pending (started true but no set yet) or
     * after a stop. Otherwise it rebuilds from the current getters and pushes the data to the live
     * set; the stack's answer is only logged in onAdvertisingDataSet.
     */
    protected boolean updateAdvertisingData() {
        if (started.get() && advertisingSet != null) {
            BleLog.debug(getTag(), "updateAdvertisingData");
            buildAdvertiseData();
            advertisingSet.setAdvertisingData(advertiseData);
            return true;
        }
        BleLog.warn(getTag(), "updateAdvertisingData fail pending state:" + started.get());
        return false;
    }

    /**
     * Same guard as updateAdvertisingData; the stack's answer is only logged in
     * onScanResponseDataSet.
     */
    protected boolean updateScanResponseData() {
        if (started.get() && advertisingSet != null) {
            BleLog.debug(getTag(), "updateScanResponseData");
            buildScanResponseData();
            advertisingSet.setScanResponseData(scanResponseData);
            return true;
        }
        BleLog.debug(getTag(), "updateScanResponseData fail pending state:" + started.get());
        return false;
    }

    /**
     * Forwards each message to onAdvertiseMessage on the looper given at construction, which here
     * is the main looper.
     */
    private class AdvertiseHandler extends Handler {
        public AdvertiseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onAdvertiseMessage(msg);
        }
    }
}
