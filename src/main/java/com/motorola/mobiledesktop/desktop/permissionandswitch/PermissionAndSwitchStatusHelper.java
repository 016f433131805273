/*
 * Checks whether runtime permission rows and the Wi-Fi, hotspot, location and Bluetooth switches
 * meet what the current mode needs, and reports the first failing item plus two summary flags to a
 * StatusListener. A caller sets the mode, registers switches with the mark methods, sets the
 * permission rows, attaches a listener, then calls refreshStatus. The broadcast receivers, the
 * connection-state listener and the USB callback all lead to updateStatusIfChanged. That method
 * runs refreshStatus again only when one of six probed values differs from statusCache. A
 * connected RDP session in mode 1, or a ready connection in the other modes, lets some checks pass
 * even when the switch or permission is off. destroy undoes the registrations made by the
 * constructor.
 */
package com.motorola.mobiledesktop.desktop.permissionandswitch;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.HotspotServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;

import app.util.AppLog;
import app.util.PermissionUtils;
import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import fileunion.util.DeviceInfo;

import runtime.CollectionUtils;

/**
 * 【权限与开关状态助手】(PermissionAndSwitchStatusHelper)
 * <p>
 * 检查应用运行所需的权限和系统开关（WiFi、热点、蓝牙、定位）的状态：
 * 1. 检查必需权限和额外权限的授予情况。
 * 2. 检查已登记的系统开关状态：RDP模式已连接时WiFi视为开启、热点视为关闭；
 *    连接就绪时WiFi、蓝牙、定位视为开启。
 * 3. 监听USB、WiFi、热点、定位、蓝牙及连接状态变化，状态与缓存不一致时重新检查。
 * 4. 通过StatusListener通知检查结果。
 */
