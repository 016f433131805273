/*
 * Finds a peer advertising the "_readyfor._tcp." DNS-SD service, resolves it, turns its TXT
 * attributes into an NsdReadyForDevice and opens a fingerprint-pinned WebSocket to it through
 * UsbWsGattManager, relaying socket events to registered listeners. Control runs discovery, then
 * onServiceFound, resolveService, onServiceResolved, addFoundService and setupWebSocket; the
 * socket's onOpen then stops discovery and starts a 20-second info loop. A main-looper Handler
 * runs all delayed work: discovery restarts, resolve and socket-setup retries capped at five each,
 * and the periodic info send. foundServices and both listener lists are each guarded by their own
 * monitor, and discoveryEnabled decides whether scheduled restarts actually start discovery.
 */
package com.motorola.mobiledesktop.mdns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that also receives its own UsbWsGattManager's socket callbacks, because
 * the constructor registers itself as that manager's listener.
 */
public class UsbDiscoveryManager implements UsbWsGattManager.WsGattListener {
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile UsbDiscoveryManager instance;

  private final String serviceType = "_readyfor._tcp.";
  private final NsdManager nsdManager;

  private final String tag = "UsbDiscoveryManager";
  private final UsbWsGattManager wsGattManager;

  private final RdpNetworkManager rdpNetworkManager;

  private final List<MotDiscoveryListener> discoveryListeners = new ArrayList<>();
  private final List<MotWsGattListener> wsGattListeners = new ArrayList<>();

  private NsdManager.ResolveListener resolveListener;
  private NsdManager.DiscoveryListener discoveryListener;
  /**
   * Keyed by NSD service name, so a second resolution of the same name replaces the earlier
   * device.
   */
  private final Map<String, NsdReadyForDevice> foundServices = new HashMap<>();
  /**
   * Set by discoverServices and cleared by stopServiceDiscovery; scheduled discovery restarts and
   * socket retries only act while it is true.
   */
  private boolean discoveryEnabled = false;
  /**
   * Counts resolve retries run by the handler; onResolveFailed stops scheduling once it reaches 5,
   * so a run of failures gets at most five retries. Reset on a successful resolve and by
   * stopServiceDiscovery.
   */
  private int resolveFailCount = 0;

  /**
   * Counts socket setup retries run by the handler; capped below 5 in onFailure and reset when a
   * socket opens or discovery is stopped.
   */
  private int setupRetryCount = 0;

  /**
   * Device most recently added; the socket retry reconnects to it, and it is cleared once a
   * failure is treated as final.
   */
  private NsdReadyForDevice lastFoundDevice;

  private UsbDiscoveryManager(Context context) {
    nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    wsGattManager = new UsbWsGattManager(context);
    wsGattManager.setListener(this);
    rdpNetworkManager = RdpNetworkManager.getInstance(context);
    appContext = context.getApplicationContext();
  }

  @Override
  public void onFailure(NsdReadyForDevice device, int errorCode, String error) {
    AppLog.warn(
        tag,
        "onFailure: type="
            + RdpNetworkManager.getInstance(appContext).getConnectionType()
            + " errorcode:"
            + errorCode
            + " error:"
            + error);
    // startDiscovery has a side effect: if discovery is not running it starts it and returns true,
    // which skips the retry and drops the device below while the new discovery can find it again.
    // Only when discovery is already running, a device is known and fewer than five retries were
    // made is setup re-run 3 s later; e.g. with setupRetryCount 4 a retry is queued, the handler
    // raises it to 5, and the next failure falls through.
    if (discoveryEnabled && !startDiscovery() && lastFoundDevice != null && setupRetryCount < 5) {
      Message message = handler.obtainMessage(MSG_WS_SETUP_ONFAILURE);
      message.obj = lastFoundDevice;
      handler.sendMessageDelayed(message, 3 * DateUtils.SECOND_IN_MILLIS);
      AppLog.debug(tag, "onFailure: will setup web socket after 1 sec.");
      return;
    }
    // The socket is gone, so the pending periodic info send is cancelled.
    handler.removeMessages(MSG_SCHEDULE_READY_FOR_INFO);
    synchronized (foundServices) {
      foundServices.remove(device.getServiceName());
    }
    notifyServiceLost(device);
    lastFoundDevice = null;
    synchronized (wsGattListeners) {
      for (MotWsGattListener listener : wsGattListeners) {
        listener.onFailure(errorCode, error);
      }
    }
  }

  @Override
  public void onMessage(String message) {
    synchronized (wsGattListeners) {
      for (MotWsGattListener listener : wsGattListeners) {
        listener.onMessage(message);
      }
    }
  }

