/*
 * Sorts a scanned QR payload into kinds by marker strings and, for the kind that matches, parses
 * the JSON after the marker into fields or a ScanBean. Each is...Barcode check re-parses
 * barcodeText from scratch and returns false instead of throwing when parsing fails. The checks
 * share mutable state: most overwrite mScanBean, and the RDP checks also set version and the
 * credential fields. The getters therefore report whatever the most recently run check left
 * behind, so the check that matched should be the last one run before the getters are read.
 */
package com.motorola.mobiledesktop.scan.qrcode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.scan.ScanBean;
import com.motorola.mobiledesktop.service.beans.HotspotData;

import app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class BarcodeParser {
    
    /**
     * Marker for every non-dongle kind; the RDP checks look for it anywhere in the text with
     * contains and delete every occurrence before parsing the rest as JSON.
     */
    private final String rdpPrefix = "motorolardpconnection";
    /**
     * Marker for dongle codes, which, unlike rdpPrefix, must sit at the very start of the text.
     */
    private final String miracastPrefix="motorolareadyformiracast";
    
    /**
     * A version starting with this selects the field-by-field format read by isRdp2Barcode; any
     * other version goes to the ScanBean path of isRdp3Barcode and parseRdp3Barcode.
     */
    private final String versionPrefix="1.";

    /**
     * Set by isRdp2Barcode, isRdp3Barcode and parseRdp3Barcode; the fields from token down to
     * fingerprint are filled only by isRdp2Barcode and otherwise keep their defaults.
     */
    private String version;
    private int authLevel = 0;
    private String token;
    private String user;
    private String password;
    private int serialNumber;
    private String deviceName;
    private String fingerprint;
    private String barcodeText = null;
    private JSONArray ipAddresses;

    /**
     * Last bean produced by a check; the Gson-based checks replace it even when they then return
     * false, and isDongleBarcode and isRdp2Barcode reset it to null.
     */
    private ScanBean mScanBean = null;

    /**
     * Set only by isDongleBarcode.
     */
    private String mDongleJson;

    /**
     * Nothing is parsed here; the text, which may be null, is only stored and logged.
     */
    public BarcodeParser(String barcodeText) {
        this.barcodeText = barcodeText;
        AppLog.debug("BarcodeParser", "barcode:"+barcodeText);
    }

    /**
     * Returns 0 both for a missing key and for a value that can't be read as an int, so a real 0
     * can't be told apart from an absent field.
     */
    private int getIntValue(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (Exception e) {
            AppLog.debug("BarcodeParser", "getIntFromJsonObject error:" + e.toString());
        }
        return value;
    }

    /**
     * Returns null for a missing key; callers that call startsWith on the result then get a
     * NullPointerException, which their own catch turns into false.
     */
    private String getStringValue(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (Exception e) {
            AppLog.debug("BarcodeParser", "getStringFromJsonObject error:" + e.toString());
        }
        return value;
    }

    public String getDongleJson() {
        return mDongleJson;
    }

    public String getPassword() {
        return password;
    }

    public ScanBean getScanBean() {
        return mScanBean;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public String getVersion() {
        return version;
    }
    public boolean isDongleBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        // Example: the marker followed by {"abc"} becomes {"abc"}, then abc"}, then abc; replace
        // removes these pairs wherever they occur, and only a payload that is empty afterwards is
        // rejected.
        if (barcodeText.startsWith(miracastPrefix)) {
            try {
                mScanBean = null;
                mDongleJson = barcodeText.replace(miracastPrefix, "");
                mDongleJson = mDongleJson.replace("{\"", "");
                mDongleJson = mDongleJson.replace("\"}", "");
                if (TextUtils.isEmpty(mDongleJson)) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                AppLog.error("BarcodeParser", "isDongleBarcode parse barcode error:" + e.toString());
            }
        }
        return false;
    }
    public boolean isFileBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            try {
                String strJson = barcodeText.replace(rdpPrefix,"");
                Gson gson = new Gson();
                mScanBean = gson.fromJson(strJson,ScanBean.class);
                // A null bean from Gson makes getWsData throw, and the catch below turns that into
                // false, as it does for malformed JSON.
                if (mScanBean.getWsData() != null && 2 == mScanBean.getWsData().getServiceId()) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.error("BarcodeParser", "isFileBarcode parse barcode error:" + e.toString());
            }
        }
        return false;
    }

    public boolean isRdp3Barcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            try {
                String strJson = barcodeText.replace(rdpPrefix, "");
                JSONObject json = new JSONObject(strJson);
                version = getStringValue(json, "version");
                // Only a version not starting with versionPrefix counts as the newer format; a
                // missing version makes startsWith throw, which is caught and yields false.
                if (!version.startsWith(versionPrefix)) {
                    AppLog.debug("BarcodeParser", "rdp3.0+ qrcode");
                    Gson gson = new Gson();
                    mScanBean = gson.fromJson(strJson, ScanBean.class);
                    if (mScanBean.getWsData() != null && 1 == mScanBean.getWsData().getServiceId()) {
                        return true;
                    }


                }
            } catch (Exception e) {
                AppLog.debug("BarcodeParser", "parse barcode error:" + e.toString());
            }
        }
        return false;
    }

    public boolean isRdp2Barcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            try {
                String strJson = barcodeText.replace(rdpPrefix,"");
                JSONObject json = new JSONObject(strJson);
                version = getStringValue(json,"version");
                // In the older format the fields are read one by one: "ips" is required, because
                // getJSONArray throws when it is absent and the catch returns false, while every
                // other field falls back to null or 0. version has already been overwritten by
                // then.
                if (version.startsWith(versionPrefix)) {
                    AppLog.debug("BarcodeParser", "rdp2.0 qrcode");
                    // Cleared so getScanBean can't hand out a bean left by an earlier check.
                    mScanBean = null;
                    ipAddresses = json.getJSONArray("ips");
                    token = getStringValue(json,"token");
                    user = getStringValue(json,"user");
                    password = getStringValue(json,"pass");
                    authLevel = getIntValue(json, "authLevel");
                    serialNumber = getIntValue(json,"sn");
                    deviceName = getStringValue(json,"dn");
                    fingerprint = getStringValue(json,"fp");
                    return true;
                }
            } catch (Exception e) {
                AppLog.debug("BarcodeParser", "parse barcode error:" + e.toString());
            }
        }
        return false;
    }

    public boolean isPairBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            try {
                String strJson = barcodeText.replace(rdpPrefix,"");
                Gson gson = new Gson();
                mScanBean = gson.fromJson(strJson,ScanBean.class);
                if (mScanBean.getWsData() != null && 19 == mScanBean.getWsData().getServiceId()) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.error("BarcodeParser", "isPairBarcode parse barcode error:" + e.toString());
            }
        }
        return false;
    }

    public boolean isProxyBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)) {
            try {
                String strJson = barcodeText.replace(rdpPrefix, "");
                // The TypeToken gives Gson the full generic type ScanBean<HotspotData> instead of
                // the raw class that the other checks use.
                Type type = new TypeToken<ScanBean<HotspotData>>() {
                }.getType();
                mScanBean = new Gson().fromJson(strJson, type);
                AppLog.debug("BarcodeParser", "barcode" + strJson + ", \nmScanBean:" + mScanBean);
                if (mScanBean.getWsData() != null && 13 == mScanBean.getWsData().getServiceId()) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.error("BarcodeParser", "isProxyBarcode parse barcode error:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Only the marker is checked, with no parsing, so any text containing it passes, including
     * payloads that every parsing check rejects.
     */
    public boolean isRdpBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            return true;
        }
        return false;
    }
    /**
     * Because of the short-circuit, isDongleBarcode runs, and may set mScanBean and mDongleJson,
     * only when the RDP marker is absent.
     */
    public boolean isRdpOrDongleBarcode(){
        return isRdpBarcode() || isDongleBarcode();
    }
    public boolean isWebcamBarcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return false;
        }
        if(barcodeText.contains(rdpPrefix)){
            try {
                String strJson = barcodeText.replace(rdpPrefix,"");
                Gson gson = new Gson();
                mScanBean = gson.fromJson(strJson,ScanBean.class);
                if (mScanBean.getWsData() != null && 3 == mScanBean.getWsData().getServiceId()) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.error("BarcodeParser", "isWebcamBarcode parse barcode error:" + e.toString());
            }
        }
        return false;
    }
    /**
     * Does the same parsing as isRdp3Barcode but skips the serviceId test and returns nothing; the
     * outcome shows only through getScanBean and getVersion, which keep their earlier values when
     * the marker is missing or parsing throws.
     */
    public void parseRdp3Barcode(){
        if(TextUtils.isEmpty(barcodeText)){
            return;
        }
        if(barcodeText.contains(rdpPrefix)){

            try {
                String strJson = barcodeText.replace(rdpPrefix, "");
                JSONObject json = new JSONObject(strJson);
                version = getStringValue(json, "version");
                if (!version.startsWith(versionPrefix)) {
                    AppLog.debug("BarcodeParser", "rdp3.0+ qrcode");
                    Gson gson = new Gson();
                    mScanBean = gson.fromJson(strJson, ScanBean.class);
                }
            } catch (Exception e) {
                AppLog.debug("BarcodeParser", "parse barcode error:" + e.toString());
            }
        }
    }
    public String getFingerprint(){
        return fingerprint;
    }
    public String getDeviceName(){
        return deviceName;
    }

}
