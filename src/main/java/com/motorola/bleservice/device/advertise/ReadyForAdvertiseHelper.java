package com.motorola.bleservice.device.advertise;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import app.ble.BleDeviceUtils;
import ble.BleLog;

/**
 * Holds what the ReadyFor advertisement carries: the capability mask of every app that declares
 * one (keyed by package name), the 16-byte device id and the device name. Changes are reported to
 * the listener, which refreshes the running advertisement.
 */
public class ReadyForAdvertiseHelper implements DeviceNameObserver.DeviceNameListener,
        ScreenStatusChangeReceiver.onScreenStatusChangedListener {
    private static final String TAG = "ReadyForAdvertiseHelper";
    /** Scan response service data is at most 27 bytes: 31 minus length, type and 16-bit UUID. */
    private static final int NAME_LENGTH = 20;
    private final Context context;
    private final OnAdvertiseChangeListener listener;
    private final HashMap<String, CapabilityInfo> capabilities = new HashMap<>();
    private final DeviceNameObserver deviceNameObserver;
    private final ScreenStatusChangeReceiver screenStatusReceiver;
    private byte[] deviceId = new byte[16];

    public ReadyForAdvertiseHelper(Context context, OnAdvertiseChangeListener listener) {
        this.context = context;
        this.listener = listener;
        deviceNameObserver = new DeviceNameObserver(new Handler(Looper.getMainLooper()));
        deviceNameObserver.setListener(this);
        screenStatusReceiver = new ScreenStatusChangeReceiver(context, this);
    }

    /**
     * Service data: the flags byte (BLE version, screen class), the capability mask as two bytes
     * little endian, then the 16-byte device id.
     */
    public synchronized byte[] buildAdvertisement() {
        int capability = 0;
        for (CapabilityInfo info : capabilities.values()) {
            capability |= info.getCapability();
        }
        ByteBuffer buffer = ByteBuffer.allocate(3 + deviceId.length);
        buffer.put(BleDeviceUtils.getAdvertiseFlags(context));
        buffer.put(ReadyForCapabilityUtils.capabilityToBytes(capability));
        buffer.put(deviceId);
        return buffer.array();
    }

    /**
     * A null or unchanged id is ignored. The listener hears of a change only when update is set.
     */
    public void changeDeviceId(byte[] id, boolean update) {
        synchronized (this) {
            if (id == null || Arrays.equals(deviceId, id)) {
                return;
            }
            deviceId = id.clone();
        }
        if (update) {
            listener.onDeviceIdChanged();
        }
    }

    public byte[] getDeviceName() {
        return BleDeviceUtils.getDeviceNameBytes(context, NAME_LENGTH);
    }

    public synchronized int queryCapability(String key) {
        CapabilityInfo info = capabilities.get(key);
        return info == null ? 0 : info.getCapability();
    }

    public void setCapability(String key, int capability) {
        synchronized (this) {
            capabilityInfo(key).enabled = capability;
        }
        listener.onCapabilityChanged();
    }

    /**
     * Sets or clears the given bits of one app's mask.
     */
    public void updateCapability(String key, int capability, boolean enable) {
        synchronized (this) {
            CapabilityInfo info = capabilityInfo(key);
            int current = info.getCapability();
            info.enabled = enable ? (current | capability) : (current & ~capability);
        }
        listener.onCapabilityChanged();
    }

    private CapabilityInfo capabilityInfo(String key) {
        CapabilityInfo info = capabilities.get(key);
        if (info == null) {
            info = new CapabilityInfo(ReadyForCapabilityUtils.queryCapabilitiesFromPackage(context.getPackageManager(), key), CapabilityInfo.NOT_SET);
            capabilities.put(key, info);
        }
        return info;
    }

    public void register() {
        BleLog.debug(TAG, "register");
        synchronized (this) {
            ReadyForCapabilityUtils.loadInstalledCapabilities(context.getPackageManager(), capabilities);
        }
        deviceNameObserver.registerObserver(context);
        screenStatusReceiver.register(context);
    }

    public void unregister() {
        BleLog.debug(TAG, "unregister");
        deviceNameObserver.unregisterObserver(context);
        screenStatusReceiver.unregister(context);
    }

    @Override
    public void onDeviceNameChanged() {
        listener.onDeviceNameChanged();
    }

    @Override
    public void onScreenStatusChanged(int event) {
        listener.onScreenStatusChanged(event);
    }

    /**
     * supported: the mask an app declares in its meta-data; enabled: the mask set at run time,
     * NOT_SET until then (the declared mask is advertised).
     */
    public static class CapabilityInfo {
        public static final int NOT_SET = -1;
        int supported;
        int enabled;

        public CapabilityInfo(int supported, int enabled) {
            this.supported = supported;
            this.enabled = enabled;
        }

        int getCapability() {
            return enabled == NOT_SET ? supported : enabled;
        }
    }

    public interface OnAdvertiseChangeListener {
        void onCapabilityChanged();

        void onDeviceIdChanged();

        void onDeviceNameChanged();

        void onScreenStatusChanged(int event);
    }
}
