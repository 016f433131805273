package com.motorola.mobiledesktop.core;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.p2p.WifiP2pConfig;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.WindowManager;

import com.motorola.mobiledesktop.core.bean.MotoDisplay;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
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
 * Only calls within one process reach it: {@link MotoDesktopManagerStub#asInterface} hands back the
 * service's own object; a binder from another process gives null, which every caller treats as
 * "core not available".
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
        public static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IMotoDesktopManager";

        public MotoDesktopManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMotoDesktopManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMotoDesktopManager ? (IMotoDesktopManager) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