  @Override
  public void onOpen(NsdReadyForDevice device) {
    // Reset so a later drop gets the full five setup retries again.
    setupRetryCount = 0;
    // Once a socket is open no more scanning is needed; the info loop starts right after.
    stopDiscovery();
    scheduleReadyForInfo();
    synchronized (wsGattListeners) {
      for (MotWsGattListener listener : wsGattListeners) {
        listener.onOpen(device);
      }
    }
  }

  /**
   * Each resolve gets its own listener that captures the service as first found, so a retry
   * resolves that original info.
   */
  private NsdManager.ResolveListener createResolveListener(NsdServiceInfo foundInfo) {
    return new NsdManager.ResolveListener() {

      @Override
      public void onResolveFailed(NsdServiceInfo serviceInfo, int error) {
        AppLog.debug(tag, "onResolveFailed serviceInfo:" + serviceInfo + ",error:" + error);
        // Cleared so the next resolveService does not see a resolve in progress.
        resolveListener = null;
        if (resolveFailCount >= 5) return;
        Message message = handler.obtainMessage(MSG_RESOLVE_ONFAILURE);
        // Retry with the service as it was originally found.
        message.obj = foundInfo;
        handler.sendMessageDelayed(message, 3 * DateUtils.SECOND_IN_MILLIS);
      }

      @Override
      public void onServiceResolved(NsdServiceInfo serviceInfo) {
        AppLog.debug(tag, "onServiceResolved serviceInfo:" + serviceInfo);
        resolveListener = null;
        resolveFailCount = 0;
        // Without a host there is nothing to connect to; this case is not retried.
        if (serviceInfo == null || serviceInfo.getHost() == null) {
          return;
        }
        cancelRdpRestart();
        addFoundService(serviceInfo);
      }
    };
  }

  /**
   * Stops now and starts again 5 s later, only if discoveryEnabled still holds then; removing
   * earlier messages keeps at most one restart pending.
   */
  private void restartDiscovery() {
    handler.removeMessages(MSG_SCHEDULE_READY_FOR_DISCOVERY);
    handler.sendEmptyMessageDelayed(MSG_SCHEDULE_READY_FOR_DISCOVERY, DateUtils.SECOND_IN_MILLIS * 5);
    stopDiscovery();
  }

  /**
   * Re-posts itself 20 s later only when the send succeeded, so the loop repeats every 20 s until
   * a send fails (no open socket) or the message is removed.
   */
  private void scheduleReadyForInfo() {
    if (wsGattManager.sendReadyForInfo()) {
      handler.sendEmptyMessageDelayed(
          MSG_SCHEDULE_READY_FOR_INFO, DateUtils.SECOND_IN_MILLIS * 20);
    }
  }

  /**
   * Clearing the field lets startDiscovery create a fresh listener next time.
   */
  private void stopDiscovery() {
    if (discoveryListener != null) {
      nsdManager.stopServiceDiscovery(discoveryListener);
      discoveryListener = null;
    }
  }

  private void cancelRdpRestart() {
    handler.removeMessages(MSG_RESTART_RDP);
  }

