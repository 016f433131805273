/*
 * Browses the local network over DNS-SD for the "_readyformdns._tcp." service type. It resolves
 * found services one at a time and turns their resolved attributes into NsdReadyForDevice entries
 * keyed by service name. Found services wait in a pending queue. resolveNextService takes them in
 * order, and each resolve result, retry message or lost event calls it again. Registered listeners
 * are told when devices are added or removed, while sending and connection state are handed to a
 * WsGattClientManager. Queue state is guarded by this object's lock and the device map by its own,
 * and stopServiceDiscovery tears everything down and reports each known device as lost.
 */
package com.motorola.mobiledesktop.mdns;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MdnsDiscoveryManager {

    public interface MdnsDiscoveryListener {
        void onServiceFound(NsdReadyForDevice device);

        void onServiceLost(NsdReadyForDevice device);
    }

    private final String logTag = "MdnsDiscoveryManager";

    private final NsdManager nsdManager;
    private final WsGattClientManager wsGattClientManager;
    /**
     * Set by discoverServices and cleared by stopServiceDiscovery; the MSG_WHAT_DISCOVERY case
     * restarts discovery only while this is true.
     */
    private boolean discovering = false;
    /**
     * Non-null while a discovery session is active or its stop is being retried; startDiscovery
     * refuses to open a second session while it is set.
     */
    private NsdManager.DiscoveryListener discoveryListener;

    private final List<MdnsDiscoveryListener> listeners = new ArrayList<>();
    /**
     * A later resolve of the same service name replaces the earlier entry. All access synchronizes
     * on the map itself.
     */
    private final Map<String/* nsd service name*/, NsdReadyForDevice> discoveredDevices= new HashMap<>();
    /**
     * Each callback clears it, so resolveNextService normally builds a fresh listener bound to the
     * service being resolved.
     */
    private NsdManager.ResolveListener resolveListener;
    /**
     * Raised when a retry message is handled, checked against 5 in onResolveFailed, and reset to 0
     * by a successful resolve or stopServiceDiscovery.
     */
    private int resolveFailures = 0;
    /**
     * FIFO queue: services are added at the end and taken from index 0, always under this object's
     * lock.
     */
    private final List<NsdServiceInfo> pendingServices = new ArrayList<>();

    private static final int MSG_WHAT_DISCOVERY = 2;
    private static final int MSG_WHAT_RESOLVE = 5;
    private static final int MSG_WHAT_RESET = 3;
    /**
     * True from the moment a resolve is issued until its callback, a matching lost event or
     * stopServiceDiscovery clears it; it keeps a second resolve from starting in parallel.
     */
    private boolean resolving = false;
    /**
     * Compared in onServiceLost to decide whether the resolve in flight belongs to the lost
     * service.
     */
    private String resolvingServiceName;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent 5 s after a failed stop. It retries the stop and then falls into the
                // resolve case, which does nothing here because an empty message carries no obj.
                case MSG_WHAT_RESET:
                    stopNsdDiscovery();
                    //fall through
                case MSG_WHAT_RESOLVE:
                    // A retry carries the service that failed to resolve. It goes to the end of
                    // the queue, behind any services found meanwhile, and resolving resumes if
                    // idle.
                    if (msg.obj != null) {
                        resolveFailures++;
                        synchronized (MdnsDiscoveryManager.this) {
                            pendingServices.add((NsdServiceInfo) msg.obj);
                            resolveNextService();
                        }
                    }
                    break;
                case MSG_WHAT_DISCOVERY:
                    if (discovering) {
                        startDiscovery();
                    }
                    break;
            }
        }
    };

    public MdnsDiscoveryManager(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        wsGattClientManager = new WsGattClientManager(context);
    }


    /**
     * @description 开始扫描服务.
     */
    private boolean startDiscovery() {
        // Returns false without touching NsdManager if a session exists. Otherwise it registers a
        // new listener and returns true before discovery has started; the outcome arrives later in
        // onDiscoveryStarted or onStartDiscoveryFailed.
        if (discoveryListener != null) {
            AppLog.warn(logTag, "already discovery");
            return false;
        }
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                AppLog.debug(logTag, "onDiscoveryStarted serviceType:" + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                AppLog.debug(logTag, "onServiceFound serviceInfo:" + serviceInfo);
                String serviceType = serviceInfo.getServiceType();
                // Only services of the browsed type are queued; any other type reported here is
                // ignored.
                if ("_readyformdns._tcp.".equals(serviceType)) {
                    synchronized (MdnsDiscoveryManager.this) {
                        pendingServices.add(serviceInfo);
                        resolveNextService();
                    }
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                AppLog.debug(logTag, "onServiceLost serviceInfo:" + serviceInfo);
                removeService(serviceInfo);
                // The resolve in progress is abandoned only when the lost service is the one
                // being resolved, so the queue keeps moving.
                synchronized (MdnsDiscoveryManager.this) {
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited; every pending entry with the lost name is dropped.
                    for (int i = pendingServices.size() - 1; i >= 0; i--) {
                        NsdServiceInfo pending = pendingServices.get(i);
                        if (pending != null && serviceInfo != null
                                && TextUtils.equals(pending.getServiceName(), serviceInfo.getServiceName())) {
                            pendingServices.remove(i);
                        }
                    }
                    if (resolving && serviceInfo != null
                            && TextUtils.equals(serviceInfo.getServiceName(), resolvingServiceName)) {
                        resolving = false;
                        resolveListener = null;
                    }
                    resolveNextService();
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                AppLog.debug(logTag, "onDiscoveryStopped serviceType:" + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                AppLog.debug(logTag, "onStartDiscoveryFailed serviceType:" + serviceType + " errorCode:" + errorCode);
                // Cleared before resetDiscovery, so stopNsdDiscovery does not call
                // stopServiceDiscovery for a session that never started.
                discoveryListener = null;
                resetDiscovery();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                AppLog.debug(logTag, "onStopDiscoveryFailed serviceType:" + serviceType + " errorCode:" + errorCode);
                // Stays the current listener so the delayed reset message can hand it to
                // stopServiceDiscovery again.
                discoveryListener = this;
                // try stop again
                handler.sendEmptyMessageDelayed(MSG_WHAT_RESET, 5000);
            }
        };
        nsdManager.discoverServices(
                "_readyformdns._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        return true;
    }

    /**
     * Returns at once when a resolve is in flight or the queue is empty, and skips null entries by
     * recursing. Example: with queue [A, B] and nothing resolving, A is resolved now; B waits
     * until A's result or loss calls this again.
     */
    private synchronized void resolveNextService() {
        if (resolving) {
            return;
        }
        if (pendingServices.isEmpty()) {
            return;
        }
        NsdServiceInfo nsdServiceInfo = pendingServices.remove(0);
        if (nsdServiceInfo == null) {
            resolveNextService();
            return;
        }
        resolving = true;
        resolvingServiceName = nsdServiceInfo.getServiceName();
        if (resolveListener == null) {
            resolveListener = new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    AppLog.debug(logTag, "onResolveFailed serviceInfo:" + serviceInfo + ",error:" + errorCode);
                    resolveListener = null;
                    resolving = false;
                    // 解析服务信息失败处理，大于5次不再解析
                    if (resolveFailures >= 5) {
                        return;
                    }
                    // Re-queues the same service through the handler after 3 s; the failure
                    // counter is raised when that message is handled, not here.
                    Message message = handler.obtainMessage(MSG_WHAT_RESOLVE);
                    message.obj = nsdServiceInfo;
                    handler.sendMessageDelayed(message, 3000);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    AppLog.debug(logTag, "onServiceResolved serviceInfo:" + serviceInfo);
                    resolveListener = null;
                    resolveFailures = 0;
                    resolving = false;
                    // Starts the next queued service before this result is handled, so the queue
                    // keeps moving even when this result has no host.
                    resolveNextService();
                    if (serviceInfo == null || serviceInfo.getHost() == null) {
                        return;
                    }
                    handleResolvedService(serviceInfo);
                }
            };
        }
        nsdManager.resolveService(nsdServiceInfo, resolveListener);
    }

    /**
     * @description 重置，停止所有工作.
     */
    private void resetDiscovery() {
        // Drops any pending restart message first, so a failed start is not followed by an
        // automatic rediscovery.
        handler.removeMessages(MSG_WHAT_DISCOVERY);
        stopNsdDiscovery();
    }

    /**
     * 停止nsd discovery调用
    */
    private void stopNsdDiscovery() {
        // With no listener there is no session to stop, so repeated calls do nothing; the resolve
        // listener is dropped along with it.
        if (null != discoveryListener) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
            resolveListener = null;
        }
    }

    public List<NsdReadyForDevice> getDevices() {
        synchronized (discoveredDevices) {
            // Returns a copy taken under the map's lock, so callers can iterate it while discovery
            // keeps changing the map.
            return new ArrayList<>(discoveredDevices.values());
        }
    }

    /**
     * 停止搜索Ready for 服务.
     *
     */
    public void stopServiceDiscovery() {
        AppLog.debug(logTag, "stopServiceDiscovery");
        // Pending restart and retry messages are removed first, so none of them can queue new work
        // after the stop.
        handler.removeMessages(MSG_WHAT_DISCOVERY);
        handler.removeMessages(MSG_WHAT_RESOLVE);
        synchronized (this) {
            pendingServices.clear();
            resolving = false;
        }
        stopNsdDiscovery();
        wsGattClientManager.closeWs();
        resolveFailures = 0;
        discovering = false;
        synchronized (discoveredDevices) {
            // Each known device is reported lost while the map lock is still held, and only then
            // is the map cleared.
            for (NsdReadyForDevice discoveredDevice : discoveredDevices.values()) {
                notifyServiceLost(discoveredDevice);
            }
            discoveredDevices.clear();
        }
    }

    public void discoverServices() {
        AppLog.debug(logTag, "discoverServices");
        // The flag is set before startDiscovery so a later MSG_WHAT_DISCOVERY can restart it;
        // calling this while a session exists only logs a warning.
        discovering = true;
        startDiscovery();
    }

    public boolean sendBinaryToAll(byte[] message) {
        return wsGattClientManager.sendBytes(message);
    }

    public boolean isConnected(String host) {
        return wsGattClientManager.isConnected(host);
    }

    private void handleResolvedService(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null || serviceInfo.getAttributes() == null) {
            return;
        }
        NsdReadyForDevice device = convertToDevice(serviceInfo);
        if (device == null) {
            return;
        }
        // A device is kept when os is anything but 1, or when os is 1 and type is 2. Example: os 1
        // with type 2 is added, os 1 with type 3 is dropped, and os 0 is added whatever its type.
        if (device.getOsType() != 1 || (device.getOsType() == 1 && device.getType() == 2)) {
            device.setServiceName(serviceInfo.getServiceName());
            synchronized (discoveredDevices) {
                discoveredDevices.put(serviceInfo.getServiceName(), device);
            }
            notifyServiceFound(device);
        }
    }

    public NsdReadyForDevice findDeviceByHostAddress(String hostAddress) {
        if (TextUtils.isEmpty(hostAddress)) {
            return null;
        }
        NsdReadyForDevice result = null;
        synchronized (discoveredDevices) {
            for (NsdReadyForDevice discoveredDevice : discoveredDevices.values()) {
                // Returns the first match; if several devices share a host, HashMap iteration
                // order decides which one.
                if (hostAddress.equals(discoveredDevice.getHostAddress())) {
                    result = discoveredDevice;
                    break;
                }
            }
        }
        return result;
    }

    public void connectDevice(NsdReadyForDevice readyForDevice, WsGattClientManager.WsGattClientListener wsGattClientListener) {
        wsGattClientManager.connect(readyForDevice, wsGattClientListener);
    }

    public void disconnectAll() {
        wsGattClientManager.closeWs();
    }

    private void notifyServiceFound(NsdReadyForDevice device) {
        synchronized (listeners) {
            for (MdnsDiscoveryListener listener : listeners) {
                listener.onServiceFound(device);
            }
        }
    }


    private void notifyServiceLost(NsdReadyForDevice device) {
        synchronized (listeners) {
            for (MdnsDiscoveryListener listener : listeners) {
                listener.onServiceLost(device);
            }
        }
    }

    private NsdReadyForDevice convertToDevice(NsdServiceInfo serviceInfo) {
        try {
            // Any exception, such as a non-numeric cap, type or os value, is logged and yields
            // null, so the service is skipped.
            Map<String, byte[]> attributes = serviceInfo.getAttributes();
            NsdReadyForDevice device = new NsdReadyForDevice();
            device.setHostAddress(serviceInfo.getHost().getHostAddress());
            device.setPort(serviceInfo.getPort());
            if (attributes.containsKey("deviceName") && attributes.get("deviceName") != null) {
                device.setName(new String(attributes.get("deviceName")));
            }
            if (attributes.containsKey("deviceId") && attributes.get("deviceId") != null) {
                device.setId(new String(attributes.get("deviceId")));
            }
            if (attributes.containsKey("cap") && attributes.get("cap") != null) {
                // Attribute bytes are decoded with the platform default charset and parsed as
                // decimal integers.
                device.setCapabilities(Integer.parseInt(new String(attributes.get("cap"))));
            }
            if (attributes.containsKey("type") && attributes.get("type") != null) {
                // Parsed as int and then narrowed to short, so values outside the short range
                // wrap.
                device.setType((short) Integer.parseInt(new String(attributes.get("type"))));
            }
            if (attributes.containsKey("os") && attributes.get("os") != null) {
                device.setOsType((short) Integer.parseInt(new String(attributes.get("os"))));
            }
            if (attributes.containsKey("timestamp") && attributes.get("timestamp") != null) {
                // Only the presence of timestamp matters; the stored value is the local receive
                // time, not the attribute's content.
                device.setTimestamp(System.currentTimeMillis());
            }
            if (attributes.containsKey("fp") && attributes.get("fp") != null) {
                device.setFingerprint(new String(attributes.get("fp")));
            }
            return device;
        } catch (Exception e) {
            AppLog.error(logTag, "convertReadyForDevice", e);
        }
        return null;
    }

    public void removeListener(MdnsDiscoveryListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean sendTextToDevice(String text) {
        return wsGattClientManager.sendText(text);
    }

    private void removeService(NsdServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            return;
        }
        NsdReadyForDevice nsdReadyForDevice;
        synchronized (discoveredDevices) {
            // Removal is by service name, so a lost event for a service that was never added
            // returns below without notifying anyone.
            nsdReadyForDevice = discoveredDevices.remove(serviceInfo.getServiceName());
        }
        if (nsdReadyForDevice == null) {
            return;
        }
        // The client connection is closed only if it goes to this device's host.
        if (wsGattClientManager.isConnected(nsdReadyForDevice.getHostAddress())) {
            wsGattClientManager.closeWs();
        }
        notifyServiceLost(nsdReadyForDevice);
    }

    public void addMessageListener(WsGattMsgListener wsGattMsgListener) {
        // Passes the listener straight to the client manager; MdnsManager passes null here to
        // detach itself.
        wsGattClientManager.setMsgListener(wsGattMsgListener);
    }

    public void addListener(MdnsDiscoveryListener listener) {
        synchronized (listeners) {
            // Duplicates are not filtered, so a listener added twice receives each event twice.
            listeners.add(listener);
        }
    }
}
