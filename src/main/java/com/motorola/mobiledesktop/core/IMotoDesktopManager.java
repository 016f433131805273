/*
 * Defines the binder contract of the core service's display, input, audio, network, settings,
 * package and Wi-Fi Direct operations, and carries both ends of it. Each Proxy method writes the
 * interface token and its arguments into a Parcel, transacts synchronously with a fixed code, and
 * reads the result back. MotoDesktopManagerStub.onTransact checks the token, reads the arguments
 * in the same order, calls the implementation and writes the result. Nullable parcelables travel
 * behind a 1/0 presence flag written by write and read by read, and booleans travel as 1/0 ints.
 * Listener arguments cross as binders; listener turns them back into typed objects and, for
 * another process, builds forwarding objects whose callbacks go out through callBack.
 */
package com.motorola.mobiledesktop.core;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SoftApCapability;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.WindowManager;

import com.motorola.mobiledesktop.core.bean.MotoDisplay;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo;
import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfoNew;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.core.tethering.InterfaceConfigurationParcel;
import com.motorola.mobiledesktop.core.tethering.RouteInfoParcel;
import com.motorola.mobiledesktop.core.wifidirect.IActionListener;
import com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener;
import com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener;
import com.motorola.mobiledesktop.core.wifidirect.IPeerListListener;
import com.motorola.mobiledesktop.core.wifidirect.IStateListener;

import java.util.List;

/**
 * The core service's interface (component com.motorola.mobiledesktop.core/.MotoDesktopService).
 * {@link MotoDesktopManagerStub#asInterface} hands back the service's own object within one process
 * and, for a binder from another process, a Proxy that marshals each call to the stub's onTransact.
 */
public interface IMotoDesktopManager extends IInterface {

    void addDesktopIcon(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) throws RemoteException;

    void addInterfaceToLocalNetwork(String iface, List<RouteInfoParcel> routes) throws RemoteException;

