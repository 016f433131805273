/*
 * Holds an IP policy made of a preference value, an IP type and local and remote addresses. It
 * converts to and from an org.json JSONObject under the keys "pref", "iptype", "localIP" and
 * "remoteIP".
 */
package com.syteza.continuity.board;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IpPolicyInfo {
    private static final String TAG = "IpPolicyInfo";
    private static final String KEY_PREF = "pref";
    private static final String KEY_IP_TYPE = "iptype";
    private static final String KEY_LOCAL_IP = "localIP";
    private static final String KEY_REMOTE_IP = "remoteIP";
    private int pref;
    private int ipType;
    private String localIP;
    private String remoteIP;

    /**
     * The linkType argument is stored as ipType.
     */
    public IpPolicyInfo(int pref, int linkType, String localIP, String remoteIP) {
        this.pref = pref;
        this.ipType = linkType;
        this.localIP = localIP;
        this.remoteIP = remoteIP;
    }

    public int getPref() {
        return pref;
    }

    public void setPref(int pref) {
        this.pref = pref;
    }

    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    /**
     * An address left null is dropped from the object, since JSONObject.put with a null value
     * removes the key; fromJSONObject then fails on that object and returns null.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(KEY_PREF, pref);
            jo.put(KEY_IP_TYPE, ipType);
            jo.put(KEY_LOCAL_IP, localIP);
            jo.put(KEY_REMOTE_IP, remoteIP);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return jo;
    }

    /**
     * Returns null for a null input, or when any of the four keys is missing or cannot be
     * converted. getInt accepts numeric strings such as "5", and getString turns a number such as
     * 10 into "10". The error is logged without a stack trace.
     */
    public static IpPolicyInfo fromJSONObject(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        try {
            int pref = jo.getInt(KEY_PREF);
            int ipType = jo.getInt(KEY_IP_TYPE);
            String localIp = jo.getString(KEY_LOCAL_IP);
            String remoteIp = jo.getString(KEY_REMOTE_IP);
            return new IpPolicyInfo(pref, ipType, localIp, remoteIp);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public String toString() {
        return "IpPolicyInfo{" +
                "pref=" + pref +
                ", ipType=" + ipType +
                ", localIP='" + localIP + '\'' +
                ", remoteIP='" + remoteIP + '\'' +
                '}';
    }
}