public class PermissionAndSwitchStatusHelper
  implements RdpNetworkManager.UsbStateListener
{
  // 无权限数组 - 用于表示不需要任何权限的情况
  public static final String[][] NO_PERMISSIONS = new String[][]{};
  
  // 基础权限数组 - 包含蓝牙连接权限、音频录制权限和精确定位权限
  public static final String[][] BASIC_PERMISSIONS = new String[][]{
    new String[]{"android.permission.BLUETOOTH_CONNECT"},
    new String[]{"android.permission.RECORD_AUDIO"},
    new String[]{"android.permission.ACCESS_FINE_LOCATION"}
  };
  
  // 蓝牙权限数组 - 包含蓝牙连接、扫描和广播权限
  public static final String[][] BLUETOOTH_PERMISSIONS = new String[][]{
    new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"}
  };
  
  // 定位权限数组 - 包含精确定位权限
  public static final String[][] LOCATION_PERMISSIONS = new String[][]{
    new String[]{"android.permission.ACCESS_FINE_LOCATION"}
  };
  
  // 仅蓝牙权限组
  public static final String[][] BLUETOOTH_ONLY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(BLUETOOTH_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 仅定位权限组
  public static final String[][] LOCATION_ONLY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(LOCATION_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 相机和蓝牙权限组
  public static final String[][] CAMERA_BLUETOOTH_GROUP = Stream.concat(Stream.of(new String[][]{new String[]{"android.permission.CAMERA"}}), Stream.of(BLUETOOTH_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 定位权限组
  public static final String[][] LOCATION_FALLBACK_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(LOCATION_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 蓝牙权限组
  public static final String[][] BLUETOOTH_FALLBACK_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(BLUETOOTH_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 定位权限组
  public static final String[][] LOCATION_SECONDARY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(LOCATION_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 蓝牙权限组
  public static final String[][] BLUETOOTH_SECONDARY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(BLUETOOTH_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 定位权限组
  public static final String[][] LOCATION_TERTIARY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(LOCATION_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 存储和蓝牙权限组
  public static final String[][] STORAGE_BLUETOOTH_GROUP = Stream.concat(Stream.of(new String[][]{new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}}), Stream.of(BLUETOOTH_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 定位权限组
  public static final String[][] LOCATION_QUATERNARY_GROUP = Stream.concat(Stream.of(NO_PERMISSIONS), Stream.of(LOCATION_PERMISSIONS)).toArray(index -> new String[index][]);
  
  // 空权限组 - 用于表示不需要权限的组
  public static final String[][] EMPTY_GROUP = new String[][]{};
  
  // 相机权限数组 - 包含相机权限
  public static final String[][] CAMERA_PERMISSIONS = {
      new String[]{"android.permission.CAMERA"}
  };
  // 定位权限数组 - 包含精确定位权限
  public static final String[][] LOCATION_PERMISSION_ROW = {
      new String[]{"android.permission.ACCESS_FINE_LOCATION"}
  };
  // 存储权限数组 - 包含外部存储管理权限
  public static final String[][] STORAGE_PERMISSIONS = {
      new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}
  };
  
  // 蓝牙权限集 - 包含完整的蓝牙相关权限（连接、扫描、广播）
  public static final String[][] BLUETOOTH_PERMISSION_SET = {
      new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"}
  };
  // 蓝牙权限集（另一个定义）- 与BLUETOOTH_PERMISSION_SET内容相同
  public static final String[][] SHARE_LINK_PERMISSIONS = {
      new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"}
  };
  // 定位权限数组 - 包含精确定位权限
  public static final String[][] FINE_LOCATION_PERMISSIONS = {
      new String[]{"android.permission.ACCESS_FINE_LOCATION"}
  };
  // 通知权限数组 - 包含发送通知权限
  public static final String[][] NOTIFICATION_PERMISSIONS = {
      new String[]{"android.permission.POST_NOTIFICATIONS"}
  };
  
  // 上下文引用 - 用于访问系统服务
  private Context context;
  // 偏好设置助手 - 用于存储和管理配置信息
  private PrefsHelper prefs;
  // RDP网络管理器 - 用于管理RDP连接状态
  private RdpNetworkManager rdpManager;
  // MOTO发现管理器 - 用于管理设备发现功能
  private MotoDiscoveryManager discoveryManager;
  // USB连接状态标志 - 标记USB连接状态
  private boolean usbConnected;
  // 主线程处理器 - 用于在主线程中执行操作
  private Handler handler = new Handler(Looper.getMainLooper());
  // 开关检查表 - 记录需要检查的系统开关
  private Map<String, Boolean> switchStates = new HashMap();
  // 状态缓存映射表 - 缓存各种状态，避免重复检查和通知
  private Map<Object, Boolean> statusCache = new HashMap();
  // 权限允许状态标志 - 标记权限检查是否通过
  private boolean allowed;
  // 完全允许状态标志 - 标记权限和开关检查是否均通过
  private boolean fullyAllowed;
  
  private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
      // 蓝牙状态广播接收器 - 监听蓝牙开关状态变化
      @Override
      public void onReceive(Context context, Intent intent) {
          int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
          Log.d("PermissionAndSwitchStatusHelper", "Bluetooth BroadcastReceiver state:" + state);
          // Only the final on and off states start a check; the turning-on and turning-off
          // broadcasts are ignored. A missing extra defaults to 0, which matches neither state.
          if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
              updateStatusIfChanged();
          }
      }
  };
  
  // 连接状态监听器 - 监听连接状态变化
  private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {
      @Override
      public void onConnectStateChanged(int state, String clientName, String serverAddress) {
          AppLog.debug("PermissionAndSwitchStatusHelper", "onConnectStateChanged() connectType=" + state);
          // Type 2 counts as connected, as in the constructor. The flag is set before the posted
          // check, so isRdpModeConnected sees the new value when that check runs.
          rdpConnected = state == 2;
          // 确保状态更新在主线程中执行
          new Handler(Looper.getMainLooper()).post(() -> {
              updateStatusIfChanged();
          });
      }

      // No checked state is changed by the callbacks below; rdpConnected is updated only by
      // onConnectStateChanged.
      @Override
      public void onRdpServerListening() {
      }

      @Override
      public void onRdpConnectTimeout() {
      }

      @Override
      public void onRdpExceptionDisconnected(String serverAddress) {
      }
  };
  
  // WiFi接收器注册状态标志
  private boolean wifiReceiverRegistered;
  
  // WiFi状态广播接收器 - 监听WiFi和热点状态变化
  private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          // The Wi-Fi and hotspot actions are both read through the same extra key. Their enabled
          // and disabled values are distinct, so the test below accepts all four and skips
          // transitional states.
          int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
          AppLog.debug("PermissionAndSwitchStatusHelper", "Wifi BroadcastReceiver state:" + wifiState);
          if (wifiState == WifiManager.WIFI_STATE_ENABLED 
          || wifiState == WifiManager.WIFI_STATE_DISABLED 
          || wifiState == WifiManager.WIFI_AP_STATE_ENABLED 
          || wifiState == WifiManager.WIFI_AP_STATE_DISABLED) {
              updateStatusIfChanged();
          }
      }
  };
  
  // 定位接收器注册状态标志
  private boolean locationReceiverRegistered;
  
  // 定位状态广播接收器 - 监听定位服务状态变化
  private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          // The provider extra is only logged. Every providers-changed broadcast leads to a check,
          // and updateStatusIfChanged drops it unless one of the six probed values changed.
          AppLog.debug("PermissionAndSwitchStatusHelper", "location enabled:" + intent.getBooleanExtra("android.location.extra.PROVIDER_ENABLED", false));
          updateStatusIfChanged();
      }
  };
  
  // 使用应用上下文，注册连接状态、USB状态监听器及WiFi、定位、蓝牙广播接收器
  public PermissionAndSwitchStatusHelper(Context context) {
      // The passed context is not used; receivers are registered on the application context, and
      // destroy unregisters them from that same context. Permission rows default to
      // NO_PERMISSIONS, so a refresh before the setters loops zero times. Mode -1 means neither
      // RDP mode nor ready until setMode is called.
      super();
      this.extraPermissions = PermissionAndSwitchStatusHelper.NO_PERMISSIONS;
      this.requiredPermissions = PermissionAndSwitchStatusHelper.NO_PERMISSIONS;
      this.prefs = null;
      this.mode = -1;
      this.context = MobileDesktopApplication.getAppContext();
      // This preferences file is used here only for the qc_switch flag written in
      // onUsbStateChanged.
      this.prefs = new PrefsHelper(this.context, "qc_sp_data");
      this.rdpManager = RdpNetworkManager.getInstance(this.context);
      this.discoveryManager = MotoDiscoveryManager.getInstance(this.context);
      // Baseline for onUsbStateChanged, which starts a check only when the USB state differs from
      // this stored value.
      this.usbConnected = this.rdpManager.isUsbConnected();
      ConnectStateManager manager = ConnectStateManager.getInstance(this.context);
      this.connectStateManager = manager;
      manager.addConnectStateListener(this.connectStateListener);
      // Initial value for the mode 1 waiver, taken from the manager's current connect type so the
      // waiver holds before any callback arrives.
      this.rdpConnected = this.connectStateManager.getConnectType() == 2;
      // Each registration here and below is undone in destroy; the registered flags are what
      // destroy tests before unregistering a receiver.
      this.rdpManager.addUsbStateListener(this);
      IntentFilter wifiFilter = new IntentFilter();
      wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      wifiFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
      this.context.registerReceiver(this.wifiReceiver, wifiFilter);
      this.wifiReceiverRegistered = true;
      IntentFilter locationFilter = new IntentFilter();
      locationFilter.addAction("android.location.PROVIDERS_CHANGED");
      this.context.registerReceiver(this.locationReceiver, locationFilter);
      this.locationReceiverRegistered = true;
      IntentFilter bluetoothFilter = new IntentFilter();
      bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
      this.context.registerReceiver(this.bluetoothReceiver, bluetoothFilter);
      this.bluetoothReceiverRegistered = true;
  }
  
  private boolean isWifiEnabled() {
      // Reads the station Wi-Fi switch only; it says nothing about whether a network is joined.
      return ((WifiManager)this.context.getSystemService("wifi")).isWifiEnabled();
  }

  /**
   * True only in mode 1 while the last known connect type was 2; every other mode returns false
   * whatever rdpConnected holds.
   */
  private boolean isRdpModeConnected() {
      boolean connected = false;
      if(this.mode == 1){
          if(this.rdpConnected){
              connected=true;
          }
      }
 
      return connected;
  }
  
  /**
   * Returns true when any of the three services reports status 2, or the hotspot service reports
   * 3. For example, statuses 0, 0, 3 give true, while 0, 0, 1 give false.
   */
  public boolean hasActiveService() {
      boolean active = true;
      RdpServiceHelper rdpService = RdpServiceHelper.getInstance(this.context);
      WebcamServiceHelper webcamService = WebcamServiceHelper.getInstance(this.context);
      HotspotServiceHelper hotspotService = HotspotServiceHelper.getInstance(this.context);
      int rdpState = rdpService.getPendingSessionStatus();
      int webcamState = webcamService.getConnectStatus();
      int hotspotState = hotspotService.getState();
      if((rdpState != 2) && (webcamState != 2) && ((hotspotState != 2) && (hotspotState != 3))) {
          active = false;
      }
  
      return active;
  }
  
  /**
   * Mode 1 and the unset mode -1 are never ready. In modes 0 and 2 to 7 the connection is ready
   * once a device has been found or any service is active. A ready result waives the Bluetooth,
   * location and audio rows and the Wi-Fi, Bluetooth and location switches in refreshStatus.
   */
  private boolean isConnectionReady() {
      boolean ready = (this.mode == 0 || this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 7 || this.mode == 6) && (hasDiscoveredDevices() || hasActiveService());
      return ready;
  }

  private boolean isHotspotEnabled() {
      // Enabling, disabling and failed states all count as off.
      return ((WifiManager)this.context.getSystemService("wifi")).getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
  }
  
  private boolean isLocationEnabled() {
      // Reads the device-wide location setting rather than a single provider.
      return ((LocationManager)this.context.getSystemService("location")).isLocationEnabled();
  }
  
  /**
   * Any exception is printed and reported as off. This includes the null-pointer failure on a
   * device without a Bluetooth adapter, where getDefaultAdapter returns null.
   */
  private boolean isBluetoothEnabled() {
      boolean b = false;
      try {
          b = BluetoothAdapter.getDefaultAdapter().isEnabled();
  
      }catch(Exception e) {
          e.printStackTrace();
      }
  
      return b;
  }
  
  private boolean hasDiscoveredDevices() {
      List devices;
      // In mode 5 the test uses DeviceInfo's list combined with the scan list; other modes use the
      // scan list alone. An empty result means nothing has been discovered.
      if(this.mode == 5) {
          // 模式5下结合DeviceInfo提供的设备列表计算
          devices = CollectionUtils.combine(DeviceInfo.getDeviceList(MobileDesktopApplication.getAppContext()), this.discoveryManager.getScanDeviceList());
      }
      else {
          devices = this.discoveryManager.getScanDeviceList();
      }
  
      return devices.size() != 0;
  }
  
  /**
   * The mode decides which waivers apply and whether refreshStatus stops at the first failure,
   * which it does in any mode but 0. Setting it does not start a refresh.
   */
  public void setMode(int mode) {
      this.mode = mode;
  }
  
  /**
   * Only the key matters, because refreshStatus reads the keys and fixes the expected state for
   * each one; the stored value is never read. Marking the same switch twice has no added effect.
   */
  public PermissionAndSwitchStatusHelper markWifiOn() {
      this.switchStates.put("WIFI", true);
      return this;
  }
  
  /**
   * A registered hotspot counts as a failure when the hotspot is on.
   */
  public PermissionAndSwitchStatusHelper markHotspotOff() {
      this.switchStates.put("HOTSPOT", false);
      return this;
  }
  
  public PermissionAndSwitchStatusHelper markBluetoothOn() {
      this.switchStates.put("BLUETOOTH", true);
      return this;
  }
  
  public PermissionAndSwitchStatusHelper markLocationOn() {
      this.switchStates.put("LOCATION", true);
      return this;
  }
  
  /**
   * Each row is checked as one unit and reported to the listener as required. A row must hold at
   * least one permission, because refreshStatus reads its first entry to decide waivers.
   */
  public PermissionAndSwitchStatusHelper setRequiredPermissions(String[][] permissions) {
      this.requiredPermissions = permissions;
      return this;
  }
  
  /**
   * Extra rows are reported as not required. A row whose first entry is MANAGE_EXTERNAL_STORAGE is
   * checked through Environment.isExternalStorageManager instead of the permission utility.
   */
  public PermissionAndSwitchStatusHelper setExtraPermissions(String[][] permissions) {
      this.extraPermissions = permissions;
      return this;
  }

  
  @Override
  public void onUsbStateChanged() {
      // Runs on the main thread. The qc_switch preference is set to true on every callback, and a
      // check follows only when the USB state has flipped.
      this.handler.post(new Runnable() {
          @Override
          public void run() {
              prefs.putBoolean("qc_switch", Boolean.TRUE);
              if(rdpManager.isUsbConnected() != usbConnected) {
                  usbConnected = rdpManager.isUsbConnected();
                  AppLog.debug("PermissionAndSwitchStatusHelper", "isUsbConnected :" + usbConnected);
                  updateStatusIfChanged();
              }
          }
      });
  }
  
  /**
   * Holds a failure latch: within one refreshStatus only the first failing row or switch is
   * forwarded, because reset clears the latch at the start of each refresh. The check methods
   * filter results and then call the overridable hooks.
   */
  public abstract static class StatusListener {
      private boolean isErrorReported;
  
      public StatusListener() {
          super();
          this.isErrorReported = false;
      }
  
      public void reset() {
          this.isErrorReported = false;
      }
  
      /**
       * Granted rows are never forwarded. isRequired tells whether the row came from the required
       * list or the extra list.
       */
      public void onPermissionChecked(String[] permission, boolean isAllowed, boolean isRequired) {
          if((!this.isErrorReported) && (!isAllowed)) {
              this.isErrorReported = true;
              this.onPermissionResult(permission, false, isRequired);
          }
      }
  
      /**
       * Wi-Fi, Bluetooth and location fail when off; the hotspot fails when on. For example, the
       * hotspot reported on latches and is forwarded, while Wi-Fi reported on does nothing.
       * Unknown type names never latch.
       */
      public void onSwitchChecked(String type, boolean enabled) {
          if(!this.isErrorReported) {
              switch(type) {
                  case "WIFI":
                  case "BLUETOOTH":
                  case "LOCATION": {
                      if(!enabled) {
                          this.isErrorReported = true;
                      }
  
                      break;
                  }
                  case "HOTSPOT": {
                      if(enabled) {
                          this.isErrorReported = true;
                      }
  
                      break;
                  }
              }
  
              if(this.isErrorReported) {
                  this.onSwitchChanged(type, enabled);
              }
          }
      }
  
      /**
       * By default this passes the same arguments to the hook onPermissionsChecked.
       */
      public void onPermissionResult(String[] permission, boolean isAllowed, boolean isRequired) {
          this.onPermissionsChecked(permission, isAllowed, isRequired);
      }
  
      /**
       * Forwards to the two-argument onPermissionChecked overload, an empty hook separate from the
       * array overload above.
       */
      public void onSwitchChanged(String type, boolean enabled) {
          this.onPermissionChecked(type, enabled);
      }

      /**
       * The names Phone2PcFilesTransferActivity overrides for onPermissionResult, onSwitchChanged
       * and onFullyAllowedChanged.
       */
      public void onPermissionsChecked(String[] permission, boolean isAllowed, boolean isRequired) {
      }

      public void onPermissionChecked(String type, boolean enabled) {
      }

      public void onStatusChanged(boolean isFullAllowed) {
      }
  
      /**
       * Called on every setAllowed, not only when the value changes.
       */
      public void onAllowedChanged(boolean isAllowed) {
      }
  
      /**
       * By default this calls onStatusChanged, so overriding either method receives the
       * fully-allowed flag.
       */
      public void onFullyAllowedChanged(boolean isFullAllowed) {
          this.onStatusChanged(isFullAllowed);
      }
  }


  /**
   * Checks only the Bluetooth row, using the false flag that refreshStatus passes for extra rows.
   * It returns false at the first missing row; with one row the loop runs once.
   */
  public static boolean hasRequiredPermissions(Context context) {
      boolean hasPermissions = true;
      String[][] requiredPermissions = PermissionAndSwitchStatusHelper.BLUETOOTH_PERMISSIONS;
      int j = requiredPermissions.length;
      for(int i = 0; i < j; ++i) {
          if(!PermissionUtils.hasPermissions(context, requiredPermissions[i], false)) {
              hasPermissions = false;
              break;
          }
      }

      return hasPermissions;
  }
  
  // 刷新当前状态 - 重新检查所有权限和开关状态，更新状态缓存
  public void refreshStatus() {
      // Clearing the latch lets this run report its first failure even if the previous run already
      // reported one.
      if(this.listener != null) {
          this.listener.reset();
      }
      // 检查RDP模式连接状态
      Boolean rdpModeConnected = this.isRdpModeConnected();
      // 检查连接就绪状态
      Boolean isConnectionReady = this.isConnectionReady();
      // 检查各种系统开关状态
      Boolean isWifiEnabled = this.isWifiEnabled();
      Boolean isHotspotEnabled = this.isHotspotEnabled();
      Boolean isLocationEnabled = this.isLocationEnabled();
      Boolean isBluetoothEnabled = this.isBluetoothEnabled();
      // The integer keys hold the two connection states and the string keys hold the switches.
      // These six keys are exactly the ones updateStatusIfChanged compares.
      this.statusCache.put(Integer.valueOf(1), rdpModeConnected);
      this.statusCache.put(Integer.valueOf(0), isConnectionReady);
      this.statusCache.put("WIFI", isWifiEnabled);
      this.statusCache.put("HOTSPOT", isHotspotEnabled);
      this.statusCache.put("LOCATION", isLocationEnabled);
      this.statusCache.put("BLUETOOTH", isBluetoothEnabled);
      // 遍历必需权限，逐一检查并通知
      String[][] requiredPermissions = this.requiredPermissions;
      int j = requiredPermissions.length;
      int i = 0;
      boolean allGranted = true;
      while(true) {
          if(i < j) {
              String[] permissions = requiredPermissions[i];
              // Required rows pass the true flag to PermissionUtils.hasPermissions, unlike the
              // extra rows below.
              boolean hasPermissions = PermissionUtils.hasPermissions(this.context, permissions, true);
              // Only the first entry decides the waiver. For example, the BLUETOOTH_CONNECT,
              // BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE row counts as granted while the connection is
              // ready, but a CAMERA row never does.
              if(permissions[0].contains("BLUETOOTH") || permissions[0].contains("LOCATION") || permissions[0].contains("AUDIO")) {
                  if(isConnectionReady) {
                      hasPermissions = true;
                  }
              }
  
              if(!hasPermissions) {
                  allGranted = false;
              }
  
              if(this.listener != null) {
                  this.listener.onPermissionChecked(permissions, hasPermissions, true);
                  // Outside mode 0, the first missing row ends the check with allowed false. In
                  // mode 0 every row is still sent to the listener and the result is gathered in
                  // allGranted. The early return happens only when a listener is attached.
                  if((this.mode != 0) && !hasPermissions) {
                      // The second argument has no effect here, because setAllowed ANDs it with
                      // allowed.
                      this.setAllowed(false, true);
                      return;
                  }
              }
  
              ++i;
              continue;
          }
  
          break;
      }
      // 检查额外权限
      String[][] extraPermissions = this.extraPermissions;
      i = extraPermissions.length;
      j = 0;
      while (j < i) {

        String[] extraPermission = extraPermissions[j];
          // For example, the STORAGE_BLUETOOTH_GROUP rows go through isExternalStorageManager for
          // the storage row and through the permission utility for the Bluetooth row.
          boolean hasPermissions = extraPermission[0].contains("android.permission.MANAGE_EXTERNAL_STORAGE") ? Environment.isExternalStorageManager() : PermissionUtils.hasPermissions(this.context, extraPermission, false);
          // Extra rows are waived only for location when the connection is ready, not for
          // Bluetooth or audio.
          if (extraPermission[0].contains("LOCATION") && isConnectionReady) {
              hasPermissions = true;
          }
          if(!hasPermissions) {
              allGranted = false;
          }
        
          if (this.listener != null) {
              this.listener.onPermissionChecked(extraPermission, hasPermissions, false);
            // The same stop rule applies as for required rows: outside mode 0, with a listener,
            // the first missing extra row ends the run.
            if (this.mode != 0 && !hasPermissions) {
                  this.setAllowed(false, true);
                  return;
              }
          }
        j++;
      }
      // 遍历所有开关状态，逐一检查并通知
      Iterator<String> switchStateIter = this.switchStates.keySet().iterator();
      // HashMap key order is not fixed. When several switches fail, which one is reported, and
      // stops the run, can vary.
      boolean switchesReady = true;

      while(switchStateIter.hasNext()) {
          String type = switchStateIter.next();
          switch(type) {
              case "WIFI": {
                  // Wi-Fi counts as on while an RDP session is connected in mode 1 or the
                  // connection is ready, whatever the real switch says.
                  if(!rdpModeConnected && !isConnectionReady && !isWifiEnabled) {
                      switchesReady = false;
                  }
  
                  if(this.listener != null) {
                      // In the waived case the listener is told the switch is on, so it never
                      // latches a Wi-Fi failure then.
                      if(rdpModeConnected || isConnectionReady) {
                          this.listener.onSwitchChecked("WIFI", true);
                      }
                      else {
                          this.listener.onSwitchChecked("WIFI", isWifiEnabled.booleanValue());
                          if((this.mode != 0) && !isWifiEnabled) {
                              // A listener outside mode 0 reaches this switch only if every
                              // permission row passed, since a failed row returned earlier. So
                              // allowed stays true and only fullyAllowed drops.
                              this.setAllowed(true, false);
                              return;
                          }
                      }
                  }
  
                  break;
              }
              case "BLUETOOTH": {
                  // Bluetooth, and location below, are waived only by a ready connection; a
                  // connected RDP session in mode 1 does not waive them.
                  if(!isConnectionReady && !isBluetoothEnabled) {
                      switchesReady = false;
                  }
  
                  if(this.listener != null) {
                      if(isConnectionReady) {
                          this.listener.onSwitchChecked("BLUETOOTH", true);
                      }
                      else {
                          this.listener.onSwitchChecked("BLUETOOTH", isBluetoothEnabled.booleanValue());
                          if((this.mode != 0) && !isBluetoothEnabled) {
                              this.setAllowed(true, false);
                              return;
                          }
                      }
                  }
  
                  break;
              }
              case "LOCATION": {
                  if(!isConnectionReady && !isLocationEnabled) {
                      switchesReady = false;
                  }
  
                  if(this.listener != null) {
                      if(isConnectionReady) {
                          this.listener.onSwitchChecked("LOCATION", true);
                      }
                      else {
                          this.listener.onSwitchChecked("LOCATION", isLocationEnabled.booleanValue());
                          if((this.mode != 0) && !isLocationEnabled) {
                              this.setAllowed(true, false);
                              return;
                          }
                      }
                  }
  
                  break;
              }
              case "HOTSPOT": {
                  // This check is inverted: it fails when the hotspot is on. Only a connected RDP
                  // session waives it, and the listener is then told the hotspot is off.
                  if(!rdpModeConnected && isHotspotEnabled) {
                      switchesReady = false;
                  }
  
                  if(this.listener != null) {
                      if(rdpModeConnected) {
                          this.listener.onSwitchChecked("HOTSPOT", false);
                      }
                      else {
                          this.listener.onSwitchChecked("HOTSPOT", isHotspotEnabled.booleanValue());
                          if((this.mode != 0) && isHotspotEnabled) {
                              this.setAllowed(true, false);
                              return;
                          }
                      }
                  }
  
                  break;
              }
              // Keys other than the four names are ignored and can never fail.
              default: {
                  break;
              }
          }
      }
  
      // Reached when nothing stopped early, always so in mode 0 or without a listener. For
      // example, all rows granted with the hotspot on gives allowed true and fullyAllowed false.
      this.setAllowed(allGranted, switchesReady);
  }
  
  public boolean isAllowed() {
      return this.allowed;
  }
  
  public boolean isFullyAllowed() {
      return this.fullyAllowed;
  }

  /**
   * fullyAllowed is never true while allowed is false; setAllowed(false, true) leaves both false.
   */
  private void setAllowed(boolean allowed, boolean fullyAllowed) {
      this.allowed = allowed;
      this.fullyAllowed = allowed && fullyAllowed;
      if(this.listener != null) {
          this.listener.onAllowedChanged(this.allowed);
          this.listener.onFullyAllowedChanged(this.fullyAllowed);
      }
  }

  
  /**
   * May be null. Every notification checks it first, and without a listener refreshStatus never
   * returns early.
   */
  public PermissionAndSwitchStatusHelper.StatusListener listener;
  private boolean rdpConnected;
  /**
   * Starts at -1, which matches neither the RDP mode nor any ready mode.
   */
  private int mode;
  private String[][] extraPermissions;
  private String[][] requiredPermissions;
  private ConnectStateManager connectStateManager;
  private boolean  bluetoothReceiverRegistered;

  /**
   * Compares the six live readings with the values cached by the last refreshStatus. A missing
   * entry or any difference starts a full refresh, so before the first refresh it always
   * refreshes.
   */
  public void updateStatusIfChanged() {
      boolean rdo = this.isRdpModeConnected();
      boolean cro = this.isConnectionReady();
      boolean wo = this.isWifiEnabled();
      boolean ho = this.isHotspotEnabled();
      boolean lo = this.isLocationEnabled();
      boolean bo = this.isBluetoothEnabled();
  
      // 所有状态都已缓存且与当前状态一致时不再刷新
      if(this.statusCache.get(Integer.valueOf(1)) != null) {
          // Boolean.TRUE.equals turns each cached Boolean into a primitive without unboxing a
          // null. For example, a cached Wi-Fi value of false against live Wi-Fi on differs, so the
          // check runs again.
          if(rdo == Boolean.TRUE.equals(this.statusCache.get(Integer.valueOf(1)))
                  && this.statusCache.get(Integer.valueOf(0)) != null && cro == Boolean.TRUE.equals(this.statusCache.get(Integer.valueOf(0)))
                  && this.statusCache.get("WIFI") != null && wo == Boolean.TRUE.equals(this.statusCache.get("WIFI"))
                  && this.statusCache.get("HOTSPOT") != null && ho == Boolean.TRUE.equals(this.statusCache.get("HOTSPOT"))
                  && this.statusCache.get("LOCATION") != null && lo == Boolean.TRUE.equals(this.statusCache.get("LOCATION"))
                  && this.statusCache.get("BLUETOOTH") != null && bo == Boolean.TRUE.equals(this.statusCache.get("BLUETOOTH"))) {
              return;
          }
      }
  
      this.refreshStatus();
  }
  
  public void setStatusListener(PermissionAndSwitchStatusHelper.StatusListener listener) {
      this.listener = listener;
  }

  
  /**
   * Each receiver is unregistered only while its flag is set, and the flag is then cleared, so a
   * second destroy does not unregister a receiver twice.
   */
  public void destroy() {
      AppLog.debug("PermissionAndSwitchStatusHelper", "destroy() start: " + this);
      if(this.context != null) {
          if(this.bluetoothReceiverRegistered) {
              this.context.unregisterReceiver(this.bluetoothReceiver);
              this.bluetoothReceiverRegistered = false;
          }
          if(this.wifiReceiverRegistered) {
              this.context.unregisterReceiver(this.wifiReceiver);
              this.wifiReceiverRegistered = false;
          }
          if(this.locationReceiverRegistered) {
              this.context.unregisterReceiver(this.locationReceiver);
              this.locationReceiverRegistered = false;
          }
      }
  
      // After this no state change reaches the helper. With the listener cleared, later refreshes
      // still run but notify no one.
      this.rdpManager.removeUsbStateListener(this);
      this.connectStateManager.removeConnectStateListener(this.connectStateListener);
      this.listener = null;
      AppLog.debug("PermissionAndSwitchStatusHelper", "destroy() end: " + this);
  }
  
}