    void addPrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) throws RemoteException;

    void addUniqueIdAssociation(String packageName, int uniqueId) throws RemoteException;

    int aidlVersion() throws RemoteException;

    boolean cancelBondProcess(BluetoothDevice device) throws RemoteException;

    void cancelConnectWifiDisplay() throws RemoteException;

    void connectWifiDisplay(MotoWifiDisplay display) throws RemoteException;

    boolean createAudioRecord(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) throws RemoteException;

    boolean createAudioTrackForDialCall(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException;

    boolean createAudioTrackForIpCall(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException;

    boolean createAudioTrackForMic(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException;

    int createVirtualDisplay(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException;

    int createVirtualDisplayForMultiUser(IVirtualDisplayCallbackV3 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException;

    void deregisterOnPointerPositionChangedListener(IPointerPositionChangedListener listener) throws RemoteException;

    void deregisterOnPointerStateChangedListener(IPointerStateChangedListener listener) throws RemoteException;

    boolean desktopCommitText(int displayId, CharSequence text) throws RemoteException;

    void dhcpRedirect(boolean enable, String gateway, int scopeId) throws RemoteException;

    void disconnectWifiDisplay() throws RemoteException;

    void enableRdpcdrom(boolean enable) throws RemoteException;

    void forceStopPackage(String packageName) throws RemoteException;

    void forceStopPackageAsUser(String packageName, int userId) throws RemoteException;

    void forgetWifiDisplay(String address) throws RemoteException;

    int getAudioRecordState() throws RemoteException;

    int getCallState() throws RemoteException;

    MotoWifiDisplay getConnectedWifiDisplay() throws RemoteException;

    MotoDisplayMode getCurrentDisplayMode(int displayId) throws RemoteException;

    int getCurrentUserPointerSize() throws RemoteException;

    List<MotoDisplayMode> getDesktopSupportedModes(int displayId) throws RemoteException;

    int getDisplayUiMode(int displayId) throws RemoteException;

    int getFieldValueByReflect(String className, String fieldName) throws RemoteException;

    int getFocusDisplayId() throws RemoteException;

    Rect getFocusedWindowRect(int displayId) throws RemoteException;

    float[] getLastMousePosition(int displayId) throws RemoteException;

    Intent getLaunchIntentForPackage(String packageName, int userId) throws RemoteException;

    MotoDisplay getMotoDisplay(int displayId) throws RemoteException;

    PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws RemoteException;

    ClipData getPrimaryClip() throws RemoteException;

    ClipDescription getPrimaryClipDescription() throws RemoteException;

    int getR4PcPointerSize() throws RemoteException;

    List<MotoRunningTaskInfoNew> getRecentTasksByDisplayId(int displayId, int userId) throws RemoteException;

    List<MotoRunningTaskInfoNew> getRunningTaskInfos() throws RemoteException;

    List<MotoRunningTaskInfoNew> getRunningTaskInfosByDisplayId(int displayId) throws RemoteException;

    String getSerial() throws RemoteException;

    SoftApConfiguration getSoftApConfiguration() throws RemoteException;

    MotoRunningTaskInfoNew getTopTaskInfo(int displayId) throws RemoteException;

    long getUsbCurrentFunctions() throws RemoteException;

    int getVirtualDisplayID(IVirtualDisplayCallback callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException;

    int getVirtualDisplayIdV2(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException;

    boolean goToPermissionManageSetting(String packageName) throws RemoteException;

    void goToSleepDisplayGroup(int displayId, long time, int reason, int flags) throws RemoteException;

    void injectInputEvent(MotionEvent event, int mode) throws RemoteException;

    boolean interfaceAddAddress(String iface, String addr, int prefixLen) throws RemoteException;

    boolean isAppCloneUser(int userId) throws RemoteException;

    boolean isReadyForDisplay(int displayId) throws RemoteException;

    boolean isRestrictedDisplay(int displayId) throws RemoteException;

    boolean isTetheringStarted() throws RemoteException;

    boolean isWifiDisplayConnecting() throws RemoteException;

    boolean isWifiDisplaySwitchOn() throws RemoteException;

    void launchActivity(Intent intent) throws RemoteException;

    void launchActivityWithDisplayId(Intent intent, int displayId) throws RemoteException;

    String[] listInterfaces() throws RemoteException;

    void listenCallStateChange(ICallStateListener listener, int events) throws RemoteException;

    void notifyAuthorized(int displayId, boolean authorized) throws RemoteException;

    WindowManager.LayoutParams obtainPreventFocusWindowLayoutParams() throws RemoteException;

    void putIntToMotorolaSettings(String key, int value) throws RemoteException;

    void putIntToMotorolaSystemSettings(String key, int value) throws RemoteException;

    void putMotoSettingString(String key, String value) throws RemoteException;

    void putMotoSettingStringWithType(int type, String key, String value) throws RemoteException;

    void putSystemSettingIntWithType(int type, String key, int value) throws RemoteException;

    void putSystemSettingString(String key, String value) throws RemoteException;

    int[] queryDesktopIcon(String pkg, int displayId) throws RemoteException;

    List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) throws RemoteException;

    List<MotoWifiDisplay> queryWifiDisplayDevice() throws RemoteException;

    int readAudioRecordData(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException;

    void registerContentObserver(Uri uri, boolean notifyForDescendants, int userHandle, IContentObserver observer) throws RemoteException;

    void registerDesktopInputMethodListener(IDesktopInputMethodListener listener) throws RemoteException;

    void registerOnPointerPositionChangedListener(int displayId, IPointerPositionChangedListener listener) throws RemoteException;

    void registerOnPointerStateChangedListener(int displayId, IPointerStateChangedListener listener) throws RemoteException;

    void registerOnRdpPointerStateChangedListener(IRdpPointerStateChangedListener listener) throws RemoteException;

    void registerSoftApCallback(ISoftApCallback callback) throws RemoteException;

    void releaseAudioRecord() throws RemoteException;

    void releaseAudioTrackForDialCall() throws RemoteException;

    void releaseAudioTrackForIpCall() throws RemoteException;

    void releaseAudioTrackForMic() throws RemoteException;

    void releaseDisplay(int displayId) throws RemoteException;

    void releaseVirtualDisplay(int displayId) throws RemoteException;

    boolean removeBond(BluetoothDevice device) throws RemoteException;

    void removeDesktopIcon(String pkg, int displayId) throws RemoteException;

    void removePrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) throws RemoteException;

    void removeRoutesFromLocalNetwork(List<RouteInfoParcel> routes) throws RemoteException;

    void removeTask(int taskId) throws RemoteException;

    void removeUniqueIdAssociation(String packageName) throws RemoteException;

    void resizeVirtualDisplay(int width, int height, int densityDpi) throws RemoteException;

    void resizeVirtualDisplayByDisplayId(int displayId, int width, int height, int densityDpi) throws RemoteException;

    void sendKeyEvent(KeyEvent event, int displayId) throws RemoteException;

    void sendKeySync(KeyEvent event, int displayId) throws RemoteException;

    void sendPendingIntent(PendingIntent pi) throws RemoteException;

    void sendPointerSync(MotionEvent event, int displayId) throws RemoteException;

    void setConnectState(boolean rdpConnect, boolean cdmaConnect, String wifiAddress) throws RemoteException;

    void setCorePermissionDialogCallback(ICorePermissionDialogCallback callback) throws RemoteException;

    void setCustomPointerIcon(PointerIcon icon, int displayId, boolean override) throws RemoteException;

    void setDisplayImePolicy(int displayId, int policy) throws RemoteException;

    boolean setInterfaceConfig(String iface, InterfaceConfigurationParcel cfg) throws RemoteException;

    boolean setIpForwardingEnabled(boolean enabled) throws RemoteException;

    void setLocationEnabled() throws RemoteException;

    void setNcmFunction(boolean enable, String gateway, String dns, INcmCallback callback) throws RemoteException;

    void setPackageChangeCallback(IPackageChangeCallback callback) throws RemoteException;

    boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) throws RemoteException;

    void setPrimaryClip(ClipData clip) throws RemoteException;

    void setRdpAudioActivatedState(boolean activated) throws RemoteException;

    void setRdpAudioRecordingCallState(boolean callState) throws RemoteException;

    void setRdpAudioStartRecord() throws RemoteException;

    void setRdpPointerPosition(int displayId, int cursor) throws RemoteException;

    void setShowPointer(int displayId, boolean enabled) throws RemoteException;

    void setShowRdpPointer(boolean show) throws RemoteException;

    boolean setSoftApConfiguration(SoftApConfiguration config) throws RemoteException;

    void setTetheringFunction(boolean enable, boolean usb, String gateway, String dns, INcmCallback callback) throws RemoteException;

    boolean setUsbFunctions(long functions) throws RemoteException;

    void setVirtualDisplaySupportedModes(List<MotoDisplayMode> modes) throws RemoteException;

    void setVirtualDisplaySurface(Surface surface) throws RemoteException;

    void setVirtualDisplaySurfaceByDisplayId(int displayId, Surface surface) throws RemoteException;

    void setWifiDisplayCallback(IWifiDisplayCallback callback) throws RemoteException;

    void setWifiDisplaySwitch(boolean on) throws RemoteException;

    boolean setWifiEnabled(boolean enabled) throws RemoteException;

    void startApp(Intent intent, int userId) throws RemoteException;

    void startAppAsUser(Intent intent, int userId, int displayId) throws RemoteException;

    void startAudioRecording() throws RemoteException;

    boolean startTetheredHotspot(SoftApConfiguration config) throws RemoteException;

    boolean startTetheringByOemNetd(boolean wifiTethering, boolean softAp, String[] excludedAddrs) throws RemoteException;

    boolean startWifiDisplayScan() throws RemoteException;

    void stopAudioRecording() throws RemoteException;

    void stopHotspot() throws RemoteException;

    boolean stopSoftAp() throws RemoteException;

    boolean stopTethering() throws RemoteException;

    boolean stopWifiDisplayScan() throws RemoteException;

    boolean tetherInterface(String iface) throws RemoteException;

    void unregisterContentObserver(IContentObserver observer) throws RemoteException;

    void unregisterSoftApCallback() throws RemoteException;

    boolean untetherInterface(String iface) throws RemoteException;

    void wakeUpDisplayGroup(int displayId, long time, int reason, String details) throws RemoteException;

    void wifiDirectCancelConnect(IActionListener listener) throws RemoteException;

    void wifiDirectConnect(WifiP2pConfig config, IActionListener listener) throws RemoteException;

    void wifiDirectCreateGroup(WifiP2pConfig config, IActionListener listener) throws RemoteException;

    void wifiDirectDeletePersistentGroup(String ssid, IActionListener listener) throws RemoteException;

    void wifiDirectDiscoverPeers(IActionListener listener) throws RemoteException;

    void wifiDirectRegisterListener(IStateListener stateListener, IDeviceInfoListener deviceInfoListener, IDiscoveryStateListener discoveryStateListener, IPeerListListener peerListListener, IConnectionInfoListener connectionInfoListener, IGroupInfoListener groupInfoListener, INetworkInfoListener networkInfoListener) throws RemoteException;

    void wifiDirectRemoveGroup(IActionListener listener) throws RemoteException;

    void wifiDirectRequestConnectionInfo(IConnectionInfoListener listener) throws RemoteException;

    void wifiDirectRequestDeviceInfo(IDeviceInfoListener listener) throws RemoteException;

    void wifiDirectRequestDiscoveryState(IDiscoveryStateListener listener) throws RemoteException;

    void wifiDirectRequestGroupInfo(IGroupInfoListener listener) throws RemoteException;

    void wifiDirectRequestPeers(IPeerListListener listener) throws RemoteException;

    void wifiDirectRequestState(IStateListener listener) throws RemoteException;

    void wifiDirectStopPeerDiscovery(IActionListener listener) throws RemoteException;

    int writeAudioTrackDataForDialCall(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException;

    int writeAudioTrackDataForIpCall(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException;

    int writeAudioTrackDataForMic(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException;

    abstract class MotoDesktopManagerStub extends Binder implements IMotoDesktopManager {
        /**
         * The token every Proxy request starts with and every onTransact case checks with
         * enforceInterface. attachInterface also registers the stub under it, so asInterface finds
         * the local object by this name.
         */
        public static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IMotoDesktopManager";
        /**
         * Codes run from FIRST_CALL_TRANSACTION, which is 1, upward in alphabetical method order,
         * so addDesktopIcon is 1 and writeAudioTrackDataForMic is 158. These numbers are what
         * crosses the binder: inserting or removing a method in the middle renumbers every later
         * code, so both ends must be built from the same list.
         */
        static final int TRANSACTION_addDesktopIcon = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addInterfaceToLocalNetwork = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addPrimaryClipChangedListener = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addUniqueIdAssociation = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_aidlVersion = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelBondProcess = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_cancelConnectWifiDisplay = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_connectWifiDisplay = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_createAudioRecord = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_createAudioTrackForDialCall = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_createAudioTrackForIpCall = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_createAudioTrackForMic = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_createVirtualDisplay = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_createVirtualDisplayForMultiUser = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_deregisterOnPointerPositionChangedListener = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_deregisterOnPointerStateChangedListener = FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_desktopCommitText = FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_dhcpRedirect = FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_disconnectWifiDisplay = FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_enableRdpcdrom = FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_forceStopPackage = FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_forceStopPackageAsUser = FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_forgetWifiDisplay = FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getAudioRecordState = FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getCallState = FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getConnectedWifiDisplay = FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getCurrentDisplayMode = FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getCurrentUserPointerSize = FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getDesktopSupportedModes = FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getDisplayUiMode = FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_getFieldValueByReflect = FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getFocusDisplayId = FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getFocusedWindowRect = FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getLastMousePosition = FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_getLaunchIntentForPackage = FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_getMotoDisplay = FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_getPackageInfoAsUser = FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getPrimaryClip = FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_getPrimaryClipDescription = FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_getR4PcPointerSize = FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getRecentTasksByDisplayId = FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getRunningTaskInfos = FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_getRunningTaskInfosByDisplayId = FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_getSerial = FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_getSoftApConfiguration = FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_getTopTaskInfo = FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_getUsbCurrentFunctions = FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_getVirtualDisplayID = FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_getVirtualDisplayIdV2 = FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_goToPermissionManageSetting = FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_goToSleepDisplayGroup = FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_injectInputEvent = FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_interfaceAddAddress = FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_isAppCloneUser = FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_isReadyForDisplay = FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_isRestrictedDisplay = FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_isTetheringStarted = FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_isWifiDisplayConnecting = FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_isWifiDisplaySwitchOn = FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_launchActivity = FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_launchActivityWithDisplayId = FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_listInterfaces = FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_listenCallStateChange = FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_notifyAuthorized = FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_obtainPreventFocusWindowLayoutParams = FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_putIntToMotorolaSettings = FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_putIntToMotorolaSystemSettings = FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_putMotoSettingString = FIRST_CALL_TRANSACTION + 67;
        static final int TRANSACTION_putMotoSettingStringWithType = FIRST_CALL_TRANSACTION + 68;
        static final int TRANSACTION_putSystemSettingIntWithType = FIRST_CALL_TRANSACTION + 69;
        static final int TRANSACTION_putSystemSettingString = FIRST_CALL_TRANSACTION + 70;
        static final int TRANSACTION_queryDesktopIcon = FIRST_CALL_TRANSACTION + 71;
        static final int TRANSACTION_queryIntentActivitiesAsUser = FIRST_CALL_TRANSACTION + 72;
        static final int TRANSACTION_queryWifiDisplayDevice = FIRST_CALL_TRANSACTION + 73;
        static final int TRANSACTION_readAudioRecordData = FIRST_CALL_TRANSACTION + 74;
        static final int TRANSACTION_registerContentObserver = FIRST_CALL_TRANSACTION + 75;
        static final int TRANSACTION_registerDesktopInputMethodListener = FIRST_CALL_TRANSACTION + 76;
        static final int TRANSACTION_registerOnPointerPositionChangedListener = FIRST_CALL_TRANSACTION + 77;
        static final int TRANSACTION_registerOnPointerStateChangedListener = FIRST_CALL_TRANSACTION + 78;
        static final int TRANSACTION_registerOnRdpPointerStateChangedListener = FIRST_CALL_TRANSACTION + 79;
        static final int TRANSACTION_registerSoftApCallback = FIRST_CALL_TRANSACTION + 80;
        static final int TRANSACTION_releaseAudioRecord = FIRST_CALL_TRANSACTION + 81;
        static final int TRANSACTION_releaseAudioTrackForDialCall = FIRST_CALL_TRANSACTION + 82;
        static final int TRANSACTION_releaseAudioTrackForIpCall = FIRST_CALL_TRANSACTION + 83;
        static final int TRANSACTION_releaseAudioTrackForMic = FIRST_CALL_TRANSACTION + 84;
        static final int TRANSACTION_releaseDisplay = FIRST_CALL_TRANSACTION + 85;
        static final int TRANSACTION_releaseVirtualDisplay = FIRST_CALL_TRANSACTION + 86;
        static final int TRANSACTION_removeBond = FIRST_CALL_TRANSACTION + 87;
        static final int TRANSACTION_removeDesktopIcon = FIRST_CALL_TRANSACTION + 88;
        static final int TRANSACTION_removePrimaryClipChangedListener = FIRST_CALL_TRANSACTION + 89;
        static final int TRANSACTION_removeRoutesFromLocalNetwork = FIRST_CALL_TRANSACTION + 90;
        static final int TRANSACTION_removeTask = FIRST_CALL_TRANSACTION + 91;
        static final int TRANSACTION_removeUniqueIdAssociation = FIRST_CALL_TRANSACTION + 92;
        static final int TRANSACTION_resizeVirtualDisplay = FIRST_CALL_TRANSACTION + 93;
        static final int TRANSACTION_resizeVirtualDisplayByDisplayId = FIRST_CALL_TRANSACTION + 94;
        static final int TRANSACTION_sendKeyEvent = FIRST_CALL_TRANSACTION + 95;
        static final int TRANSACTION_sendKeySync = FIRST_CALL_TRANSACTION + 96;
        static final int TRANSACTION_sendPendingIntent = FIRST_CALL_TRANSACTION + 97;
        static final int TRANSACTION_sendPointerSync = FIRST_CALL_TRANSACTION + 98;
        static final int TRANSACTION_setConnectState = FIRST_CALL_TRANSACTION + 99;
        static final int TRANSACTION_setCorePermissionDialogCallback = FIRST_CALL_TRANSACTION + 100;
        static final int TRANSACTION_setCustomPointerIcon = FIRST_CALL_TRANSACTION + 101;
        static final int TRANSACTION_setDisplayImePolicy = FIRST_CALL_TRANSACTION + 102;
        static final int TRANSACTION_setInterfaceConfig = FIRST_CALL_TRANSACTION + 103;
        static final int TRANSACTION_setIpForwardingEnabled = FIRST_CALL_TRANSACTION + 104;
        static final int TRANSACTION_setLocationEnabled = FIRST_CALL_TRANSACTION + 105;
        static final int TRANSACTION_setNcmFunction = FIRST_CALL_TRANSACTION + 106;
        static final int TRANSACTION_setPackageChangeCallback = FIRST_CALL_TRANSACTION + 107;
        static final int TRANSACTION_setPairingConfirmation = FIRST_CALL_TRANSACTION + 108;
        static final int TRANSACTION_setPrimaryClip = FIRST_CALL_TRANSACTION + 109;
        static final int TRANSACTION_setRdpAudioActivatedState = FIRST_CALL_TRANSACTION + 110;
        static final int TRANSACTION_setRdpAudioRecordingCallState = FIRST_CALL_TRANSACTION + 111;
        static final int TRANSACTION_setRdpAudioStartRecord = FIRST_CALL_TRANSACTION + 112;
        static final int TRANSACTION_setRdpPointerPosition = FIRST_CALL_TRANSACTION + 113;
        static final int TRANSACTION_setShowPointer = FIRST_CALL_TRANSACTION + 114;
        static final int TRANSACTION_setShowRdpPointer = FIRST_CALL_TRANSACTION + 115;
        static final int TRANSACTION_setSoftApConfiguration = FIRST_CALL_TRANSACTION + 116;
        static final int TRANSACTION_setTetheringFunction = FIRST_CALL_TRANSACTION + 117;
        static final int TRANSACTION_setUsbFunctions = FIRST_CALL_TRANSACTION + 118;
        static final int TRANSACTION_setVirtualDisplaySupportedModes = FIRST_CALL_TRANSACTION + 119;
        static final int TRANSACTION_setVirtualDisplaySurface = FIRST_CALL_TRANSACTION + 120;
        static final int TRANSACTION_setVirtualDisplaySurfaceByDisplayId = FIRST_CALL_TRANSACTION + 121;
        static final int TRANSACTION_setWifiDisplayCallback = FIRST_CALL_TRANSACTION + 122;
        static final int TRANSACTION_setWifiDisplaySwitch = FIRST_CALL_TRANSACTION + 123;
        static final int TRANSACTION_setWifiEnabled = FIRST_CALL_TRANSACTION + 124;
        static final int TRANSACTION_startApp = FIRST_CALL_TRANSACTION + 125;
        static final int TRANSACTION_startAppAsUser = FIRST_CALL_TRANSACTION + 126;
        static final int TRANSACTION_startAudioRecording = FIRST_CALL_TRANSACTION + 127;
        static final int TRANSACTION_startTetheredHotspot = FIRST_CALL_TRANSACTION + 128;
        static final int TRANSACTION_startTetheringByOemNetd = FIRST_CALL_TRANSACTION + 129;
        static final int TRANSACTION_startWifiDisplayScan = FIRST_CALL_TRANSACTION + 130;
        static final int TRANSACTION_stopAudioRecording = FIRST_CALL_TRANSACTION + 131;
        static final int TRANSACTION_stopHotspot = FIRST_CALL_TRANSACTION + 132;
        static final int TRANSACTION_stopSoftAp = FIRST_CALL_TRANSACTION + 133;
        static final int TRANSACTION_stopTethering = FIRST_CALL_TRANSACTION + 134;
        static final int TRANSACTION_stopWifiDisplayScan = FIRST_CALL_TRANSACTION + 135;
        static final int TRANSACTION_tetherInterface = FIRST_CALL_TRANSACTION + 136;
        static final int TRANSACTION_unregisterContentObserver = FIRST_CALL_TRANSACTION + 137;
        static final int TRANSACTION_unregisterSoftApCallback = FIRST_CALL_TRANSACTION + 138;
        static final int TRANSACTION_untetherInterface = FIRST_CALL_TRANSACTION + 139;
        static final int TRANSACTION_wakeUpDisplayGroup = FIRST_CALL_TRANSACTION + 140;
        static final int TRANSACTION_wifiDirectCancelConnect = FIRST_CALL_TRANSACTION + 141;
        static final int TRANSACTION_wifiDirectConnect = FIRST_CALL_TRANSACTION + 142;
        static final int TRANSACTION_wifiDirectCreateGroup = FIRST_CALL_TRANSACTION + 143;
        static final int TRANSACTION_wifiDirectDeletePersistentGroup = FIRST_CALL_TRANSACTION + 144;
        static final int TRANSACTION_wifiDirectDiscoverPeers = FIRST_CALL_TRANSACTION + 145;
        static final int TRANSACTION_wifiDirectRegisterListener = FIRST_CALL_TRANSACTION + 146;
        static final int TRANSACTION_wifiDirectRemoveGroup = FIRST_CALL_TRANSACTION + 147;
        static final int TRANSACTION_wifiDirectRequestConnectionInfo = FIRST_CALL_TRANSACTION + 148;
        static final int TRANSACTION_wifiDirectRequestDeviceInfo = FIRST_CALL_TRANSACTION + 149;
        static final int TRANSACTION_wifiDirectRequestDiscoveryState = FIRST_CALL_TRANSACTION + 150;
        static final int TRANSACTION_wifiDirectRequestGroupInfo = FIRST_CALL_TRANSACTION + 151;
        static final int TRANSACTION_wifiDirectRequestPeers = FIRST_CALL_TRANSACTION + 152;
        static final int TRANSACTION_wifiDirectRequestState = FIRST_CALL_TRANSACTION + 153;
        static final int TRANSACTION_wifiDirectStopPeerDiscovery = FIRST_CALL_TRANSACTION + 154;
        static final int TRANSACTION_writeAudioTrackDataForDialCall = FIRST_CALL_TRANSACTION + 155;
        static final int TRANSACTION_writeAudioTrackDataForIpCall = FIRST_CALL_TRANSACTION + 156;
        static final int TRANSACTION_writeAudioTrackDataForMic = FIRST_CALL_TRANSACTION + 157;

        /**
         * Registering under DESCRIPTOR makes queryLocalInterface on this binder return the object
         * itself; asInterface and listener both rely on that to skip marshalling within one
         * process.
         */
        public MotoDesktopManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the service object when the binder lives in this
         * process. Any other binder gets a new Proxy on every call; none is cached.
         */
        public static IMotoDesktopManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when a stub in this process attached itself under this exact
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMotoDesktopManager) {
                return (IMotoDesktopManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread of the service's process for each incoming call. Every case
         * checks the token first and then reads arguments in the same order the Proxy wrote them.
         * Java evaluates call arguments left to right, which keeps the nested read calls in wire
         * order. An exception from the implementation skips the reply writes after it.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers getInterfaceDescriptor from another process. listener uses the same
                // transaction on listener binders to learn their type.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads package, display id, action id, night-mode id and action name, then the
                // PendingIntent behind its presence flag, so a null PendingIntent reaches the
                // implementation as null. Nothing follows writeNoException.
                case TRANSACTION_addDesktopIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    addDesktopIcon(
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readString(),
                            read(data, PendingIntent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // The interface name comes first, then the route list. A null list, written by the
                // Proxy as -1, arrives as null from createTypedArrayList rather than as an empty
                // list.
                case TRANSACTION_addInterfaceToLocalNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    addInterfaceToLocalNetwork(data.readString(), data.createTypedArrayList(RouteInfoParcel.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // The listener arrives as a bare binder; listener gives back the service's own
                // object for a binder of this process, a forwarding object otherwise, and null for
                // a null binder.
                case TRANSACTION_addPrimaryClipChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    addPrimaryClipChangedListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Package name, then the unique id; no result.
                case TRANSACTION_addUniqueIdAssociation: {
                    data.enforceInterface(DESCRIPTOR);
                    addUniqueIdAssociation(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Takes no arguments; the version int is the only value after the no-exception
                // marker, which is the order Proxy.aidlVersion reads them.
                case TRANSACTION_aidlVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = aidlVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // The BluetoothDevice comes behind a presence flag, so a caller's null arrives as
                // null. The boolean result goes back as 1 or 0.
                case TRANSACTION_cancelBondProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = cancelBondProcess(read(data, BluetoothDevice.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments and no result. The caller still blocks until writeNoException
                // arrives, because the Proxy transacts without FLAG_ONEWAY.
                case TRANSACTION_cancelConnectWifiDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelConnectWifiDisplay();
                    reply.writeNoException();
                    return true;
                }
                // The MotoWifiDisplay is read through read, so it must have been written by write
                // with the same presence flag.
                case TRANSACTION_connectWifiDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    connectWifiDisplay(read(data, MotoWifiDisplay.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // Five ints in the order stream type, sample rate, channel config, audio format
                // and buffer size. Swapping two writes in the Proxy would silently swap the
                // values, since all five are plain ints.
                case TRANSACTION_createAudioRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = createAudioRecord(
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Stream type, sample rate and channel config, in that order; the created-or-not
                // boolean goes back as 1 or 0.
                case TRANSACTION_createAudioTrackForDialCall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = createAudioTrackForDialCall(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Same three ints and the same 1/0 result as the dial-call track; only the code
                // differs.
                case TRANSACTION_createAudioTrackForIpCall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = createAudioTrackForIpCall(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Same layout as the other two track creators: three ints in, a 1/0 boolean out.
                case TRANSACTION_createAudioTrackForMic: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = createAudioTrackForMic(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads the callback binder first, then name, width, height, density, the Surface
                // behind its presence flag, and the flags. The display id goes back as an int. The
                // callback's type comes from its binder's own descriptor, so the cast to
                // IVirtualDisplayCallbackV2 holds only when the caller passed that kind of
                // callback.
                case TRANSACTION_createVirtualDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = createVirtualDisplay(
                            listener(data.readStrongBinder()),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            read(data, Surface.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Same layout as createVirtualDisplay, except the callback binder must carry the
                // IVirtualDisplayCallbackV3 descriptor, whose forwarding object has the extra task
                // callbacks.
                case TRANSACTION_createVirtualDisplayForMultiUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = createVirtualDisplayForMultiUser(
                            listener(data.readStrongBinder()),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            read(data, Surface.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // A listener from another process arrives as a new forwarding object on each call,
                // so the implementation can match it to the registered one only by asBinder, not
                // by object identity.
                case TRANSACTION_deregisterOnPointerPositionChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    deregisterOnPointerPositionChangedListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Same single listener argument as the position variant; the same asBinder
                // matching applies when removing it.
                case TRANSACTION_deregisterOnPointerStateChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    deregisterOnPointerStateChangedListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // The text uses TextUtils' own encoding, read back by CHAR_SEQUENCE_CREATOR,
                // instead of the presence flag used for parcelables; the Proxy writes it with
                // TextUtils.writeToParcel to match. The boolean result goes back as 1 or 0.
                case TRANSACTION_desktopCommitText: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = desktopCommitText(
                            data.readInt(),
                            TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Any non-zero first int means enable; the gateway string and scope id follow.
                case TRANSACTION_dhcpRedirect: {
                    data.enforceInterface(DESCRIPTOR);
                    dhcpRedirect(data.readInt() != 0, data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result; the call is still synchronous.
                case TRANSACTION_disconnectWifiDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    disconnectWifiDisplay();
                    reply.writeNoException();
                    return true;
                }
                // A single boolean sent as an int; any non-zero value enables.
                case TRANSACTION_enableRdpcdrom: {
                    data.enforceInterface(DESCRIPTOR);
                    enableRdpcdrom(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // Just the package name; a null name is passed on as null.
                case TRANSACTION_forceStopPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    forceStopPackage(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Package name, then user id.
                case TRANSACTION_forceStopPackageAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    forceStopPackageAsUser(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Just the address string.
                case TRANSACTION_forgetWifiDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    forgetWifiDisplay(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // The state int is the only reply value.
                case TRANSACTION_getAudioRecordState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAudioRecordState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // The call state int is the only reply value.
                case TRANSACTION_getCallState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCallState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // A null result is written as a 0 flag with nothing after it, which Proxy.read
                // turns back into null.
                case TRANSACTION_getConnectedWifiDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    MotoWifiDisplay result = getConnectedWifiDisplay();
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Display id in; the mode goes back behind a presence flag, so a missing mode
                // reaches the caller as null.
                case TRANSACTION_getCurrentDisplayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    MotoDisplayMode result = getCurrentDisplayMode(data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // No arguments; an int result.
                case TRANSACTION_getCurrentUserPointerSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCurrentUserPointerSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // writeTypedList writes -1 for a null list, so the caller gets null in that case;
                // an empty list stays empty.
                case TRANSACTION_getDesktopSupportedModes: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MotoDisplayMode> result = getDesktopSupportedModes(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Display id in, the mode int out.
                case TRANSACTION_getDisplayUiMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getDisplayUiMode(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Class name, then field name, both as strings; the int found goes back. Both
                // strings may be null on the wire.
                case TRANSACTION_getFieldValueByReflect: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFieldValueByReflect(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // No arguments; the display id int is returned.
                case TRANSACTION_getFocusDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFocusDisplayId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Display id in; the Rect goes back behind a presence flag, so a null Rect stays
                // null.
                case TRANSACTION_getFocusedWindowRect: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect result = getFocusedWindowRect(data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // writeFloatArray carries the array's length, so an array of any size, or null,
                // round-trips to createFloatArray in the Proxy.
                case TRANSACTION_getLastMousePosition: {
                    data.enforceInterface(DESCRIPTOR);
                    float[] result = getLastMousePosition(data.readInt());
                    reply.writeNoException();
                    reply.writeFloatArray(result);
                    return true;
                }
                // Package name, then user id; the Intent goes back behind a presence flag.
                case TRANSACTION_getLaunchIntentForPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent result = getLaunchIntentForPackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Display id in; the MotoDisplay goes back behind a presence flag.
                case TRANSACTION_getMotoDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    MotoDisplay result = getMotoDisplay(data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Package name, flags and user id in that order; the PackageInfo goes back behind
                // a presence flag.
                case TRANSACTION_getPackageInfoAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    PackageInfo result = getPackageInfoAsUser(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // No arguments; the ClipData goes back behind a presence flag, so an empty
                // clipboard can reach the caller as null.
                case TRANSACTION_getPrimaryClip: {
                    data.enforceInterface(DESCRIPTOR);
                    ClipData result = getPrimaryClip();
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Same shape as getPrimaryClip, carrying only the description.
                case TRANSACTION_getPrimaryClipDescription: {
                    data.enforceInterface(DESCRIPTOR);
                    ClipDescription result = getPrimaryClipDescription();
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // No arguments; an int result.
                case TRANSACTION_getR4PcPointerSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getR4PcPointerSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Display id first, then user id; a typed list comes back, with null written as
                // -1.
                case TRANSACTION_getRecentTasksByDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MotoRunningTaskInfoNew> result = getRecentTasksByDisplayId(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // No arguments; a typed list of task infos, with null written as -1.
                case TRANSACTION_getRunningTaskInfos: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MotoRunningTaskInfoNew> result = getRunningTaskInfos();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Display id in; a typed list out.
                case TRANSACTION_getRunningTaskInfosByDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MotoRunningTaskInfoNew> result = getRunningTaskInfosByDisplayId(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // The serial crosses with writeString, which keeps a null value null.
                case TRANSACTION_getSerial: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSerial();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // No arguments; the configuration goes back behind a presence flag.
                case TRANSACTION_getSoftApConfiguration: {
                    data.enforceInterface(DESCRIPTOR);
                    SoftApConfiguration result = getSoftApConfiguration();
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Display id in; the task info goes back behind a presence flag, so no top task
                // reaches the caller as null.
                case TRANSACTION_getTopTaskInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    MotoRunningTaskInfoNew result = getTopTaskInfo(data.readInt());
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // The function mask is a long and crosses with writeLong, matching readLong in the
                // Proxy.
                case TRANSACTION_getUsbCurrentFunctions: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getUsbCurrentFunctions();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // Same layout as createVirtualDisplay, but the callback must carry the
                // IVirtualDisplayCallback descriptor. Its forwarding object has no callback
                // methods, so nothing is ever sent back through it from here.
                case TRANSACTION_getVirtualDisplayID: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVirtualDisplayID(
                            listener(data.readStrongBinder()),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            read(data, Surface.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Same layout as createVirtualDisplay with an IVirtualDisplayCallbackV2 binder;
                // the display id goes back as an int.
                case TRANSACTION_getVirtualDisplayIdV2: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVirtualDisplayIdV2(
                            listener(data.readStrongBinder()),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            read(data, Surface.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Package name in; a 1/0 boolean out.
                case TRANSACTION_goToPermissionManageSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = goToPermissionManageSetting(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Display id, time as a long, reason and flags; the long sits between ints, so the
                // order must match the Proxy's exactly.
                case TRANSACTION_goToSleepDisplayGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    goToSleepDisplayGroup(data.readInt(), data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The MotionEvent comes behind a presence flag, then the mode int.
                case TRANSACTION_injectInputEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    injectInputEvent(read(data, MotionEvent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Interface name, address string and prefix length; a 1/0 boolean comes back.
                case TRANSACTION_interfaceAddAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = interfaceAddAddress(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // User id in; a 1/0 boolean out.
                case TRANSACTION_isAppCloneUser: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAppCloneUser(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Display id in; a 1/0 boolean out.
                case TRANSACTION_isReadyForDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isReadyForDisplay(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Display id in; a 1/0 boolean out.
                case TRANSACTION_isRestrictedDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRestrictedDisplay(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_isTetheringStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isTetheringStarted();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_isWifiDisplayConnecting: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isWifiDisplayConnecting();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_isWifiDisplaySwitchOn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isWifiDisplaySwitchOn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The Intent comes behind a presence flag, so a null Intent reaches the
                // implementation as null.
                case TRANSACTION_launchActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    launchActivity(read(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // The Intent comes first, behind its presence flag, then the display id.
                case TRANSACTION_launchActivityWithDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    launchActivityWithDisplayId(read(data, Intent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // writeStringArray writes -1 for null, so the caller's createStringArray returns
                // null instead of an empty array.
                case TRANSACTION_listInterfaces: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] result = listInterfaces();
                    reply.writeNoException();
                    reply.writeStringArray(result);
                    return true;
                }
                // The listener binder comes first, then the events mask. The binder must carry the
                // ICallStateListener descriptor for the cast to hold.
                case TRANSACTION_listenCallStateChange: {
                    data.enforceInterface(DESCRIPTOR);
                    listenCallStateChange(listener(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Display id, then the authorized flag as an int.
                case TRANSACTION_notifyAuthorized: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyAuthorized(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // No arguments; the LayoutParams go back behind a presence flag.
                case TRANSACTION_obtainPreventFocusWindowLayoutParams: {
                    data.enforceInterface(DESCRIPTOR);
                    WindowManager.LayoutParams result = obtainPreventFocusWindowLayoutParams();
                    reply.writeNoException();
                    write(reply, result);
                    return true;
                }
                // Key, then int value; no result.
                case TRANSACTION_putIntToMotorolaSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    putIntToMotorolaSettings(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Key, then int value; same layout as putIntToMotorolaSettings under its own code.
                case TRANSACTION_putIntToMotorolaSystemSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    putIntToMotorolaSystemSettings(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Key, then string value; either may be null.
                case TRANSACTION_putMotoSettingString: {
                    data.enforceInterface(DESCRIPTOR);
                    putMotoSettingString(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Type int first, then key and value strings.
                case TRANSACTION_putMotoSettingStringWithType: {
                    data.enforceInterface(DESCRIPTOR);
                    putMotoSettingStringWithType(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Type int, key string, then the int value.
                case TRANSACTION_putSystemSettingIntWithType: {
                    data.enforceInterface(DESCRIPTOR);
                    putSystemSettingIntWithType(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Key, then string value.
                case TRANSACTION_putSystemSettingString: {
                    data.enforceInterface(DESCRIPTOR);
                    putSystemSettingString(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Package and display id in; the int array comes back with its length, and null is
                // kept as null.
                case TRANSACTION_queryDesktopIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = queryDesktopIcon(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                // The Intent behind its presence flag, then flags and user id; the ResolveInfo
                // list goes back typed, with null written as -1.
                case TRANSACTION_queryIntentActivitiesAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResolveInfo> result = queryIntentActivitiesAsUser(
                            read(data, Intent.CREATOR),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // No arguments; a typed list of displays, with null written as -1.
                case TRANSACTION_queryWifiDisplayDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MotoWifiDisplay> result = queryWifiDisplayDevice();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                // Only the array length crosses inbound. The stub allocates a fresh array of that
                // size for the implementation to fill, then sends the result count followed by the
                // whole array, which the Proxy copies back into the caller's buffer.
                case TRANSACTION_readAudioRecordData: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first int is the caller's array length, so offset and size refer to
                    // positions in an array of the same size as the caller's.
                    byte[] audioData = new byte[data.readInt()];
                    int result = readAudioRecordData(audioData, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The whole array is written back, not just the bytes read, so its length
                    // still equals the caller's and Proxy's readByteArray accepts it.
                    reply.writeByteArray(audioData);
                    return true;
                }
                // Uri behind a presence flag, the descendants flag as an int, the user handle, and
                // last the observer binder.
                case TRANSACTION_registerContentObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    registerContentObserver(
                            read(data, Uri.CREATOR),
                            data.readInt() != 0,
                            data.readInt(),
                            listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; null passes through as null.
                case TRANSACTION_registerDesktopInputMethodListener: {
                    data.enforceInterface(DESCRIPTOR);
                    registerDesktopInputMethodListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // The display id comes before the listener binder here, unlike the deregister
                // call, which sends only the binder.
                case TRANSACTION_registerOnPointerPositionChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    registerOnPointerPositionChangedListener(data.readInt(), listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Display id first, then the listener binder.
                case TRANSACTION_registerOnPointerStateChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    registerOnPointerStateChangedListener(data.readInt(), listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder, typed by its IRdpPointerStateChangedListener
                // descriptor.
                case TRANSACTION_registerOnRdpPointerStateChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    registerOnRdpPointerStateChangedListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single callback binder; its forwarding object sends the five soft-AP callbacks
                // with codes 1 to 5.
                case TRANSACTION_registerSoftApCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    registerSoftApCallback(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_releaseAudioRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseAudioRecord();
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_releaseAudioTrackForDialCall: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseAudioTrackForDialCall();
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_releaseAudioTrackForIpCall: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseAudioTrackForIpCall();
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_releaseAudioTrackForMic: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseAudioTrackForMic();
                    reply.writeNoException();
                    return true;
                }
                // Display id only.
                case TRANSACTION_releaseDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseDisplay(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Display id only; a separate code from releaseDisplay.
                case TRANSACTION_releaseVirtualDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseVirtualDisplay(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The BluetoothDevice comes behind a presence flag; a 1/0 boolean comes back.
                case TRANSACTION_removeBond: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = removeBond(read(data, BluetoothDevice.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Package name, then display id.
                case TRANSACTION_removeDesktopIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    removeDesktopIcon(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The listener is a new forwarding object when it comes from another process, so
                // the implementation has to find the registered one by asBinder.
                case TRANSACTION_removePrimaryClipChangedListener: {
                    data.enforceInterface(DESCRIPTOR);
                    removePrimaryClipChangedListener(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A typed route list; a null list arrives as null.
                case TRANSACTION_removeRoutesFromLocalNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    removeRoutesFromLocalNetwork(data.createTypedArrayList(RouteInfoParcel.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // Task id only.
                case TRANSACTION_removeTask: {
                    data.enforceInterface(DESCRIPTOR);
                    removeTask(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Package name only.
                case TRANSACTION_removeUniqueIdAssociation: {
                    data.enforceInterface(DESCRIPTOR);
                    removeUniqueIdAssociation(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Width, height and density, with no display id; resizeVirtualDisplayByDisplayId
                // is the variant that names the display.
                case TRANSACTION_resizeVirtualDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    resizeVirtualDisplay(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Display id first, then width, height and density.
                case TRANSACTION_resizeVirtualDisplayByDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    resizeVirtualDisplayByDisplayId(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The KeyEvent comes behind a presence flag, then the display id.
                case TRANSACTION_sendKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    sendKeyEvent(read(data, KeyEvent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Same layout as sendKeyEvent under its own code.
                case TRANSACTION_sendKeySync: {
                    data.enforceInterface(DESCRIPTOR);
                    sendKeySync(read(data, KeyEvent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The PendingIntent comes behind a presence flag.
                case TRANSACTION_sendPendingIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    sendPendingIntent(read(data, PendingIntent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // The MotionEvent comes behind a presence flag, then the display id.
                case TRANSACTION_sendPointerSync: {
                    data.enforceInterface(DESCRIPTOR);
                    sendPointerSync(read(data, MotionEvent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Two flags as ints, RDP first, then the Wi-Fi address string.
                case TRANSACTION_setConnectState: {
                    data.enforceInterface(DESCRIPTOR);
                    setConnectState(data.readInt() != 0, data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                }
                // A single callback binder. Its forwarding object sends allow, cancel and denied
                // as codes 1, 2 and 3 with no arguments.
                case TRANSACTION_setCorePermissionDialogCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    setCorePermissionDialogCallback(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // PointerIcon behind a presence flag, then the display id and the override flag as
                // an int.
                case TRANSACTION_setCustomPointerIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    setCustomPointerIcon(read(data, PointerIcon.CREATOR), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // Display id, then the policy int.
                case TRANSACTION_setDisplayImePolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    setDisplayImePolicy(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Interface name, then the configuration behind its presence flag; a 1/0 boolean
                // comes back.
                case TRANSACTION_setInterfaceConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setInterfaceConfig(
                            data.readString(),
                            read(data, InterfaceConfigurationParcel.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // A boolean in as an int and a 1/0 boolean out.
                case TRANSACTION_setIpForwardingEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setIpForwardingEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_setLocationEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setLocationEnabled();
                    reply.writeNoException();
                    return true;
                }
                // The enable flag, gateway and DNS strings, and last the callback binder, which
                // must carry the INcmCallback descriptor for the cast to hold. remoteListener has
                // no case for that descriptor, so a callback from another process arrives as null.
                case TRANSACTION_setNcmFunction: {
                    data.enforceInterface(DESCRIPTOR);
                    setNcmFunction(
                            data.readInt() != 0,
                            data.readString(),
                            data.readString(),
                            listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single callback binder; its forwarding object sends package changes as code 1
                // with the Intent behind a presence flag.
                case TRANSACTION_setPackageChangeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    setPackageChangeCallback(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Device behind its presence flag, then the confirm flag; a 1/0 boolean comes
                // back.
                case TRANSACTION_setPairingConfirmation: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setPairingConfirmation(read(data, BluetoothDevice.CREATOR), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The ClipData comes behind a presence flag, so null is passed on as null.
                case TRANSACTION_setPrimaryClip: {
                    data.enforceInterface(DESCRIPTOR);
                    setPrimaryClip(read(data, ClipData.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // A single boolean as an int.
                case TRANSACTION_setRdpAudioActivatedState: {
                    data.enforceInterface(DESCRIPTOR);
                    setRdpAudioActivatedState(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // A single boolean as an int.
                case TRANSACTION_setRdpAudioRecordingCallState: {
                    data.enforceInterface(DESCRIPTOR);
                    setRdpAudioRecordingCallState(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_setRdpAudioStartRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    setRdpAudioStartRecord();
                    reply.writeNoException();
                    return true;
                }
                // Display id, then the cursor int.
                case TRANSACTION_setRdpPointerPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    setRdpPointerPosition(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Display id, then the enabled flag as an int.
                case TRANSACTION_setShowPointer: {
                    data.enforceInterface(DESCRIPTOR);
                    setShowPointer(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // A single boolean as an int.
                case TRANSACTION_setShowRdpPointer: {
                    data.enforceInterface(DESCRIPTOR);
                    setShowRdpPointer(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // Configuration behind its presence flag; a 1/0 boolean comes back.
                case TRANSACTION_setSoftApConfiguration: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setSoftApConfiguration(read(data, SoftApConfiguration.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Two flags (enable, usb), the gateway and DNS strings, then the callback binder.
                // As with setNcmFunction, a callback from another process has no forwarding case
                // in remoteListener.
                case TRANSACTION_setTetheringFunction: {
                    data.enforceInterface(DESCRIPTOR);
                    setTetheringFunction(
                            data.readInt() != 0,
                            data.readInt() != 0,
                            data.readString(),
                            data.readString(),
                            listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // The function mask arrives as a long; a 1/0 boolean goes back.
                case TRANSACTION_setUsbFunctions: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setUsbFunctions(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // A typed list of modes; null arrives as null.
                case TRANSACTION_setVirtualDisplaySupportedModes: {
                    data.enforceInterface(DESCRIPTOR);
                    setVirtualDisplaySupportedModes(data.createTypedArrayList(MotoDisplayMode.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // The Surface comes behind a presence flag, with no display id.
                case TRANSACTION_setVirtualDisplaySurface: {
                    data.enforceInterface(DESCRIPTOR);
                    setVirtualDisplaySurface(read(data, Surface.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // Display id first, then the Surface behind its presence flag.
                case TRANSACTION_setVirtualDisplaySurfaceByDisplayId: {
                    data.enforceInterface(DESCRIPTOR);
                    setVirtualDisplaySurfaceByDisplayId(data.readInt(), read(data, Surface.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                // A single callback binder; its forwarding object sends refreshed devices (1),
                // cancel (2) and connect error (3).
                case TRANSACTION_setWifiDisplayCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    setWifiDisplayCallback(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single boolean as an int.
                case TRANSACTION_setWifiDisplaySwitch: {
                    data.enforceInterface(DESCRIPTOR);
                    setWifiDisplaySwitch(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // A boolean in as an int and a 1/0 boolean out.
                case TRANSACTION_setWifiEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setWifiEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The Intent behind its presence flag, then the user id.
                case TRANSACTION_startApp: {
                    data.enforceInterface(DESCRIPTOR);
                    startApp(read(data, Intent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The Intent, then user id and display id, in that order.
                case TRANSACTION_startAppAsUser: {
                    data.enforceInterface(DESCRIPTOR);
                    startAppAsUser(read(data, Intent.CREATOR), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_startAudioRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    startAudioRecording();
                    reply.writeNoException();
                    return true;
                }
                // Configuration behind its presence flag; a 1/0 boolean out.
                case TRANSACTION_startTetheredHotspot: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = startTetheredHotspot(read(data, SoftApConfiguration.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Two flags, then the excluded-address array, which createStringArray returns as
                // null when the caller sent null.
                case TRANSACTION_startTetheringByOemNetd: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = startTetheringByOemNetd(
                            data.readInt() != 0,
                            data.readInt() != 0,
                            data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_startWifiDisplayScan: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = startWifiDisplayScan();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_stopAudioRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    stopAudioRecording();
                    reply.writeNoException();
                    return true;
                }
                // No arguments and no result.
                case TRANSACTION_stopHotspot: {
                    data.enforceInterface(DESCRIPTOR);
                    stopHotspot();
                    reply.writeNoException();
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_stopSoftAp: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = stopSoftAp();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_stopTethering: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = stopTethering();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // No arguments; a 1/0 boolean out.
                case TRANSACTION_stopWifiDisplayScan: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = stopWifiDisplayScan();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Interface name in; a 1/0 boolean out.
                case TRANSACTION_tetherInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = tetherInterface(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The observer from another process arrives as a new forwarding object, so the
                // implementation must find the registered one by asBinder.
                case TRANSACTION_unregisterContentObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterContentObserver(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Takes no listener; it carries only the token.
                case TRANSACTION_unregisterSoftApCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterSoftApCallback();
                    reply.writeNoException();
                    return true;
                }
                // Interface name in; a 1/0 boolean out.
                case TRANSACTION_untetherInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = untetherInterface(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Display id, time as a long, reason, and a details string last, which differs
                // from goToSleepDisplayGroup's trailing flags int.
                case TRANSACTION_wakeUpDisplayGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    wakeUpDisplayGroup(data.readInt(), data.readLong(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                // A single action-listener binder; its forwarding object sends success as code 1
                // and failure as code 2 with the reason.
                case TRANSACTION_wifiDirectCancelConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectCancelConnect(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // The WifiP2pConfig behind its presence flag, then the action-listener binder.
                case TRANSACTION_wifiDirectConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectConnect(read(data, WifiP2pConfig.CREATOR), listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Same layout as wifiDirectConnect under its own code.
                case TRANSACTION_wifiDirectCreateGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectCreateGroup(read(data, WifiP2pConfig.CREATOR), listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // The SSID string, then the action-listener binder.
                case TRANSACTION_wifiDirectDeletePersistentGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectDeletePersistentGroup(data.readString(), listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single action-listener binder.
                case TRANSACTION_wifiDirectDiscoverPeers: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectDiscoverPeers(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Seven listener binders in a fixed order: state, device info, discovery state,
                // peers, connection info, group info, network info. Each is typed by its own
                // descriptor, so the cast to each parameter holds only if the caller kept this
                // order.
                case TRANSACTION_wifiDirectRegisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRegisterListener(
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()),
                            listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single action-listener binder.
                case TRANSACTION_wifiDirectRemoveGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRemoveGroup(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; its answer comes back later through the listener, not
                // in this reply.
                case TRANSACTION_wifiDirectRequestConnectionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestConnectionInfo(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; the device info comes back later through the listener.
                case TRANSACTION_wifiDirectRequestDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestDeviceInfo(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; the discovery state comes back later through it.
                case TRANSACTION_wifiDirectRequestDiscoveryState: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestDiscoveryState(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; the group comes back later through it.
                case TRANSACTION_wifiDirectRequestGroupInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestGroupInfo(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; the peer list comes back later through it.
                case TRANSACTION_wifiDirectRequestPeers: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestPeers(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single listener binder; the P2P state comes back later through it.
                case TRANSACTION_wifiDirectRequestState: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectRequestState(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // A single action-listener binder.
                case TRANSACTION_wifiDirectStopPeerDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    wifiDirectStopPeerDiscovery(listener(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // createByteArray reads the length the Proxy wrote and then that many bytes, so
                // the whole caller array arrives. Offset and size are left for the implementation
                // to apply; a null array arrives as null.
                case TRANSACTION_writeAudioTrackDataForDialCall: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = writeAudioTrackDataForDialCall(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Same layout as the dial-call write: whole array, offset, size; the int result
                // goes back.
                case TRANSACTION_writeAudioTrackDataForIpCall: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = writeAudioTrackDataForIpCall(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Same layout as the other audio-track writes under its own code.
                case TRANSACTION_writeAudioTrackDataForMic: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = writeAudioTrackDataForMic(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Codes not listed here go to Binder's default handling, which serves the
                // framework's own codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes 1 and the value's parcel form, or 0 alone for null. Every nullable parcelable on
         * this interface, in both directions, uses this scheme, and read undoes it.
         */
        static void write(Parcel parcel, Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Reads the flag written by write and builds the object only when the flag is non-zero.
         */
        static <T> T read(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * A listener's binder as the core receives it: the listener's own object when it lives in this process, else a
         * proxy that sends each callback to the listener's stub with that stub's code and in the form the stub reads.
         */
        @SuppressWarnings("unchecked")
        static <T extends IInterface> T listener(IBinder binder) throws RemoteException {
            if (binder == null) {
                return null;
            }
            // getInterfaceDescriptor returns the descriptor a local Binder attached, and for a
            // binder of another process asks it over INTERFACE_TRANSACTION, which can throw
            // RemoteException if that process has died.
            IInterface local = binder.queryLocalInterface(binder.getInterfaceDescriptor());
            // The resulting type comes from the binder's own descriptor, not from the parameter
            // the value is passed to. The unchecked cast is checked only where the caller uses the
            // value, so the two must agree.
            return (T) (local != null ? local : remoteListener(binder, binder.getInterfaceDescriptor()));
        }

        /** The listener of another process behind {@code b}, by its descriptor {@code d}; null for one without a stub. */
        private static IInterface remoteListener(IBinder b, String d) {
            // Each case returns a new object on every call. Its callback codes start at 1, the
            // value of FIRST_CALL_TRANSACTION, and follow the order in which the listener declares
            // its methods, so the listener's stub must use the same numbering.
            switch (d) {
                // onCallStateChanged is code 1: the status int, then the phone number string,
                // which may be null.
                case "com.motorola.mobiledesktop.core.ICallStateListener":
                    return new ICallStateListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onCallStateChanged(int callStatus, String phoneNumber) { callBack(b, d, 1, p -> { p.writeInt(callStatus); p.writeString(phoneNumber); }); }
                    };
                // onChange is code 1: selfChange as 1/0, the Uri behind its presence flag, then
                // the flags int.
                case "com.motorola.mobiledesktop.core.IContentObserver":
                    return new IContentObserver() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onChange(boolean selfChange, Uri uri, int flags) { callBack(b, d, 1, p -> { p.writeInt(selfChange ? 1 : 0); write(p, uri); p.writeInt(flags); }); }
                    };
                // Three callbacks with no arguments; only the code (1 allow, 2 cancel, 3 denied)
                // tells them apart.
                case "com.motorola.mobiledesktop.core.ICorePermissionDialogCallback":
                    return new ICorePermissionDialogCallback() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onClickAllow() { callBack(b, d, 1, p -> { }); }
                        @Override public void onClickCancel() { callBack(b, d, 2, p -> { }); }
                        @Override public void onClickDenied() { callBack(b, d, 3, p -> { }); }
                    };
                // Code 1: display id, then the IME focus flag as 1/0.
                case "com.motorola.mobiledesktop.core.IDesktopInputMethodListener":
                    return new IDesktopInputMethodListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onImeFocusStateChanged(int displayId, boolean isImeFocus) { callBack(b, d, 1, p -> { p.writeInt(displayId); p.writeInt(isImeFocus ? 1 : 0); }); }
                    };
                // Code 1: the Intent behind its presence flag.
                case "com.motorola.mobiledesktop.core.IPackageChangeCallback":
                    return new IPackageChangeCallback() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPackageChange(Intent intent) { callBack(b, d, 1, p -> write(p, intent)); }
                    };
                // Code 1: x then y as ints.
                case "com.motorola.mobiledesktop.core.IPointerPositionChangedListener":
                    return new IPointerPositionChangedListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPointerPositionChanged(int x, int y) { callBack(b, d, 1, p -> { p.writeInt(x); p.writeInt(y); }); }
                    };
                // Codes 1 to 3: icon type, display id, and the reset position as x then y.
                case "com.motorola.mobiledesktop.core.IPointerStateChangedListener":
                    return new IPointerStateChangedListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPointerIconTypeChanged(int pointerIconType) { callBack(b, d, 1, p -> p.writeInt(pointerIconType)); }
                        @Override public void onPointerDisplayChanged(int displayId) { callBack(b, d, 2, p -> p.writeInt(displayId)); }
                        @Override public void onPointerPositionReset(int x, int y) { callBack(b, d, 3, p -> { p.writeInt(x); p.writeInt(y); }); }
                    };
                // Code 1 with no arguments.
                case "com.motorola.mobiledesktop.core.IRdpPimaryClipChangedListener":
                    return new IRdpPimaryClipChangedListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onRdpPrimaryClipChanged() { callBack(b, d, 1, p -> { }); }
                    };
                // Same numbering as IPointerStateChangedListener: icon type (1), display (2),
                // position reset with x and y (3).
                case "com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener":
                    return new IRdpPointerStateChangedListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onRdpPointerIconTypeChanged(int type) { callBack(b, d, 1, p -> p.writeInt(type)); }
                        @Override public void onRdpPointerDisplayChanged(int displayId) { callBack(b, d, 2, p -> p.writeInt(displayId)); }
                        @Override public void onRdpPointerPositionReset(int x, int y) { callBack(b, d, 3, p -> { p.writeInt(x); p.writeInt(y); }); }
                    };
                // Codes 1 to 5 in declaration order. The client list goes as a typed list, and
                // SoftApInfo, SoftApCapability and the blocked WifiClient go behind presence
                // flags.
                case "com.motorola.mobiledesktop.core.ISoftApCallback":
                    return new ISoftApCallback() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onStateChanged(int state, int failureReason) { callBack(b, d, 1, p -> { p.writeInt(state); p.writeInt(failureReason); }); }
                        @Override public void onConnectedClientsChanged(List<WifiClient> clients) { callBack(b, d, 2, p -> p.writeTypedList(clients)); }
                        @Override public void onInfoChanged(SoftApInfo softApInfo) { callBack(b, d, 3, p -> write(p, softApInfo)); }
                        @Override public void onCapabilityChanged(SoftApCapability softApCapability) { callBack(b, d, 4, p -> write(p, softApCapability)); }
                        @Override public void onBlockedClientConnecting(WifiClient wifiClient, int blockedReason) { callBack(b, d, 5, p -> { write(p, wifiClient); p.writeInt(blockedReason); }); }
                    };
                // The anonymous class compiles with asBinder alone, so this listener declares no
                // callback methods and nothing is ever sent through it.
                case "com.motorola.mobiledesktop.core.IVirtualDisplayCallback":
                    return new IVirtualDisplayCallback() {
                        @Override public IBinder asBinder() { return b; }
                    };
                // Codes 1 to 6: pause, resume and stop carry a display id, the task change carries
                // a typed list, focus carries display id and package, and removal carries a
                // package.
                case "com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2":
                    return new IVirtualDisplayCallbackV2() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPaused(int displayId) { callBack(b, d, 1, p -> p.writeInt(displayId)); }
                        @Override public void onResumed(int displayId) { callBack(b, d, 2, p -> p.writeInt(displayId)); }
                        @Override public void onStopped(int displayId) { callBack(b, d, 3, p -> p.writeInt(displayId)); }
                        @Override public void onTaskChanged(List<MotoRunningTaskInfo> tasks) { callBack(b, d, 4, p -> p.writeTypedList(tasks)); }
                        @Override public void onTaskFocusChanged(int displayId, String packageName) { callBack(b, d, 5, p -> { p.writeInt(displayId); p.writeString(packageName); }); }
                        @Override public void onTaskRemoved(String packageName) { callBack(b, d, 6, p -> p.writeString(packageName)); }
                    };
                // Same first six codes as V2 with extra fields: focus adds a focus int and removal
                // adds the actual display id. Code 7 carries display id, package and actual
                // display id.
                case "com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3":
                    return new IVirtualDisplayCallbackV3() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPaused(int displayId) { callBack(b, d, 1, p -> p.writeInt(displayId)); }
                        @Override public void onResumed(int displayId) { callBack(b, d, 2, p -> p.writeInt(displayId)); }
                        @Override public void onStopped(int displayId) { callBack(b, d, 3, p -> p.writeInt(displayId)); }
                        @Override public void onTaskChanged(List<MotoRunningTaskInfo> tasks) { callBack(b, d, 4, p -> p.writeTypedList(tasks)); }
                        @Override public void onTaskFocusChanged(int displayId, String packageName, int focus) { callBack(b, d, 5, p -> { p.writeInt(displayId); p.writeString(packageName); p.writeInt(focus); }); }
                        @Override public void onTaskRemoved(String packageName, int actualDisplayId) { callBack(b, d, 6, p -> { p.writeString(packageName); p.writeInt(actualDisplayId); }); }
                        @Override public void onTaskRemovedIncludeDisplayid(int displayId, String packageName, int actualDisplayId) { callBack(b, d, 7, p -> { p.writeInt(displayId); p.writeString(packageName); p.writeInt(actualDisplayId); }); }
                    };
                // Codes 1 to 3: the device list as a typed list, then two argument-less notices.
                case "com.motorola.mobiledesktop.core.IWifiDisplayCallback":
                    return new IWifiDisplayCallback() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onRefreshDevices(List<MotoWifiDisplay> devices) { callBack(b, d, 1, p -> p.writeTypedList(devices)); }
                        @Override public void onCancelConnect() { callBack(b, d, 2, p -> { }); }
                        @Override public void onConnectError() { callBack(b, d, 3, p -> { }); }
                    };
                // Success is code 1 with no arguments; failure is code 2 with the reason int.
                case "com.motorola.mobiledesktop.core.wifidirect.IActionListener":
                    return new IActionListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onSuccess() { callBack(b, d, 1, p -> { }); }
                        @Override public void onFailure(int reason) { callBack(b, d, 2, p -> p.writeInt(reason)); }
                    };
                // Code 1: WifiP2pInfo behind its presence flag.
                case "com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener":
                    return new IConnectionInfoListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onConnectionInfoAvailable(WifiP2pInfo connectionInfo) { callBack(b, d, 1, p -> write(p, connectionInfo)); }
                    };
                // Code 1: WifiP2pDevice behind its presence flag.
                case "com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener":
                    return new IDeviceInfoListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onDeviceInfoAvailable(WifiP2pDevice device) { callBack(b, d, 1, p -> write(p, device)); }
                    };
                // Code 1: the discovery state int.
                case "com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener":
                    return new IDiscoveryStateListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onDiscoveryStateAvailable(int state) { callBack(b, d, 1, p -> p.writeInt(state)); }
                    };
                // Code 1: WifiP2pGroup behind its presence flag.
                case "com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener":
                    return new IGroupInfoListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onGroupInfoAvailable(WifiP2pGroup group) { callBack(b, d, 1, p -> write(p, group)); }
                    };
                // Code 1: NetworkInfo behind its presence flag.
                case "com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener":
                    return new INetworkInfoListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onNetworkInfoAvailable(NetworkInfo networkInfo) { callBack(b, d, 1, p -> write(p, networkInfo)); }
                    };
                // Code 1: WifiP2pDeviceList behind its presence flag.
                case "com.motorola.mobiledesktop.core.wifidirect.IPeerListListener":
                    return new IPeerListListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onPeersAvailable(WifiP2pDeviceList peers) { callBack(b, d, 1, p -> write(p, peers)); }
                    };
                // Code 1: the P2P state int.
                case "com.motorola.mobiledesktop.core.wifidirect.IStateListener":
                    return new IStateListener() {
                        @Override public IBinder asBinder() { return b; }
                        @Override public void onP2pStateAvailable(int state) { callBack(b, d, 1, p -> p.writeInt(state)); }
                    };
                // A descriptor without a case yields null, so the implementation receives null for
                // that listener.
                default:
                    return null;
            }
        }

        /** One callback to a listener of another process; one whose process has gone is not called back. */
        private static void callBack(IBinder b, String d, int code, java.util.function.Consumer<Parcel> args) {
            // A reply Parcel is obtained even though nothing is read from it except the exception
            // marker.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The listener's own descriptor goes first, since its stub checks that token, not
                // the core's DESCRIPTOR.
                data.writeInterfaceToken(d);
                args.accept(data);
                // Flags 0 make the call synchronous: the core's thread waits until the listener's
                // process has run the callback.
                b.transact(code, data, reply, 0);
                // readException rethrows an exception the listener's side reported. A
                // RemoteException is swallowed below, but a RuntimeException passes on to whoever
                // called the callback method.
                reply.readException();
            } catch (RemoteException gone) {
                // as with AIDL's callback lists, a listener whose process has died is passed over
            } finally {
                // Both Parcels are recycled on every path, including after a swallowed
                // RemoteException.
                data.recycle();
                reply.recycle();
            }
        }

        private static class Proxy implements IMotoDesktopManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends synchronously with flags 0 and rethrows any exception the stub reported. The
             * data Parcel is always recycled, but the reply only on failure: a successful caller
             * owns the reply and must recycle it, either in a finally block after reading or
             * directly when there is nothing to read.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                boolean ok = false;
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    ok = true;
                } finally {
                    data.recycle();
                    if (!ok) {
                        reply.recycle();
                    }
                }
                return reply;
            }

            /**
             * Every request starts with DESCRIPTOR, because each onTransact case calls
             * enforceInterface before reading arguments.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Writes package, display id, action id, night-mode id and action name, then the
             * PendingIntent with its presence flag; the empty reply is recycled at once.
             */
            @Override
            public void addDesktopIcon(String pkg, int displayId, int actionId, int nightModeId, String actionName, PendingIntent pi) throws RemoteException {
                Parcel data = start();
                data.writeString(pkg);
                data.writeInt(displayId);
                data.writeInt(actionId);
                data.writeInt(nightModeId);
                data.writeString(actionName);
                write(data, pi);
                call(TRANSACTION_addDesktopIcon, data).recycle();
            }

            /**
             * A null route list is written as -1 and arrives as null.
             */
            @Override
            public void addInterfaceToLocalNetwork(String iface, List<RouteInfoParcel> routes) throws RemoteException {
                Parcel data = start();
                data.writeString(iface);
                data.writeTypedList(routes);
                call(TRANSACTION_addInterfaceToLocalNetwork, data).recycle();
            }

            /**
             * Only the listener's binder crosses; a null listener becomes a null binder.
             */
            @Override
            public void addPrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_addPrimaryClipChangedListener, data).recycle();
            }

            /**
             * Package name, then unique id.
             */
            @Override
            public void addUniqueIdAssociation(String packageName, int uniqueId) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeInt(uniqueId);
                call(TRANSACTION_addUniqueIdAssociation, data).recycle();
            }

            /**
             * Reads the single int the stub writes after its no-exception marker, and recycles the
             * reply even if reading throws.
             */
            @Override
            public int aidlVersion() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_aidlVersion, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The device crosses behind a presence flag; any non-zero reply int counts as true.
             */
            @Override
            public boolean cancelBondProcess(BluetoothDevice device) throws RemoteException {
                Parcel data = start();
                write(data, device);
                Parcel reply = call(TRANSACTION_cancelBondProcess, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Sends only the token; the empty reply is recycled at once.
             */
            @Override
            public void cancelConnectWifiDisplay() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_cancelConnectWifiDisplay, data).recycle();
            }

            /**
             * The display crosses behind a presence flag, so null is allowed.
             */
            @Override
            public void connectWifiDisplay(MotoWifiDisplay display) throws RemoteException {
                Parcel data = start();
                write(data, display);
                call(TRANSACTION_connectWifiDisplay, data).recycle();
            }

            /**
             * Writes the five ints in the order onTransact reads them; all are plain ints, so the
             * order alone keeps them apart.
             */
            @Override
            public boolean createAudioRecord(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) throws RemoteException {
                Parcel data = start();
                data.writeInt(streamType);
                data.writeInt(sampleRateInHz);
                data.writeInt(channelConfig);
                data.writeInt(audioFormat);
                data.writeInt(bufferSizeInBytes);
                Parcel reply = call(TRANSACTION_createAudioRecord, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Three ints in; a non-zero reply int means true.
             */
            @Override
            public boolean createAudioTrackForDialCall(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException {
                Parcel data = start();
                data.writeInt(streamType);
                data.writeInt(sampleRateInHz);
                data.writeInt(channelConfig);
                Parcel reply = call(TRANSACTION_createAudioTrackForDialCall, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as createAudioTrackForDialCall under its own code.
             */
            @Override
            public boolean createAudioTrackForIpCall(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException {
                Parcel data = start();
                data.writeInt(streamType);
                data.writeInt(sampleRateInHz);
                data.writeInt(channelConfig);
                Parcel reply = call(TRANSACTION_createAudioTrackForIpCall, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as the other track creators under its own code.
             */
            @Override
            public boolean createAudioTrackForMic(int streamType, int sampleRateInHz, int channelConfig) throws RemoteException {
                Parcel data = start();
                data.writeInt(streamType);
                data.writeInt(sampleRateInHz);
                data.writeInt(channelConfig);
                Parcel reply = call(TRANSACTION_createAudioTrackForMic, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The callback binder comes first, and the Surface is written through write, so a null
             * Surface is allowed. The reply int is the display id.
             */
            @Override
            public int createVirtualDisplay(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(name);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                write(data, surface);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_createVirtualDisplay, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as createVirtualDisplay with a V3 callback.
             */
            @Override
            public int createVirtualDisplayForMultiUser(IVirtualDisplayCallbackV3 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(name);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                write(data, surface);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_createVirtualDisplayForMultiUser, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Only the binder crosses, so the service matches the listener by that binder.
             */
            @Override
            public void deregisterOnPointerPositionChangedListener(IPointerPositionChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_deregisterOnPointerPositionChangedListener, data).recycle();
            }

            /**
             * Only the binder crosses, so the service matches the listener by that binder.
             */
            @Override
            public void deregisterOnPointerStateChangedListener(IPointerStateChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_deregisterOnPointerStateChangedListener, data).recycle();
            }

            /**
             * TextUtils.writeToParcel has its own encoding, which handles null and styled text, so
             * no presence flag is written; the stub reads it with CHAR_SEQUENCE_CREATOR.
             */
            @Override
            public boolean desktopCommitText(int displayId, CharSequence text) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                TextUtils.writeToParcel(text, data, 0);
                Parcel reply = call(TRANSACTION_desktopCommitText, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The boolean is written as 1 or 0, then gateway and scope id.
             */
            @Override
            public void dhcpRedirect(boolean enable, String gateway, int scopeId) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                data.writeString(gateway);
                data.writeInt(scopeId);
                call(TRANSACTION_dhcpRedirect, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void disconnectWifiDisplay() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_disconnectWifiDisplay, data).recycle();
            }

            /**
             * The boolean is written as 1 or 0.
             */
            @Override
            public void enableRdpcdrom(boolean enable) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                call(TRANSACTION_enableRdpcdrom, data).recycle();
            }

            /**
             * Package name only.
             */
            @Override
            public void forceStopPackage(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                call(TRANSACTION_forceStopPackage, data).recycle();
            }

            /**
             * Package name, then user id.
             */
            @Override
            public void forceStopPackageAsUser(String packageName, int userId) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeInt(userId);
                call(TRANSACTION_forceStopPackageAsUser, data).recycle();
            }

            /**
             * Address string only.
             */
            @Override
            public void forgetWifiDisplay(String address) throws RemoteException {
                Parcel data = start();
                data.writeString(address);
                call(TRANSACTION_forgetWifiDisplay, data).recycle();
            }

            /**
             * Reads one int.
             */
            @Override
            public int getAudioRecordState() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getAudioRecordState, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads one int.
             */
            @Override
            public int getCallState() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getCallState, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * read returns null when the stub sent a 0 flag.
             */
            @Override
            public MotoWifiDisplay getConnectedWifiDisplay() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getConnectedWifiDisplay, data);
                try {
                    return read(reply, MotoWifiDisplay.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in; read returns null for a 0 flag.
             */
            @Override
            public MotoDisplayMode getCurrentDisplayMode(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getCurrentDisplayMode, data);
                try {
                    return read(reply, MotoDisplayMode.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads one int.
             */
            @Override
            public int getCurrentUserPointerSize() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getCurrentUserPointerSize, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * createTypedArrayList returns null when the stub wrote a null list as -1.
             */
            @Override
            public List<MotoDisplayMode> getDesktopSupportedModes(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getDesktopSupportedModes, data);
                try {
                    return reply.createTypedArrayList(MotoDisplayMode.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in, int out.
             */
            @Override
            public int getDisplayUiMode(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getDisplayUiMode, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Class name, then field name; the int found comes back.
             */
            @Override
            public int getFieldValueByReflect(String className, String fieldName) throws RemoteException {
                Parcel data = start();
                data.writeString(className);
                data.writeString(fieldName);
                Parcel reply = call(TRANSACTION_getFieldValueByReflect, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads one int.
             */
            @Override
            public int getFocusDisplayId() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getFocusDisplayId, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in; read returns null for a 0 flag.
             */
            @Override
            public Rect getFocusedWindowRect(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getFocusedWindowRect, data);
                try {
                    return read(reply, Rect.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * createFloatArray returns null when the stub sent a null array.
             */
            @Override
            public float[] getLastMousePosition(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getLastMousePosition, data);
                try {
                    return reply.createFloatArray();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Package name, then user id; read returns null for a 0 flag.
             */
            @Override
            public Intent getLaunchIntentForPackage(String packageName, int userId) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeInt(userId);
                Parcel reply = call(TRANSACTION_getLaunchIntentForPackage, data);
                try {
                    return read(reply, Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in; read returns null for a 0 flag.
             */
            @Override
            public MotoDisplay getMotoDisplay(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getMotoDisplay, data);
                try {
                    return read(reply, MotoDisplay.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Package name, flags, then user id; read returns null for a 0 flag.
             */
            @Override
            public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeInt(flags);
                data.writeInt(userId);
                Parcel reply = call(TRANSACTION_getPackageInfoAsUser, data);
                try {
                    return read(reply, PackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * read returns null when the stub sent a 0 flag.
             */
            @Override
            public ClipData getPrimaryClip() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getPrimaryClip, data);
                try {
                    return read(reply, ClipData.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * read returns null when the stub sent a 0 flag.
             */
            @Override
            public ClipDescription getPrimaryClipDescription() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getPrimaryClipDescription, data);
                try {
                    return read(reply, ClipDescription.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads one int.
             */
            @Override
            public int getR4PcPointerSize() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getR4PcPointerSize, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id, then user id; a null list comes back as null.
             */
            @Override
            public List<MotoRunningTaskInfoNew> getRecentTasksByDisplayId(int displayId, int userId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(userId);
                Parcel reply = call(TRANSACTION_getRecentTasksByDisplayId, data);
                try {
                    return reply.createTypedArrayList(MotoRunningTaskInfoNew.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * A null list comes back as null.
             */
            @Override
            public List<MotoRunningTaskInfoNew> getRunningTaskInfos() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getRunningTaskInfos, data);
                try {
                    return reply.createTypedArrayList(MotoRunningTaskInfoNew.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in; a null list comes back as null.
             */
            @Override
            public List<MotoRunningTaskInfoNew> getRunningTaskInfosByDisplayId(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getRunningTaskInfosByDisplayId, data);
                try {
                    return reply.createTypedArrayList(MotoRunningTaskInfoNew.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * readString keeps a null serial null.
             */
            @Override
            public String getSerial() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getSerial, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * read returns null when the stub sent a 0 flag.
             */
            @Override
            public SoftApConfiguration getSoftApConfiguration() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getSoftApConfiguration, data);
                try {
                    return read(reply, SoftApConfiguration.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in; read returns null for a 0 flag.
             */
            @Override
            public MotoRunningTaskInfoNew getTopTaskInfo(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_getTopTaskInfo, data);
                try {
                    return read(reply, MotoRunningTaskInfoNew.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads the eight-byte long the stub wrote with writeLong.
             */
            @Override
            public long getUsbCurrentFunctions() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getUsbCurrentFunctions, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as createVirtualDisplay with an IVirtualDisplayCallback binder.
             */
            @Override
            public int getVirtualDisplayID(IVirtualDisplayCallback callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(name);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                write(data, surface);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_getVirtualDisplayID, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as createVirtualDisplay under its own code.
             */
            @Override
            public int getVirtualDisplayIdV2(IVirtualDisplayCallbackV2 callback, String name, int width, int height, int densityDpi, Surface surface, int flags) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(name);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                write(data, surface);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_getVirtualDisplayIdV2, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Package name in; any non-zero reply int counts as true.
             */
            @Override
            public boolean goToPermissionManageSetting(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_goToPermissionManageSetting, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The long time sits between the display id and the two trailing ints, the order
             * onTransact reads them.
             */
            @Override
            public void goToSleepDisplayGroup(int displayId, long time, int reason, int flags) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeLong(time);
                data.writeInt(reason);
                data.writeInt(flags);
                call(TRANSACTION_goToSleepDisplayGroup, data).recycle();
            }

            /**
             * The event crosses behind a presence flag, then the mode.
             */
            @Override
            public void injectInputEvent(MotionEvent event, int mode) throws RemoteException {
                Parcel data = start();
                write(data, event);
                data.writeInt(mode);
                call(TRANSACTION_injectInputEvent, data).recycle();
            }

            /**
             * Interface, address, then prefix length; a non-zero reply means true.
             */
            @Override
            public boolean interfaceAddAddress(String iface, String addr, int prefixLen) throws RemoteException {
                Parcel data = start();
                data.writeString(iface);
                data.writeString(addr);
                data.writeInt(prefixLen);
                Parcel reply = call(TRANSACTION_interfaceAddAddress, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * User id in, boolean out.
             */
            @Override
            public boolean isAppCloneUser(int userId) throws RemoteException {
                Parcel data = start();
                data.writeInt(userId);
                Parcel reply = call(TRANSACTION_isAppCloneUser, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in, boolean out.
             */
            @Override
            public boolean isReadyForDisplay(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_isReadyForDisplay, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id in, boolean out.
             */
            @Override
            public boolean isRestrictedDisplay(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_isRestrictedDisplay, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean isTetheringStarted() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isTetheringStarted, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean isWifiDisplayConnecting() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isWifiDisplayConnecting, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean isWifiDisplaySwitchOn() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isWifiDisplaySwitchOn, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The Intent crosses behind a presence flag.
             */
            @Override
            public void launchActivity(Intent intent) throws RemoteException {
                Parcel data = start();
                write(data, intent);
                call(TRANSACTION_launchActivity, data).recycle();
            }

            /**
             * Intent first, then display id.
             */
            @Override
            public void launchActivityWithDisplayId(Intent intent, int displayId) throws RemoteException {
                Parcel data = start();
                write(data, intent);
                data.writeInt(displayId);
                call(TRANSACTION_launchActivityWithDisplayId, data).recycle();
            }

            /**
             * createStringArray returns null when the stub sent a null array.
             */
            @Override
            public String[] listInterfaces() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_listInterfaces, data);
                try {
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Listener binder first, then the events mask.
             */
            @Override
            public void listenCallStateChange(ICallStateListener listener, int events) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                data.writeInt(events);
                call(TRANSACTION_listenCallStateChange, data).recycle();
            }

            /**
             * Display id, then the flag as 1 or 0.
             */
            @Override
            public void notifyAuthorized(int displayId, boolean authorized) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(authorized ? 1 : 0);
                call(TRANSACTION_notifyAuthorized, data).recycle();
            }

            /**
             * read returns null when the stub sent a 0 flag.
             */
            @Override
            public WindowManager.LayoutParams obtainPreventFocusWindowLayoutParams() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_obtainPreventFocusWindowLayoutParams, data);
                try {
                    return read(reply, WindowManager.LayoutParams.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Key, then value.
             */
            @Override
            public void putIntToMotorolaSettings(String key, int value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeInt(value);
                call(TRANSACTION_putIntToMotorolaSettings, data).recycle();
            }

            /**
             * Key, then value.
             */
            @Override
            public void putIntToMotorolaSystemSettings(String key, int value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeInt(value);
                call(TRANSACTION_putIntToMotorolaSystemSettings, data).recycle();
            }

            /**
             * Key, then value, both strings.
             */
            @Override
            public void putMotoSettingString(String key, String value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeString(value);
                call(TRANSACTION_putMotoSettingString, data).recycle();
            }

            /**
             * Type, key, value.
             */
            @Override
            public void putMotoSettingStringWithType(int type, String key, String value) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                data.writeString(key);
                data.writeString(value);
                call(TRANSACTION_putMotoSettingStringWithType, data).recycle();
            }

            /**
             * Type, key, value.
             */
            @Override
            public void putSystemSettingIntWithType(int type, String key, int value) throws RemoteException {
                Parcel data = start();
                data.writeInt(type);
                data.writeString(key);
                data.writeInt(value);
                call(TRANSACTION_putSystemSettingIntWithType, data).recycle();
            }

            /**
             * Key, then value.
             */
            @Override
            public void putSystemSettingString(String key, String value) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                data.writeString(value);
                call(TRANSACTION_putSystemSettingString, data).recycle();
            }

            /**
             * createIntArray returns null when the stub sent a null array.
             */
            @Override
            public int[] queryDesktopIcon(String pkg, int displayId) throws RemoteException {
                Parcel data = start();
                data.writeString(pkg);
                data.writeInt(displayId);
                Parcel reply = call(TRANSACTION_queryDesktopIcon, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Intent behind its presence flag, then flags and user id; a null list comes back as
             * null.
             */
            @Override
            public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) throws RemoteException {
                Parcel data = start();
                write(data, intent);
                data.writeInt(flags);
                data.writeInt(userId);
                Parcel reply = call(TRANSACTION_queryIntentActivitiesAsUser, data);
                try {
                    return reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * A null list comes back as null.
             */
            @Override
            public List<MotoWifiDisplay> queryWifiDisplayDevice() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_queryWifiDisplayDevice, data);
                try {
                    return reply.createTypedArrayList(MotoWifiDisplay.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The reply holds the result count and then a whole array, which is copied into
             * audioData; audioData must be non-null, since its length is read first.
             */
            @Override
            public int readAudioRecordData(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException {
                Parcel data = start();
                // Only the length is sent, not the contents; the stub allocates a fresh array of
                // this size for the implementation.
                data.writeInt(audioData.length);
                data.writeInt(offsetInBytes);
                data.writeInt(sizeInBytes);
                Parcel reply = call(TRANSACTION_readAudioRecordData, data);
                try {
                    int result = reply.readInt();
                    // readByteArray copies into the caller's array and throws if the incoming
                    // length differs; the stub sends back an array of the same length it was
                    // given.
                    reply.readByteArray(audioData);
                    return result;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Uri with its presence flag, the descendants flag as 1/0, the user handle, and last
             * the observer's binder.
             */
            @Override
            public void registerContentObserver(Uri uri, boolean notifyForDescendants, int userHandle, IContentObserver observer) throws RemoteException {
                Parcel data = start();
                write(data, uri);
                data.writeInt(notifyForDescendants ? 1 : 0);
                data.writeInt(userHandle);
                data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                call(TRANSACTION_registerContentObserver, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void registerDesktopInputMethodListener(IDesktopInputMethodListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerDesktopInputMethodListener, data).recycle();
            }

            /**
             * Display id before the binder, the order onTransact reads them.
             */
            @Override
            public void registerOnPointerPositionChangedListener(int displayId, IPointerPositionChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerOnPointerPositionChangedListener, data).recycle();
            }

            /**
             * Display id before the binder.
             */
            @Override
            public void registerOnPointerStateChangedListener(int displayId, IPointerStateChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerOnPointerStateChangedListener, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void registerOnRdpPointerStateChangedListener(IRdpPointerStateChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerOnRdpPointerStateChangedListener, data).recycle();
            }

            /**
             * Only the callback's binder crosses.
             */
            @Override
            public void registerSoftApCallback(ISoftApCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerSoftApCallback, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void releaseAudioRecord() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_releaseAudioRecord, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void releaseAudioTrackForDialCall() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_releaseAudioTrackForDialCall, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void releaseAudioTrackForIpCall() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_releaseAudioTrackForIpCall, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void releaseAudioTrackForMic() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_releaseAudioTrackForMic, data).recycle();
            }

            /**
             * Display id only.
             */
            @Override
            public void releaseDisplay(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                call(TRANSACTION_releaseDisplay, data).recycle();
            }

            /**
             * Display id only.
             */
            @Override
            public void releaseVirtualDisplay(int displayId) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                call(TRANSACTION_releaseVirtualDisplay, data).recycle();
            }

            /**
             * The device crosses behind a presence flag; boolean out.
             */
            @Override
            public boolean removeBond(BluetoothDevice device) throws RemoteException {
                Parcel data = start();
                write(data, device);
                Parcel reply = call(TRANSACTION_removeBond, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Package name, then display id.
             */
            @Override
            public void removeDesktopIcon(String pkg, int displayId) throws RemoteException {
                Parcel data = start();
                data.writeString(pkg);
                data.writeInt(displayId);
                call(TRANSACTION_removeDesktopIcon, data).recycle();
            }

            /**
             * Only the binder crosses, so the service matches the listener by that binder.
             */
            @Override
            public void removePrimaryClipChangedListener(IRdpPimaryClipChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_removePrimaryClipChangedListener, data).recycle();
            }

            /**
             * A null list is written as -1.
             */
            @Override
            public void removeRoutesFromLocalNetwork(List<RouteInfoParcel> routes) throws RemoteException {
                Parcel data = start();
                data.writeTypedList(routes);
                call(TRANSACTION_removeRoutesFromLocalNetwork, data).recycle();
            }

            /**
             * Task id only.
             */
            @Override
            public void removeTask(int taskId) throws RemoteException {
                Parcel data = start();
                data.writeInt(taskId);
                call(TRANSACTION_removeTask, data).recycle();
            }

            /**
             * Package name only.
             */
            @Override
            public void removeUniqueIdAssociation(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                call(TRANSACTION_removeUniqueIdAssociation, data).recycle();
            }

            /**
             * Width, height, density; no display id.
             */
            @Override
            public void resizeVirtualDisplay(int width, int height, int densityDpi) throws RemoteException {
                Parcel data = start();
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                call(TRANSACTION_resizeVirtualDisplay, data).recycle();
            }

            /**
             * Display id first, then width, height, density.
             */
            @Override
            public void resizeVirtualDisplayByDisplayId(int displayId, int width, int height, int densityDpi) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(densityDpi);
                call(TRANSACTION_resizeVirtualDisplayByDisplayId, data).recycle();
            }

            /**
             * The event crosses behind a presence flag, then the display id.
             */
            @Override
            public void sendKeyEvent(KeyEvent event, int displayId) throws RemoteException {
                Parcel data = start();
                write(data, event);
                data.writeInt(displayId);
                call(TRANSACTION_sendKeyEvent, data).recycle();
            }

            /**
             * Same layout as sendKeyEvent under its own code.
             */
            @Override
            public void sendKeySync(KeyEvent event, int displayId) throws RemoteException {
                Parcel data = start();
                write(data, event);
                data.writeInt(displayId);
                call(TRANSACTION_sendKeySync, data).recycle();
            }

            /**
             * The PendingIntent crosses behind a presence flag.
             */
            @Override
            public void sendPendingIntent(PendingIntent pi) throws RemoteException {
                Parcel data = start();
                write(data, pi);
                call(TRANSACTION_sendPendingIntent, data).recycle();
            }

            /**
             * The event crosses behind a presence flag, then the display id.
             */
            @Override
            public void sendPointerSync(MotionEvent event, int displayId) throws RemoteException {
                Parcel data = start();
                write(data, event);
                data.writeInt(displayId);
                call(TRANSACTION_sendPointerSync, data).recycle();
            }

            /**
             * Two booleans as 1/0, then the address string.
             */
            @Override
            public void setConnectState(boolean rdpConnect, boolean cdmaConnect, String wifiAddress) throws RemoteException {
                Parcel data = start();
                data.writeInt(rdpConnect ? 1 : 0);
                data.writeInt(cdmaConnect ? 1 : 0);
                data.writeString(wifiAddress);
                call(TRANSACTION_setConnectState, data).recycle();
            }

            /**
             * Only the callback's binder crosses.
             */
            @Override
            public void setCorePermissionDialogCallback(ICorePermissionDialogCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setCorePermissionDialogCallback, data).recycle();
            }

            /**
             * Icon behind its presence flag, display id, then the override flag as 1/0.
             */
            @Override
            public void setCustomPointerIcon(PointerIcon icon, int displayId, boolean override) throws RemoteException {
                Parcel data = start();
                write(data, icon);
                data.writeInt(displayId);
                data.writeInt(override ? 1 : 0);
                call(TRANSACTION_setCustomPointerIcon, data).recycle();
            }

            /**
             * Display id, then policy.
             */
            @Override
            public void setDisplayImePolicy(int displayId, int policy) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(policy);
                call(TRANSACTION_setDisplayImePolicy, data).recycle();
            }

            /**
             * Interface name, then the configuration behind its presence flag; boolean out.
             */
            @Override
            public boolean setInterfaceConfig(String iface, InterfaceConfigurationParcel cfg) throws RemoteException {
                Parcel data = start();
                data.writeString(iface);
                write(data, cfg);
                Parcel reply = call(TRANSACTION_setInterfaceConfig, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Flag in as 1/0; boolean out.
             */
            @Override
            public boolean setIpForwardingEnabled(boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeInt(enabled ? 1 : 0);
                Parcel reply = call(TRANSACTION_setIpForwardingEnabled, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Sends only the token.
             */
            @Override
            public void setLocationEnabled() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_setLocationEnabled, data).recycle();
            }

            /**
             * Flag, gateway, DNS, then the callback's binder last.
             */
            @Override
            public void setNcmFunction(boolean enable, String gateway, String dns, INcmCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                data.writeString(gateway);
                data.writeString(dns);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setNcmFunction, data).recycle();
            }

            /**
             * Only the callback's binder crosses.
             */
            @Override
            public void setPackageChangeCallback(IPackageChangeCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setPackageChangeCallback, data).recycle();
            }

            /**
             * Device behind its presence flag, then the confirm flag; boolean out.
             */
            @Override
            public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) throws RemoteException {
                Parcel data = start();
                write(data, device);
                data.writeInt(confirm ? 1 : 0);
                Parcel reply = call(TRANSACTION_setPairingConfirmation, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * The clip crosses behind a presence flag.
             */
            @Override
            public void setPrimaryClip(ClipData clip) throws RemoteException {
                Parcel data = start();
                write(data, clip);
                call(TRANSACTION_setPrimaryClip, data).recycle();
            }

            /**
             * Flag as 1/0.
             */
            @Override
            public void setRdpAudioActivatedState(boolean activated) throws RemoteException {
                Parcel data = start();
                data.writeInt(activated ? 1 : 0);
                call(TRANSACTION_setRdpAudioActivatedState, data).recycle();
            }

            /**
             * Flag as 1/0.
             */
            @Override
            public void setRdpAudioRecordingCallState(boolean callState) throws RemoteException {
                Parcel data = start();
                data.writeInt(callState ? 1 : 0);
                call(TRANSACTION_setRdpAudioRecordingCallState, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void setRdpAudioStartRecord() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_setRdpAudioStartRecord, data).recycle();
            }

            /**
             * Display id, then cursor.
             */
            @Override
            public void setRdpPointerPosition(int displayId, int cursor) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(cursor);
                call(TRANSACTION_setRdpPointerPosition, data).recycle();
            }

            /**
             * Display id, then the flag as 1/0.
             */
            @Override
            public void setShowPointer(int displayId, boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setShowPointer, data).recycle();
            }

            /**
             * Flag as 1/0.
             */
            @Override
            public void setShowRdpPointer(boolean show) throws RemoteException {
                Parcel data = start();
                data.writeInt(show ? 1 : 0);
                call(TRANSACTION_setShowRdpPointer, data).recycle();
            }

            /**
             * Configuration behind its presence flag; boolean out.
             */
            @Override
            public boolean setSoftApConfiguration(SoftApConfiguration config) throws RemoteException {
                Parcel data = start();
                write(data, config);
                Parcel reply = call(TRANSACTION_setSoftApConfiguration, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Two flags as 1/0, gateway, DNS, then the callback's binder.
             */
            @Override
            public void setTetheringFunction(boolean enable, boolean usb, String gateway, String dns, INcmCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                data.writeInt(usb ? 1 : 0);
                data.writeString(gateway);
                data.writeString(dns);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setTetheringFunction, data).recycle();
            }

            /**
             * The mask is written as a long; boolean out.
             */
            @Override
            public boolean setUsbFunctions(long functions) throws RemoteException {
                Parcel data = start();
                data.writeLong(functions);
                Parcel reply = call(TRANSACTION_setUsbFunctions, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * A null list is written as -1.
             */
            @Override
            public void setVirtualDisplaySupportedModes(List<MotoDisplayMode> modes) throws RemoteException {
                Parcel data = start();
                data.writeTypedList(modes);
                call(TRANSACTION_setVirtualDisplaySupportedModes, data).recycle();
            }

            /**
             * The Surface crosses behind a presence flag; no display id.
             */
            @Override
            public void setVirtualDisplaySurface(Surface surface) throws RemoteException {
                Parcel data = start();
                write(data, surface);
                call(TRANSACTION_setVirtualDisplaySurface, data).recycle();
            }

            /**
             * Display id first, then the Surface behind its presence flag.
             */
            @Override
            public void setVirtualDisplaySurfaceByDisplayId(int displayId, Surface surface) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                write(data, surface);
                call(TRANSACTION_setVirtualDisplaySurfaceByDisplayId, data).recycle();
            }

            /**
             * Only the callback's binder crosses.
             */
            @Override
            public void setWifiDisplayCallback(IWifiDisplayCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setWifiDisplayCallback, data).recycle();
            }

            /**
             * Flag as 1/0.
             */
            @Override
            public void setWifiDisplaySwitch(boolean on) throws RemoteException {
                Parcel data = start();
                data.writeInt(on ? 1 : 0);
                call(TRANSACTION_setWifiDisplaySwitch, data).recycle();
            }

            /**
             * Flag in as 1/0; boolean out.
             */
            @Override
            public boolean setWifiEnabled(boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeInt(enabled ? 1 : 0);
                Parcel reply = call(TRANSACTION_setWifiEnabled, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Intent behind its presence flag, then user id.
             */
            @Override
            public void startApp(Intent intent, int userId) throws RemoteException {
                Parcel data = start();
                write(data, intent);
                data.writeInt(userId);
                call(TRANSACTION_startApp, data).recycle();
            }

            /**
             * Intent, user id, then display id.
             */
            @Override
            public void startAppAsUser(Intent intent, int userId, int displayId) throws RemoteException {
                Parcel data = start();
                write(data, intent);
                data.writeInt(userId);
                data.writeInt(displayId);
                call(TRANSACTION_startAppAsUser, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void startAudioRecording() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_startAudioRecording, data).recycle();
            }

            /**
             * Configuration behind its presence flag; boolean out.
             */
            @Override
            public boolean startTetheredHotspot(SoftApConfiguration config) throws RemoteException {
                Parcel data = start();
                write(data, config);
                Parcel reply = call(TRANSACTION_startTetheredHotspot, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Two flags as 1/0, then the address array, which may be null.
             */
            @Override
            public boolean startTetheringByOemNetd(boolean wifiTethering, boolean softAp, String[] excludedAddrs) throws RemoteException {
                Parcel data = start();
                data.writeInt(wifiTethering ? 1 : 0);
                data.writeInt(softAp ? 1 : 0);
                data.writeStringArray(excludedAddrs);
                Parcel reply = call(TRANSACTION_startTetheringByOemNetd, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean startWifiDisplayScan() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_startWifiDisplayScan, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Sends only the token.
             */
            @Override
            public void stopAudioRecording() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_stopAudioRecording, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void stopHotspot() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_stopHotspot, data).recycle();
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean stopSoftAp() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_stopSoftAp, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean stopTethering() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_stopTethering, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * No arguments; boolean out.
             */
            @Override
            public boolean stopWifiDisplayScan() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_stopWifiDisplayScan, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Interface name in; boolean out.
             */
            @Override
            public boolean tetherInterface(String iface) throws RemoteException {
                Parcel data = start();
                data.writeString(iface);
                Parcel reply = call(TRANSACTION_tetherInterface, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Only the observer's binder crosses, so the service matches the observer by that
             * binder.
             */
            @Override
            public void unregisterContentObserver(IContentObserver observer) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                call(TRANSACTION_unregisterContentObserver, data).recycle();
            }

            /**
             * Sends only the token.
             */
            @Override
            public void unregisterSoftApCallback() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_unregisterSoftApCallback, data).recycle();
            }

            /**
             * Interface name in; boolean out.
             */
            @Override
            public boolean untetherInterface(String iface) throws RemoteException {
                Parcel data = start();
                data.writeString(iface);
                Parcel reply = call(TRANSACTION_untetherInterface, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Display id, time as a long, reason, then the details string.
             */
            @Override
            public void wakeUpDisplayGroup(int displayId, long time, int reason, String details) throws RemoteException {
                Parcel data = start();
                data.writeInt(displayId);
                data.writeLong(time);
                data.writeInt(reason);
                data.writeString(details);
                call(TRANSACTION_wakeUpDisplayGroup, data).recycle();
            }

            /**
             * Only the listener's binder crosses; its answer arrives later through the listener.
             */
            @Override
            public void wifiDirectCancelConnect(IActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectCancelConnect, data).recycle();
            }

            /**
             * Config behind its presence flag, then the listener's binder.
             */
            @Override
            public void wifiDirectConnect(WifiP2pConfig config, IActionListener listener) throws RemoteException {
                Parcel data = start();
                write(data, config);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectConnect, data).recycle();
            }

            /**
             * Config behind its presence flag, then the listener's binder.
             */
            @Override
            public void wifiDirectCreateGroup(WifiP2pConfig config, IActionListener listener) throws RemoteException {
                Parcel data = start();
                write(data, config);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectCreateGroup, data).recycle();
            }

            /**
             * SSID, then the listener's binder.
             */
            @Override
            public void wifiDirectDeletePersistentGroup(String ssid, IActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(ssid);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectDeletePersistentGroup, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectDiscoverPeers(IActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectDiscoverPeers, data).recycle();
            }

            /**
             * Writes the seven binders in the fixed order the stub reads them; a null listener
             * becomes a null binder in its slot.
             */
            @Override
            public void wifiDirectRegisterListener(IStateListener stateListener, IDeviceInfoListener deviceInfoListener, IDiscoveryStateListener discoveryStateListener, IPeerListListener peerListListener, IConnectionInfoListener connectionInfoListener, IGroupInfoListener groupInfoListener, INetworkInfoListener networkInfoListener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(stateListener != null ? stateListener.asBinder() : null);
                data.writeStrongBinder(deviceInfoListener != null ? deviceInfoListener.asBinder() : null);
                data.writeStrongBinder(discoveryStateListener != null ? discoveryStateListener.asBinder() : null);
                data.writeStrongBinder(peerListListener != null ? peerListListener.asBinder() : null);
                data.writeStrongBinder(connectionInfoListener != null ? connectionInfoListener.asBinder() : null);
                data.writeStrongBinder(groupInfoListener != null ? groupInfoListener.asBinder() : null);
                data.writeStrongBinder(networkInfoListener != null ? networkInfoListener.asBinder() : null);
                call(TRANSACTION_wifiDirectRegisterListener, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectRemoveGroup(IActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRemoveGroup, data).recycle();
            }

            /**
             * Only the listener's binder crosses; the connection info arrives later through it.
             */
            @Override
            public void wifiDirectRequestConnectionInfo(IConnectionInfoListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestConnectionInfo, data).recycle();
            }

            /**
             * Only the listener's binder crosses; the device info arrives later through it.
             */
            @Override
            public void wifiDirectRequestDeviceInfo(IDeviceInfoListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestDeviceInfo, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectRequestDiscoveryState(IDiscoveryStateListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestDiscoveryState, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectRequestGroupInfo(IGroupInfoListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestGroupInfo, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectRequestPeers(IPeerListListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestPeers, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectRequestState(IStateListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectRequestState, data).recycle();
            }

            /**
             * Only the listener's binder crosses.
             */
            @Override
            public void wifiDirectStopPeerDiscovery(IActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_wifiDirectStopPeerDiscovery, data).recycle();
            }

            /**
             * The whole array crosses whatever offset and size say, with its length in front; a
             * null array is written as -1. The int result comes back.
             */
            @Override
            public int writeAudioTrackDataForDialCall(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException {
                Parcel data = start();
                // Sending a 4096-byte buffer with size 512 still copies all 4096 bytes into the
                // Parcel; only the stub-side implementation applies the offset and size.
                data.writeByteArray(audioData);
                data.writeInt(offsetInBytes);
                data.writeInt(sizeInBytes);
                Parcel reply = call(TRANSACTION_writeAudioTrackDataForDialCall, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as the dial-call write under its own code.
             */
            @Override
            public int writeAudioTrackDataForIpCall(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(audioData);
                data.writeInt(offsetInBytes);
                data.writeInt(sizeInBytes);
                Parcel reply = call(TRANSACTION_writeAudioTrackDataForIpCall, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Same layout as the other audio-track writes under its own code.
             */
            @Override
            public int writeAudioTrackDataForMic(byte[] audioData, int offsetInBytes, int sizeInBytes) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(audioData);
                data.writeInt(offsetInBytes);
                data.writeInt(sizeInBytes);
                Parcel reply = call(TRANSACTION_writeAudioTrackDataForMic, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
