/*
 * Advertises this device over DNS-SD through Android's NsdManager as a service whose attributes
 * carry the device name, a device id, a capability value, a timestamp and a fingerprint passed in
 * by the caller. enable builds the service info and calls registerService, which starts a
 * registration only when none is in flight or active; the single registration listener handles
 * everything after that. Three flags are shared between the public calls and the callbacks:
 * bEnabled is the wanted state, while bRegistering and bRegistered track what NsdManager has
 * reported. A disable that arrives during registration is applied in onServiceRegistered, and an
 * unregistration that completes while still enabled registers the service again.
 */
package com.motorola.mobiledesktop.mdns;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;

import app.ble.BleDeviceUtils;
import app.util.AppLog;

class MdnsMulticastManager {

    private final String TAG = "MdnsMulticastManager";
    private final NsdManager nsdManager;
    private final Context context;

    /**
     * Wanted state, set by enable and disable; each callback compares what NsdManager reported
     * against it.
     */
    private boolean bEnabled = false;
    /**
     * Set when registerService is called and cleared by either registration callback; with
     * bRegistered it allows only one registration at a time.
     */
    private boolean bRegistering = false;
    private boolean bRegistered = false;
    /**
     * Empty array used only as the monitor for registerService.
     */
    private final byte[] classlock = {};
    private NsdServiceInfo serviceInfo;

    /**
     * One listener instance serves every registration, so unregisterService refers to the same
     * registration that registerService started.
     */
    private final NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {
        @Override
        public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
            AppLog.debug(TAG, "onRegistrationFailed");
            bRegistering = false;
            // Clearing bEnabled lets a later enable call try again instead of returning early.
            bEnabled = false;
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
            AppLog.debug(TAG, "onServiceRegistered");
            bRegistering = false;
            bRegistered = true;
            if (!bEnabled) {
                // disabled while registering: drop the registration now
                nsdManager.unregisterService(registrationListener);
            }
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
            AppLog.debug(TAG, "onServiceUnregistered");
            bRegistered = false;
            // Completes a disable followed by enable: enable skips registerService while
            // bRegistered is still true, so the register with the newly stored info happens here
            // once the old registration is gone.
            if (bEnabled && serviceInfo != null) {
                registerService(serviceInfo);
            }
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
            AppLog.debug(TAG, "onUnregistrationFailed");
        }
    };

    public MdnsMulticastManager(Context context) {
        // Keeps the application context rather than the caller's context, so the manager does not
        // hold on to a shorter-lived component.
        this.context = context.getApplicationContext();
        this.nsdManager = (NsdManager) this.context.getSystemService(Context.NSD_SERVICE);
    }

    public void enable(int port, String fp) {
        AppLog.debug(TAG, "registerService bEnabled:" + bEnabled);
        // Already enabled calls change nothing, so a new port or fp takes effect only after
        // disable, as WsGattServerManager.onDeviceIdChanged does.
        if (bEnabled) {
            return;
        }
        bEnabled = true;
        final NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(BleDeviceUtils.getDeviceName(context));
        final String serviceType = "_readyformdns._tcp.";
        serviceInfo.setServiceType(serviceType);
        serviceInfo.setPort(port);
        fillAttributes(serviceInfo, fp);
        // Stored so onServiceUnregistered can register it again.
        this.serviceInfo = serviceInfo;
        registerService(serviceInfo);
    }


    private void registerService(NsdServiceInfo serviceInfo) {
        AppLog.debug(TAG, "registerService bRegistering:" + bRegistering + " bRegistered:" + bRegistered);
        synchronized (classlock) {
            if (!bRegistering && !bRegistered) {
                nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
                bRegistering = true;
            }
        }
    }

    public void disable() {
        AppLog.debug(TAG, "unregisterService bEnabled:" + bEnabled + " bRegistering:" + bRegistering + " bRegistered:" + bRegistered);
        if (!bEnabled) {
            return;
        }
        bEnabled = false;
        AppLog.debug(TAG, "unregisterService");
        // While registration is still in flight nothing is sent here; onServiceRegistered sees
        // bEnabled false and unregisters at that point.
        if (bRegistered) {
            nsdManager.unregisterService(registrationListener);
        }
    }

    /**
     * Values are read at each enable, so the timestamp and device id reflect the moment of that
     * call.
     */
    private void fillAttributes(NsdServiceInfo serviceInfo, String fp) {
        serviceInfo.setAttribute("deviceName", BleDeviceUtils.getDeviceName(context));
        serviceInfo.setAttribute("deviceId", DesktopUtils.getNonceDeviceId(context));
        serviceInfo.setAttribute("cap", String.valueOf(ReadyForCapabilityManager.getInstance(context).getFullCapability()));
        serviceInfo.setAttribute("type", String.valueOf(1));
        serviceInfo.setAttribute("os", String.valueOf(1));
        serviceInfo.setAttribute("timestamp", String.valueOf(System.currentTimeMillis()));
        serviceInfo.setAttribute("fp", fp);
    }
}
