/*
 * Holds shared connection and session state: lists in CopyOnWriteArrayList, flags in
 * AtomicBoolean, and plain fields for the current device, user, Wi-Fi SSID and the login-start
 * marker. The list setters clear and refill the same list objects rather than replacing them, so a
 * reference obtained from a getter stays valid and sees later contents. Getters hand out the live
 * lists, so a caller that changes one changes this state directly.
 */
package com.syteza.continuity.board;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FSStateBean {

    /// -- connect state
    private CopyOnWriteArrayList<RecentItem> recentAppList = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<AppStreamItem> startedAppStreamInfoList = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<FSDeviceInfo> fsDeviceList = new CopyOnWriteArrayList();
    /**
     * The Boolean setters below unbox their argument into these AtomicBooleans, so passing null
     * throws NullPointerException.
     */
    private final AtomicBoolean isScreenSharing = new AtomicBoolean(false);
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    private FSDeviceInfo fsDeviceInfo = null;
    private final AtomicBoolean voiceSelfOut = new AtomicBoolean(false);
    private final AtomicBoolean isMirror = new AtomicBoolean(false);
    private FSUserInfo userInfo = null;
    private final AtomicBoolean isLoggedIn = new AtomicBoolean(false);
    private final AtomicBoolean isWifiConnected = new AtomicBoolean(false);
    private final AtomicBoolean isAppStreamHolding= new AtomicBoolean(false);
    private String wifiSSID = null;

    public boolean isStartPanelFromDoLogin() {
        return isStartPanelFromDoLogin;
    }

    public void setStartPanelFromDoLogin(boolean startPanelFromDoLogin) {
        isStartPanelFromDoLogin = startPanelFromDoLogin;
    }

    private boolean isStartPanelFromDoLogin;

    public CopyOnWriteArrayList<AppStreamItem> getStartedAppStreamInfoList() {
        return startedAppStreamInfoList;
    }

    /**
     * Clearing keeps the same list object, so anyone holding the reference from
     * getStartedAppStreamInfoList sees it empty.
     */
    public void clearStartedAppStreamInfoList(){
        startedAppStreamInfoList.clear();
    }

    /**
     * clear and addAll are two separate operations, so a concurrent reader can see the empty list
     * between them. A null argument throws NullPointerException after the old contents are already
     * gone.
     */
    public void setStartedAppStreamInfoList(List<AppStreamItem> appStreamInfoList){
        clearStartedAppStreamInfoList();
        startedAppStreamInfoList.addAll(appStreamInfoList);
    }

    public CopyOnWriteArrayList<FSDeviceInfo> getFsDeviceList() {
        return fsDeviceList;
    }

    /**
     * Keeps only entries whose device type equals FSDeviceInfo.DEVICE_TYPE_WINDOWS; for example,
     * three devices of which one matches leave one entry. The old contents are dropped first, so
     * an input with no match empties the list.
     */
    public void setFsDeviceList(List<FSDeviceInfo> fsDeviceInfoList) {
        fsDeviceList.clear();
        for (FSDeviceInfo item : fsDeviceInfoList) {
            if (FSDeviceInfo.DEVICE_TYPE_WINDOWS == item.getDeviceType()) {
                fsDeviceList.add(item);
            }
        }
    }

    public CopyOnWriteArrayList<RecentItem> getRecentAppList() {
        return recentAppList;
    }

    /**
     * Uses the same clear-then-refill pattern as the app stream list; the argument must be an
     * ArrayList.
     */
    public void setRecentAppList(ArrayList<RecentItem> appList){
        recentAppList.clear();
        recentAppList.addAll(appList);
    }

    public Boolean getIsLoggedIn() {
        return isLoggedIn.get();
    }

    public void setIsLoggedIn(Boolean isLoggedIn) {
        this.isLoggedIn.set(isLoggedIn);
    }

    public Boolean getIsMirror() {
        return isMirror.get();
    }

    public void setIsMirror(Boolean isMirrorIn) {
        this.isMirror.set(isMirrorIn);
    }

    public Boolean getIsWifiConnected() {
        return isWifiConnected.get();
    }

    public void setIsWifiConnected(Boolean isWifiConnected) {
        this.isWifiConnected.set(isWifiConnected);
    }

    public Boolean getIsAppStreamHolding() {
        return isAppStreamHolding.get();
    }

    public void setIsAppStreamHolding(Boolean isAppStreamHolding) {
        this.isAppStreamHolding.set(isAppStreamHolding);
    }

    public FSUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(FSUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getIsConnected() {
        return isConnected.get();
    }

    public void setIsConnected(Boolean isconnected) {
        this.isConnected.set(isconnected);
    }

    public Boolean getScreenSharing() {
        return isScreenSharing.get();
    }

    public void setScreenSharing(Boolean screenSharing) {
        isScreenSharing.set(screenSharing);
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public FSDeviceInfo getFsDeviceInfo() {
        return fsDeviceInfo;
    }

    public void setFsDeviceInfo(FSDeviceInfo fsDeviceInfo) {
        this.fsDeviceInfo = fsDeviceInfo;
    }


    public Boolean getVoiceSelfOut() {
        return voiceSelfOut.get();
    }

    public void setVoiceSelfOut(Boolean selfOut) {
        voiceSelfOut.set(selfOut);
    }

    /**
     * Labels the output FSConnectStateBean and leaves out isAppStreamHolding and wifiSSID.
     */
    @Override
    public String toString() {
        return "FSConnectStateBean{" +
                "isConnected=" + isConnected.get() +
                ", isScreenSharing=" + isScreenSharing.get() +
                ", recentAppList=" + recentAppList +
                ", fsDeviceInfo=" + fsDeviceInfo +
                ", voiceSelfOut=" + voiceSelfOut.get() +
                ", isLoggedIn=" + isLoggedIn.get() +
                ", isMirror=" + isMirror.get() +
                ", userInfo=" + userInfo +
                ", isWifiConnected=" + isWifiConnected.get() +
                ", isStartPanelFromDoLogin=" + isStartPanelFromDoLogin +
                ", startedAppStreamInfoList=" + startedAppStreamInfoList +
                ", fsDeviceList=" + fsDeviceList +
                '}';
    }
}
