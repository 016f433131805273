/*
 * Holds what is known about one remote device: its ids, versions, channel list, network and BLE
 * addresses, credentials, policies and a generic payload of type C. Two concurrent collections
 * hold live state: the set of service ids in use, and a FIFO queue of WsData waiting to be sent.
 * addToSendingQueue fills that queue and getSendingData drains it. equals treats two clients as
 * the same device when any one of deviceId, realDeviceId or sn matches, and hashCode is constant
 * to stay consistent with that. clone gives the copy its own queue and set, while copyDataFrom
 * merges another client's session fields and pending queue into this one.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import app.util.AppLog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

public class RemoteClient<C> implements Cloneable, Serializable {
    public static final short DEVICE_TYPE_PHONE = 0x01;
    public static final short DEVICE_TYPE_PAD = 0x02;
    public static final short DEVICE_TYPE_TV = 0x03;
    public static final short DEVICE_TYPE_DESKTOP = 0x04;
    public static final short DEVICE_TYPE_NOTEBOOK = 0x05;

    private int ver;                                //The clientApp Version
    private String verName;                         //Version Name
    private String deviceId;
    private String realDeviceId;
    /**
     * ChannelManager splits this on commas and tries each entry in order, a channel key such as
     * "1" or "0,3", until one send succeeds.
     */
    private String source;                          //send data through this channel first.
    private int usedSource;                         //what source you used
    private String deviceName;                      //Remote device name
    private String noncePhoneId;
    private String appVer;                          //Remote app version
    private int serviceId;
    private int view;
    private int sessionId = 0;                      //base 0
    private String token;
    private String user;
    private String pass;
    private String bleAddress;                      //The current ble address
    private String ip;
    private String key;
    private String fsDeviceId;
    private int cmd;
    private int cap;
    private C data;
    private List<Map<String, List<String>>> policies;
    private int wsPort;
    private RdpWebSocket rdpWebSocket;              //websocket used for rdp
    /**
     * Read by isServiceUsing and isVisibleServiceUsing; the skip-list set keeps ids sorted,
     * ignores duplicates and allows add and remove while another thread iterates it.
     */
    private Set<Integer> usingServiceSet = new ConcurrentSkipListSet<>();   //save using service id.
    /**
     * Lock-free FIFO that any thread may fill or drain; ConcurrentLinkedQueue rejects null
     * elements, which is why addToSendingQueue checks for null.
     */
    private Queue<WsData> sendingQueue = new ConcurrentLinkedQueue<>();     //save sending data
    private Map<String, List<String>> policy;
    private int type;
    private int error;
    private int os;

    /**
     * super.clone copies fields shallowly, so the queue, the set and the socket are replaced here,
     * while data, policies, policy and ips stay shared with the original. If any step throws, the
     * error is logged and null is returned, so callers must check the result.
     */
    @Override
    public RemoteClient clone() {
        RemoteClient clonedClient;
        try {
            clonedClient = (RemoteClient) super.clone();
            Queue<WsData> clonedSendingQueue = new ConcurrentLinkedQueue<>();
            // At this point the clone still points at the original's queue, so this copies its
            // current elements into a new queue. After that, offers or polls on either client no
            // longer affect the other.
            clonedSendingQueue.addAll(clonedClient.getSendingQueue());
            clonedClient.setSendingQueue(clonedSendingQueue);
            clonedClient.usingServiceSet = new ConcurrentSkipListSet<Integer>(usingServiceSet);
            if (rdpWebSocket != null) {
                // The socket is cloned only when present; a null socket simply stays null in the
                // copy.
                clonedClient.setRdpWebSocket(rdpWebSocket.clone());
            }
        } catch (Exception e) {
            AppLog.error("RemoteClient", "clone failure:" + e.toString());
            clonedClient = null;
        }
        return clonedClient;
    }

    public void setWsPort(int wsPort) {
        this.wsPort = wsPort;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getWsPort() {
        return wsPort;
    }

    public String getNoncePhoneId() {
        return noncePhoneId;
    }

    public void setNoncePhoneId(String noncePhoneId) {
        this.noncePhoneId = noncePhoneId;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Adding an id that is already present leaves the set unchanged, and removing an absent id
     * does nothing, so a service counts once however often it is added.
     */
    public void addToUsingServiceSet(int serviceId) {
        this.usingServiceSet.add(serviceId);
    }

    public void removeFromUsingServiceSet(int serviceId) {
        this.usingServiceSet.remove(serviceId);
    }

    /**
     * True while at least one service id is registered; an empty set means no service is in use.
     */
    public boolean isServiceUsing() {
        return !usingServiceSet.isEmpty();
    }

    /**
     * Returns true as soon as any registered id is 1, 3, 13, 15 or 20. An empty set, or one
     * holding only other ids such as {2, 6}, returns false.
     */
    public boolean isVisibleServiceUsing() {
        for (Integer serviceId : usingServiceSet) {
            int id = serviceId;
            if (id == 1 || id == 3 || id == 15 || id == 13 || id == 20) {
                return true;
            }
        }
        return false;
    }

    public boolean isServiceUsing(int serviceId) {
        return usingServiceSet.contains(serviceId);
    }

    /**
     * The data is logged before the null check. A null entry is dropped, because offer on a
     * ConcurrentLinkedQueue throws NullPointerException for null.
     */
    public void addToSendingQueue(WsData wsData) {
        AppLog.debug("RemoteClient", "addToSendingQueue data:" + wsData);
        if (wsData != null) {
            this.sendingQueue.offer(wsData);
        }
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    private List<String> ips;

    /**
     * Removes and returns the oldest queued WsData, or null when the queue is empty, so a caller
     * drains it by polling until null.
     */
    public WsData getSendingData() {
        return this.sendingQueue.poll();
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    /**
     * Any one of three ids is enough. deviceId is compared with Objects.equals, so two clients
     * that both lack a deviceId are equal; otherwise a non-null realDeviceId or sn equal to the
     * other's matches. For example, clients with deviceIds "a" and "b" but the same sn are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteClient<?> that = (RemoteClient<?>) o;
        return Objects.equals(deviceId, that.deviceId)
                || (realDeviceId != null && realDeviceId.equals(that.realDeviceId))
                || (sn != null && sn.equals(that.sn));
    }

    /**
     * A constant value keeps hashCode consistent for every pair that equals accepts, so hashed
     * collections settle each lookup through equals.
     */
    @Override
    public int hashCode() {
        // equals may match on any one of several ids, so no single id can drive the hash
        return 0;
    }

    /**
     * Copies only session fields: source, ver, fp, token, policy, policies, wsPort, os, cap and
     * type. Identity fields stay untouched, and the policy maps are shared by reference. The other
     * client's pending messages are appended after this client's own, without being removed from
     * the other queue.
     */
    public void copyDataFrom(RemoteClient remoteClient) {

        this.setSource(remoteClient.getSource());
        this.setVer(remoteClient.getVer());
        this.setFp(remoteClient.getFp());
        this.setToken(remoteClient.getToken());
        this.setPolicy(remoteClient.getPolicy());
        this.setPolicies(remoteClient.getPolicies());
        this.setWsPort(remoteClient.getWsPort());
        this.setOs(remoteClient.getOs());
        this.setCap(remoteClient.getCap());
        this.setType(remoteClient.getType());
        this.sendingQueue.addAll(remoteClient.getSendingQueue());
    }
    /**
     * Unlike equals, this compares deviceId alone, and it throws NullPointerException when this
     * client's deviceId is null.
     */
    public boolean compare(RemoteClient remoteClient) {
        return this.getDeviceId().equals(remoteClient.getDeviceId());
    }

    public int getCap() {
        return cap;
    }

    public int getCmd() {
        return cmd;
    }

    public C getData() {
        return data;
    }

    /**
     * token, key and pass appear as "***" when set and as null when unset, so their values never
     * reach the log text.
     */
    @Override
    public String toString() {
        return "RemoteClient{" +
                "ver='" + ver + '\'' +
                ", verName='" + verName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", realDeviceId='" + realDeviceId + '\'' +
                ", source='" + source + '\'' +
                ", usedSource=" + usedSource + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", noncePhoneId='" + noncePhoneId + '\'' +
                ", appVer='" + appVer + '\'' +
                ", serviceId=" + serviceId + '\'' +
                ", view=" + view + '\'' +
                ", sessionId=" + sessionId + '\'' +
                ", token='" + (token != null ? "***" : null) + '\'' +
                ", bleAddress='" + bleAddress + '\'' +
                ", ip='" + ip + '\'' +
                ", key='" + (key != null ? "***" : null) + '\'' +
                ", policies=" + policies + '\'' +
                ", data=" + data + '\'' +
                ", fsDeviceId='" + fsDeviceId + '\'' +
                ", cmd=" + cmd + '\'' +
                ", cap=" + cap + '\'' +
                ", user='" + user + '\'' +
                ", pass='" + (pass != null ? "***" : null) + '\'' +
                ", view='" + view + '\'' +
                ", policy=" + policy + '\'' +
                ", wsPort=" + wsPort + '\'' +
                ", rdpWebSocket=" + rdpWebSocket + '\'' +
                ", usingServiceSet=" + usingServiceSet + '\'' +
                ", sendingQueue=" + sendingQueue + '\'' +
                ", type=" + type + '\'' +
                ", error=" + error + '\'' +
                ", os=" + os + '\'' +
                '}';
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(C data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    private String timestamp;
    private String sn;

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    private String fp;

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    private int authLevel;

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getRealDeviceId() {
        return realDeviceId;
    }

    public void setRealDeviceId(String realDeviceId) {
        this.realDeviceId = realDeviceId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public int getUsedSource() {
        return usedSource;
    }

    public void setUsedSource(int usedSource) {
        this.usedSource = usedSource;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<Map<String, List<String>>> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Map<String, List<String>>> policies) {
        this.policies = policies;
    }

    public int getVer() {
        return ver;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getFsDeviceId() {
        return fsDeviceId;
    }

    public void setFsDeviceId(String fsDeviceId) {
        this.fsDeviceId = fsDeviceId;
    }

    public Map<String, List<String>> getPolicy() {
        return policy;
    }

    public void setPolicy(Map<String, List<String>> policy) {
        this.policy = policy;
    }

    /**
     * Returns the live set, not a copy, so changes made through it change this client.
     */
    public Set<Integer> getUsingServiceSet() {
        return usingServiceSet;
    }

    /**
     * Also live: offers or polls on the returned queue act on this client's pending messages.
     */
    public Queue<WsData> getSendingQueue() {
        return sendingQueue;
    }

    public RdpWebSocket getRdpWebSocket() {
        return rdpWebSocket;
    }

    /**
     * Replaces the queue that addToSendingQueue and getSendingData use; clone relies on this to
     * detach its copy.
     */
    public void setSendingQueue(Queue<WsData> sendingQueue) {
        this.sendingQueue = sendingQueue;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getExpire() {
        return this.expire;
    }

    public void setRdpWebSocket(RdpWebSocket rdpWebSocket) {
        this.rdpWebSocket = rdpWebSocket;
    }

    private int expire;
}