  private NsdManager.DiscoveryListener createDiscoveryListener() {
    return new NsdManager.DiscoveryListener() {
      @Override
      public void onDiscoveryStarted(String serviceType) {
        AppLog.info(tag, "onDiscoveryStarted serviceType:" + serviceType);
      }

      @Override
      public void onDiscoveryStopped(String serviceType) {
        AppLog.info(tag, "onDiscoveryStopped serviceType:" + serviceType);
      }

      @Override
      public void onServiceFound(NsdServiceInfo serviceInfo) {
        AppLog.debug(tag, "onServiceFound serviceInfo:" + serviceInfo);
        // Exact match on the type string, trailing dot included; other types are ignored.
        if (!serviceType.equals(serviceInfo.getServiceType())) {
          return;
        }
        resolveService(serviceInfo);
      }

      @Override
      public void onServiceLost(NsdServiceInfo serviceInfo) {
        AppLog.debug(
            tag,
            "onServiceLost serviceInfo:"
                + serviceInfo
                + " webSocketOpen:"
                + wsGattManager.isWebSocketOpen());
        // A lost advertisement drops the device only when no socket is open; with an open socket
        // the device stays listed.
        if (!wsGattManager.isWebSocketOpen()) {
          wsGattManager.closeWebSocket();
          removeFoundService(serviceInfo);
        } else {
          AppLog.debug(tag, "onServiceLost but webSocketOpen");
        }
      }

      @Override
      public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        AppLog.debug(tag, "onStartDiscoveryFailed serviceType:" + serviceType + " errorCode:" + errorCode);
        // Cleared so the restart scheduled next can create a new listener.
        discoveryListener = null;
        restartDiscovery();
      }

      @Override
      public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        AppLog.debug(tag, "onStopDiscoveryFailed serviceType:" + serviceType + " errorCode:" + errorCode);
        // Puts this listener back so stopDiscovery can pass it to NsdManager again when
        // MSG_SCHEDULE_READY_FOR_STOP fires 5 s later; that message also falls through to an info
        // send.
        discoveryListener = this;
        handler.sendEmptyMessageDelayed(
            MSG_SCHEDULE_READY_FOR_STOP, 5 * DateUtils.SECOND_IN_MILLIS);
      }
    };
  }

  public void restartRdp() {
    rdpNetworkManager.resetUsbNetwork();
  }

  /**
   * Full teardown: disables restarts, stops scanning, cancels the info loop, closes both sockets,
   * resets both retry counters and reports every known device as lost before clearing the map.
   */
  public void stopServiceDiscovery() {
    AppLog.debug(tag, "stopServiceDiscovery");
    discoveryEnabled = false;
    stopDiscovery();
    handler.removeMessages(MSG_SCHEDULE_READY_FOR_DISCOVERY);
    handler.removeMessages(MSG_SCHEDULE_READY_FOR_INFO);
    wsGattManager.closeWebSocket();
    resolveFailCount = 0;
    setupRetryCount = 0;
    synchronized (foundServices) {
      for (NsdReadyForDevice service : foundServices.values()) {
        notifyServiceLost(service);
      }
      foundServices.clear();
    }
  }

  private void resolveService(NsdServiceInfo serviceInfo) {
    // An earlier resolve is not cancelled; the field simply points to the newest listener.
    if (resolveListener != null) {
      AppLog.warn(tag, "resolving services");
    }
    resolveListener = createResolveListener(serviceInfo);
    nsdManager.resolveService(serviceInfo, resolveListener);
  }

  /**
   * Bound to the main looper, so every delayed step below runs on that one thread.
   */
  @SuppressLint("HandlerLeak")
  private final Handler handler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            case MSG_RESTART_RDP:
              restartRdp();
              break;
            case MSG_SCHEDULE_READY_FOR_DISCOVERY:
              if (discoveryEnabled) {
                startDiscovery();
              }
              break;
            case MSG_SCHEDULE_READY_FOR_STOP:
              stopDiscovery();
              // falls through to also schedule the ready-for info
            case MSG_SCHEDULE_READY_FOR_INFO:
              scheduleReadyForInfo();
              break;
            case MSG_RESOLVE_ONFAILURE:
              if (msg.obj != null) {
                // Counted before the retry so onResolveFailed sees the updated total.
                resolveFailCount++;
                resolveService((NsdServiceInfo) msg.obj);
              }
              break;
            case MSG_WS_SETUP_ONFAILURE:
              if (msg.obj != null) {
                setupRetryCount++;
                NsdReadyForDevice device = (NsdReadyForDevice) msg.obj;
                wsGattManager.setupWebSocket(device);
              }
              break;
          }
        }
      };

  /**
   * Returns false while a listener is held (scanning, or a failed stop awaiting retry). True only
   * means the request was issued; a start failure arrives later through onStartDiscoveryFailed.
   */
  private boolean startDiscovery() {
    if (discoveryListener != null) {
      AppLog.warn(tag, "already discovery");
      return false;
    }
    discoveryListener = createDiscoveryListener();
    nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    return true;
  }

  /**
   * Returns a new list, so callers can iterate without holding the lock.
   */
  public List<NsdReadyForDevice> getFoundServices() {
    synchronized (foundServices) {
      AppLog.debug(tag, "mFoundServices:" + foundServices);
      return new ArrayList<>(foundServices.values());
    }
  }

  /**
   * The context is used only by the call that creates the instance; later calls ignore it.
   */
  public static UsbDiscoveryManager getInstance(Context context) {
    if (instance == null) {
      synchronized (UsbDiscoveryManager.class) {
        if (instance == null) {
          instance = new UsbDiscoveryManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * The device removed under that name is what listeners receive as lost.
   */
  private void removeFoundService(NsdServiceInfo serviceInfo) {
    if (serviceInfo == null) return;
    synchronized (foundServices) {
      NsdReadyForDevice service = foundServices.remove(serviceInfo.getServiceName());
      notifyServiceLost(service);
    }
  }

  /**
   * Public entry point: enables restarts and starts scanning unless a listener is already held.
   */
  public void discoverServices() {
    AppLog.debug(tag, "discoverServices");
    discoveryEnabled = true;
    startDiscovery();
  }

  public boolean sendText(String text) {
    return wsGattManager.sendText(text);
  }

  public boolean sendBytes(byte[] data) {
    return wsGattManager.sendBytes(data);
  }

  private void notifyServiceFound(NsdReadyForDevice service) {
    synchronized (discoveryListeners) {
      for (MotDiscoveryListener listener : discoveryListeners) {
        listener.onServiceFound(service);
      }
    }
  }

  /**
   * Maps TXT attributes into a device; missing keys leave fields unset, and bytes are decoded with
   * the platform default charset. Numeric keys go through Integer.parseInt, so "cap"="5" gives
   * capabilities 5, while "type"="abc" throws, is caught and yields null. type and os are cast to
   * short, keeping only the low 16 bits.
   */
  private NsdReadyForDevice convertToDevice(NsdServiceInfo serviceInfo) {
    try {
      final var attrs = serviceInfo.getAttributes();

      NsdReadyForDevice device = new NsdReadyForDevice();
      device.setHostAddress(serviceInfo.getHost().getHostAddress());
      device.setPort(serviceInfo.getPort());
      if (attrs.containsKey("deviceName") && attrs.get("deviceName") != null) {
        device.setName(new String(attrs.get("deviceName")));
      }
      if (attrs.containsKey("deviceId") && attrs.get("deviceId") != null) {
        device.setId(new String(attrs.get("deviceId")));
      }
      if (attrs.containsKey("cap") && attrs.get("cap") != null) {
        device.setCapabilities(Integer.parseInt(new String(attrs.get("cap"))));
      }
      if (attrs.containsKey("type") && attrs.get("type") != null) {
        device.setType((short) Integer.parseInt(new String(attrs.get("type"))));
      }
      if (attrs.containsKey("os") && attrs.get("os") != null) {
        device.setOsType((short) Integer.parseInt(new String(attrs.get("os"))));
      }
      if (attrs.containsKey("timestamp") && attrs.get("timestamp") != null) {
        // The local time is used instead of the advertised value.
        device.setTimestamp(System.currentTimeMillis());
      }
      if (attrs.containsKey("fp") && attrs.get("fp") != null) {
        device.setFingerprint(new String(attrs.get("fp")));
      }
      return device;
    } catch (Exception e) {
      AppLog.error(tag, "convertReadyForDevice", e);
    }
    return null;
  }

  /**
   * Order matters: the device is stored and remembered for retries, listeners are told, then a
   * socket is set up; setupWebSocket returns early if one is already open or connecting.
   */
  private void addFoundService(NsdServiceInfo serviceInfo) {
    if (serviceInfo == null || serviceInfo.getAttributes() == null) {
      return;
    }
    NsdReadyForDevice device = convertToDevice(serviceInfo);
    if (device == null) {
      return;
    }
    device.setServiceName(serviceInfo.getServiceName());
    synchronized (foundServices) {
      foundServices.put(serviceInfo.getServiceName(), device);
    }
    lastFoundDevice = device;
    notifyServiceFound(device);
    wsGattManager.setupWebSocket(device);
    AppLog.info(tag, "onServiceFound:" + serviceInfo.getServiceName());
  }

  private void notifyServiceLost(NsdReadyForDevice readyForDevice) {
    synchronized (discoveryListeners) {
      for (MotDiscoveryListener listener : discoveryListeners) {
        listener.onServiceLost(readyForDevice);
      }
    }
  }

  public void addDiscoveryListener(MotDiscoveryListener listener) {
    synchronized (discoveryListeners) {
      // Duplicates are skipped here, whereas addWsGattListener adds the same listener again if
      // asked.
      if (!discoveryListeners.contains(listener)) {
        discoveryListeners.add(listener);
      }
    }
  }

  public void addWsGattListener(MotWsGattListener listener) {
    synchronized (wsGattListeners) {
      wsGattListeners.add(listener);
    }
  }

  public void removeDiscoveryListener(MotDiscoveryListener listener) {
    synchronized (discoveryListeners) {
      discoveryListeners.remove(listener);
    }
  }

  public void removeWsGattListener(MotWsGattListener listener) {
    synchronized (wsGattListeners) {
      wsGattListeners.remove(listener);
    }
  }

  public interface MotDiscoveryListener {
    void onServiceFound(NsdReadyForDevice service);

    void onServiceLost(NsdReadyForDevice service);
  }

  public interface MotWsGattListener {
    void onOpen(NsdReadyForDevice service);

    void onMessage(String text);

    void onFailure(int errorCode, String error);
  }

  /**
   * Handler message codes; each must be distinct for the switch in handleMessage.
   */
  private static final int MSG_RESTART_RDP = 1;
  private static final int MSG_SCHEDULE_READY_FOR_DISCOVERY = 2;
  private static final int MSG_SCHEDULE_READY_FOR_STOP = 3;
  private static final int MSG_SCHEDULE_READY_FOR_INFO = 4;
  private static final int MSG_RESOLVE_ONFAILURE = 5;
  private static final int MSG_WS_SETUP_ONFAILURE = 6;
  private static Context appContext;
}
