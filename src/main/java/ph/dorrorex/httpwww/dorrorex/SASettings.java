/*
 * Stores and reads the app's user settings in the default SharedPreferences, and keeps a few
 * values that are held only in memory: the native screen size and the device's initial
 * orientation. One shared instance is obtained through getInstance and must receive a Context
 * through Initialize (or setSharedPreferences) before any accessor runs, because every getter and
 * setter resolves its key from string resources through that Context. Initialize also seeds every
 * missing key with a default, and the getters repeat those same defaults as fallbacks. Several
 * list-style settings are kept as numeric strings and are parsed into enums, table lookups or
 * Bitmap configs when read. Recent IP addresses are kept as a count key plus one key per index.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ph.dorrorex.httpwww.dorrorex.CONST.EncryptionType;
import ph.dorrorex.httpwww.dorrorex.CONST.PROTOCOL_V3DDK_SMPL_COLOR_TYPE;
import ph.dorrorex.httpwww.dorrorex.CONST.TJSAMP;

/**
 * Process-wide settings holder; all state lives in the single instance returned by getInstance,
 * except the static flag below.
 */
public class SASettings {

    public static boolean EXTENDED_MENU_ENABLED = true;

    /**
     * Created lazily by getInstance and kept for the life of the process, so the Context and
     * preferences set on it are seen by every caller.
     */
    private static SASettings m_Instance;
    /**
     * Null until Initialize or setSharedPreferences runs; every accessor below calls getResources
     * on it, so using them earlier throws NullPointerException.
     */
    private Context m_Context;
    /**
     * Same lifetime as m_Context; writes go through edit().apply(), which updates this in-memory
     * view at once and saves to disk in the background.
     */
    private SharedPreferences m_Preferences;
    /**
     * Native width and height are never persisted; they stay 0 until setNativeResolution is called
     * in the current process.
     */
    private int m_NativeResX = 0;
    private int m_NativeResY = 0;
    /**
     * -1 is a "not yet known" sentinel that getInitialDeviceOrientation turns into portrait.
     */
    private int m_InitialDeviceOrientation = -1;

    /**
     * Private so the only instance is the one made by getInstance.
     */
    private SASettings() {
    }

    public static SASettings getInstance() {
        if (m_Instance == null)
            m_Instance = new SASettings();
        return m_Instance;
    }


    /**
     * A null Context returns early and leaves any earlier Context and preferences in place.
     * Otherwise it binds both fields and then fills in defaults for missing keys.
     */
    public void Initialize(Context ctxt) {

        if (ctxt == null)
            return;

        this.m_Context = ctxt;
        this.m_Preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
        // Must come after both fields are set, because _setDefaultSettings reads the resources of
        // m_Context and edits m_Preferences.
        this._setDefaultSettings();

    }

    public SharedPreferences getSharedPreferences() {
        return this.m_Preferences;
    }

    /**
     * Rebinds the Context and preferences like Initialize but writes no defaults and does no null
     * check, so getters then fall back to their own inline defaults for any missing key.
     */
    public void setSharedPreferences(Context ctxt) {
        this.m_Context = ctxt;
        this.m_Preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
    }

    /**
     * Only stores the values in memory; getNativeResX and getNativeResY return them unchanged.
     */
    public void setNativeResolution(int resX, int resY) {
        this.m_NativeResX = resX;
        this.m_NativeResY = resY;
    }


    /**
     * Returns the persistent instance GUID and creates one on first use in the form "{" + random
     * UUID + "}". _setDefaultSettings uses the same format, so whichever runs first decides the
     * value that both later return.
     */
    public String getInstanceID() {

        Resources r = this.m_Context.getResources();
        String pref_key_instance_guid = r.getString(R.string.pref_key_instance_guid);

        if (this.m_Preferences.contains(pref_key_instance_guid) == false) {

            String guid = "{" + UUID.randomUUID().toString() + "}";

            SharedPreferences.Editor PrefEd = this.m_Preferences.edit();
            PrefEd.putString(pref_key_instance_guid, guid).apply();

        }

        // apply() updates the in-memory preferences before it returns, so this read already sees a
        // GUID written just above.
        return this.m_Preferences.getString(pref_key_instance_guid, "");

    }

    public int getNativeResX() {
        return this.m_NativeResX;
    }

    public int getNativeResY() {
        return this.m_NativeResY;
    }

    /**
     * Returns the custom width. The resolution list key holds a pending table index as a string;
     * -1 means there is none, and the stored width is returned with a default of 1024. Any other
     * index is used once: the width and height from the tables are copied into the
     * arbitrary-resolution keys, and the index is reset to -1. Example: the seeded index "2" makes
     * the first call store 800 and 600 and return 800, and later calls read 800 back.
     */
    public int getCustomResX() {

        Resources r = this.m_Context.getResources();
        String pref_key_res_arb_X = r.getString(R.string.pref_key_res_arb_X);
        String pref_key_resolution_list = r.getString(R.string.pref_key_resolution_list);

        // Integer.parseInt throws NumberFormatException if the stored string is not a whole
        // number.
        int customResolutionListIndex = Integer.parseInt(this.m_Preferences.getString(pref_key_resolution_list, "-1"));

        if (customResolutionListIndex == -1) {
            return this.m_Preferences.getInt(pref_key_res_arb_X, 1024);
        }
        else {
            int customListResX = this._getResolutionX(customResolutionListIndex);
            int customListResY = this._getResolutionY(customResolutionListIndex);
            // The values pass through strings because the setters take strings and parse them
            // again.
            setCustomResX(Integer.toString(customListResX));
            setCustomResY(Integer.toString(customListResY));
            // Resetting to "-1" makes the next call read the stored width instead of the table
            // again.
            this.m_Preferences.edit().putString(pref_key_resolution_list, "-1").apply();
            return customListResX;
        }
    }

    /**
     * Reads only the stored height (default 768) and does not look at a pending list index.
     * Calling getCustomResX first makes sure a pending pick has been copied; before that this can
     * return 768 on first run, while the pending pick would give 600.
     */
    public int getCustomResY() {

        Resources r = this.m_Context.getResources();
        String pref_key_res_arb_Y = r.getString(R.string.pref_key_res_arb_Y);

        return this.m_Preferences.getInt(pref_key_res_arb_Y, 768);

    }

    /**
     * Parses the text and stores it as an int, the type getCustomResX reads; non-numeric input
     * throws NumberFormatException and nothing is written.
     */
    public void setCustomResX(String resX) {

        Resources r = this.m_Context.getResources();
        String pref_key_res_arb_X = r.getString(R.string.pref_key_res_arb_X);

        int resXInt = Integer.parseInt(resX);

        this.m_Preferences.edit().putInt(pref_key_res_arb_X, resXInt).apply();

    }

    /**
     * Same as setCustomResX for the height key, read by getCustomResY with a default of 768.
     */
    public void setCustomResY(String resY) {

        Resources r = this.m_Context.getResources();
        String pref_key_res_arb_Y = r.getString(R.string.pref_key_res_arb_Y);

        int resYInt = Integer.parseInt(resY);

        this.m_Preferences.edit().putInt(pref_key_res_arb_Y, resYInt).apply();

    }

    /**
     * Stored as an int, matching the putInt seed and the getInt read in getTimeOutAutoConnect.
     */
    public void setTimeoutAutoConnect(int toval) {

        Resources r = this.m_Context.getResources();
        String pref_key_timeout_auto_connect = r.getString(R.string.pref_key_timeout_auto_connect);

        this.m_Preferences.edit().putInt(pref_key_timeout_auto_connect, toval).apply();

    }

    /**
     * Int value read back by getTimeOutReConnect, default 0.
     */
    public void setTimeoutReConnect(int toval) {

        Resources r = this.m_Context.getResources();
        String pref_key_timeout_reconnect = r.getString(R.string.pref_key_timeout_reconnect);

        this.m_Preferences.edit().putInt(pref_key_timeout_reconnect, toval).apply();

    }

    /**
     * Stores the enum's ordinal as a decimal string, which getEncryptionType parses and uses as an
     * index into values(). Reordering the enum constants therefore changes what already-saved
     * values mean.
     */
    public void setEncryptionType(CONST.EncryptionType val) {
        Resources r = this.m_Context.getResources();
        String pref_key_encryption = r.getString(R.string.pref_key_encryption);

        this.m_Preferences.edit().putString(pref_key_encryption, Integer.toString(val.ordinal())).apply();


    }

    /**
     * Stored verbatim; getEncryptionPskKey returns it as is.
     */
    public void setEncryptionPskKey(String val) {
        Resources r = this.m_Context.getResources();
        String pref_key_encryption_psk_key = r.getString(R.string.pref_key_encryption_psk_key);

        this.m_Preferences.edit().putString(pref_key_encryption_psk_key, val).apply();
    }

    /**
     * Stored verbatim and read back by getEncryptionPskIdentity.
     */
    public void setEncryptionPskIdentity(String val) {

        Resources r = this.m_Context.getResources();
        String pref_key_encryption_psk_identity = r.getString(R.string.pref_key_encryption_psk_identity);

        this.m_Preferences.edit().putString(pref_key_encryption_psk_identity, val).apply();

    }

    /**
     * Int value; getConWatcherPollingPeriod falls back to 10000 when the key is missing.
     */
    public void setConWatcherPollingPeriod(int val) {

        Resources r = this.m_Context.getResources();
        String pref_key_con_watcher_poll_period = r.getString(R.string.pref_key_con_watcher_poll_period);

        this.m_Preferences.edit().putInt(pref_key_con_watcher_poll_period, val).apply();
    }

    /**
     * Int value; getConWatcherTimeoutDelta falls back to 20000 when the key is missing.
     */
    public void setConWatcherTimeoutDelta(int val) {

        Resources r = this.m_Context.getResources();
        String pref_key_con_watcher_timeout_delta = r.getString(R.string.pref_key_con_watcher_timeout_delta);

        this.m_Preferences.edit().putInt(pref_key_con_watcher_timeout_delta, val).apply();

    }

    /**
     * Looks the index up in the width table without reading or changing preferences, unlike
     * getCustomResX.
     */
    public int getCustomListResX(int customResIdx) {
        return this._getResolutionX(customResIdx);
    }

    /**
     * Height counterpart of getCustomListResX; it also leaves preferences untouched.
     */
    public int getCustomListResY(int customResIdx) {
        return this._getResolutionY(customResIdx);
    }

    /**
     * Int value with the same default of 60 that _setDefaultSettings seeds.
     */
    public int getImageQuality() {

        Resources r = this.m_Context.getResources();
        String pref_key_compression_quality = r.getString(R.string.pref_key_compression_quality);

        return this.m_Preferences.getInt(pref_key_compression_quality, 60);

    }

    /**
     * Maps the stored color depth to a chroma subsampling mode. Only the three YUV types have
     * their own branch; UNUSED1 to UNUSED4, MAX and UNDEFINED all keep the initial 420. Example:
     * stored "5" gives YUV444 and then TJSAMP_444, and "7" gives YUV422 and then TJSAMP_422.
     */
    public TJSAMP getSubsampling() {
        TJSAMP result = TJSAMP.TJSAMP_420;

        PROTOCOL_V3DDK_SMPL_COLOR_TYPE colorType = this.getColorDepth();

        if (colorType.equals(PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV444)) {
            result = TJSAMP.TJSAMP_444;
        } else if (colorType.equals(PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV422)) {
            result = TJSAMP.TJSAMP_422;
        } else if (colorType.equals(PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV420)) {
            result = TJSAMP.TJSAMP_420;
        }

        return result;
    }

    /**
     * The color depth is kept as a numeric string and mapped by a switch over 1 to 8. Any other
     * number yields UNDEFINED, and a non-numeric string throws NumberFormatException. A missing
     * key uses "6", which gives YUV420, matching the seeded default.
     */
    private PROTOCOL_V3DDK_SMPL_COLOR_TYPE getColorDepth() {
        Resources r = this.m_Context.getResources();
        String pref_key_color_depth = r.getString(R.string.pref_key_color_depth);

        PROTOCOL_V3DDK_SMPL_COLOR_TYPE result;
        switch (Integer.parseInt(this.m_Preferences.getString(pref_key_color_depth, "6"))) {
            case 1:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_UNUSED1;
                break;
            case 2:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_UNUSED2;
                break;
            case 3:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_UNUSED3;
                break;
            case 4:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_UNUSED4;
                break;
            case 5:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV444;
                break;
            case 6:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV420;
                break;
            case 7:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_YUV422;
                break;
            case 8:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_MAX;
                break;
            default:
                result = PROTOCOL_V3DDK_SMPL_COLOR_TYPE.PROTOCOL_V3DDK_SMPL_COLOR_UNDEFINED;
                break;
        }

        return result;
    }

    /**
     * Defaults to true when missing, as _setDefaultSettings seeds it.
     */
    public boolean IsKtmMouseEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_mouse = r.getString(R.string.pref_key_ktm_mouse);

        return this.m_Preferences.getBoolean(pref_key_ktm_mouse, true);
    }

    /**
     * _setDefaultSettings does not seed this key, so the inline true is what a fresh install sees.
     */
    public boolean IsKtmSoftKeyboardEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_soft_keyboard = r.getString(R.string.pref_key_ktm_soft_keyboard);

        return this.m_Preferences.getBoolean(pref_key_ktm_soft_keyboard, true);
    }

    /**
     * Defaults to true. IsKtmSonarpenEnabled also depends on it.
     */
    public boolean IsKtmStylusEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_stylus = r.getString(R.string.pref_key_ktm_stylus);

        return this.m_Preferences.getBoolean(pref_key_ktm_stylus, true);
    }

    /**
     * The stored sonar pen flag is left alone when the stylus is turned off, so turning the stylus
     * back on restores the earlier sonar pen result.
     */
    public boolean IsKtmSonarpenEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_sonarpen = r.getString(R.string.pref_key_ktm_sonarpen);

        //only available if Stylus is enabled
        return this.m_Preferences.getBoolean(pref_key_ktm_sonarpen, false) && this.IsKtmStylusEnabled();
    }

    /**
     * Unlike IsKtmSonarpenEnabled, this flag is not combined with the stylus or sonar pen flags;
     * callers get the raw stored value.
     */
    public boolean IsKtmSonarPenPalmRejectionEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_sonar_pen_palm_rejection = r.getString(R.string.pref_key_ktm_sonar_pen_palm_rejection);

        return this.m_Preferences.getBoolean(pref_key_ktm_sonar_pen_palm_rejection, false);
    }

    /**
     * Defaults to true, the same value that _setDefaultSettings seeds.
     */
    public boolean IsAutoRotationEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_autorotation = r.getString(R.string.pref_key_autorotation);
        return this.m_Preferences.getBoolean(pref_key_autorotation, true);
    }

    /**
     * Defaults to false. The address to connect to is read separately by getAutoConnectIP.
     */
    public boolean IsAutoConnectionEnabled() {
        Resources r = m_Context.getResources();
        String pref_key_auto_connect = r.getString(R.string.pref_key_auto_connect);

        return m_Preferences.getBoolean(pref_key_auto_connect, false);
    }

    /**
     * Defaults to false; the wait value is read separately by getTimeOutReConnect.
     */
    public boolean IsAutoReconnectEnabled() {
        Resources r = m_Context.getResources();
        String pref_key_auto_reconnect = r.getString(R.string.pref_key_auto_reconnect);

        return m_Preferences.getBoolean(pref_key_auto_reconnect, false);
    }

    /**
     * Defaults to false; EnableDiscovery is the matching writer.
     */
    public boolean IsDiscoveryEnabled() {
        Resources r = m_Context.getResources();
        String pref_key_discovery = r.getString(R.string.pref_key_discovery);

        return m_Preferences.getBoolean(pref_key_discovery, false);
    }

    /**
     * Defaults to true while the custom flag defaults to false. The two are independent booleans,
     * and nothing here stops both from being true.
     */
    public boolean IsNativeResEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_native_resolution = r.getString(R.string.pref_key_native_resolution);

        return this.m_Preferences.getBoolean(pref_key_native_resolution, true);
    }

    /**
     * Defaults to false; it is independent of IsNativeResEnabled.
     */
    public boolean IsCustomResEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_custom_resolution = r.getString(R.string.pref_key_custom_resolution);

        return this.m_Preferences.getBoolean(pref_key_custom_resolution, false);
    }

    /**
     * Defaults to true; EnableStartupMessageBox writes the same key.
     */
    public boolean IsStartupMessageBoxEnabled() {
        Resources r = this.m_Context.getResources();
        String pref_key_startup_message = r.getString(R.string.pref_key_startup_message);

        return this.m_Preferences.getBoolean(pref_key_startup_message, true);
    }

    /**
     * Each Enable method writes one boolean through its own editor; apply() makes the new value
     * visible to the getters at once, and the disk write happens later.
     */
    public void EnableStartupMessageBox(boolean value) {
        Resources r = this.m_Context.getResources();
        String key = r.getString(R.string.pref_key_startup_message);
        SharedPreferences.Editor editor = this.m_Preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes only the sonar pen key; IsKtmSonarpenEnabled still returns false while the stylus is
     * off.
     */
    public void EnableSonarPen(boolean value) {
        Resources r = this.m_Context.getResources();
        String key = r.getString(R.string.pref_key_ktm_sonarpen);
        SharedPreferences.Editor editor = this.m_Preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes the key that IsKtmSonarPenPalmRejectionEnabled reads with no other condition.
     */
    public void EnableSonarPenPalmRejection(boolean value) {
        Resources r = this.m_Context.getResources();
        String key = r.getString(R.string.pref_key_ktm_sonar_pen_palm_rejection);
        SharedPreferences.Editor editor = this.m_Preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes the key read by IsAutoRotationEnabled.
     */
    public void EnableAutoRotation(boolean value) {
        Resources r = this.m_Context.getResources();
        String key = r.getString(R.string.pref_key_autorotation);
        SharedPreferences.Editor editor = this.m_Preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes the key read by IsDiscoveryEnabled.
     */
    public void EnableDiscovery(boolean enable) {
        Resources r = m_Context.getResources();
        String key = r.getString(R.string.pref_key_discovery);
        SharedPreferences.Editor editor = this.m_Preferences.edit();
        editor.putBoolean(key, enable);
        editor.apply();
    }

    /**
     * The touch type is kept as a numeric string, seeded as "0", and parsed on each call;
     * non-numeric content throws NumberFormatException.
     */
    public int getKtmTouchType() {

        int result = 0;
        Resources r = this.m_Context.getResources();
        String pref_key_ktm_touch_type = r.getString(R.string.pref_key_ktm_touch_type);
        result = Integer.parseInt(this.m_Preferences.getString(pref_key_ktm_touch_type, "0"));
        return result;
    }

    /**
     * Returns the stored text as is, with "" when missing; no format check is done here.
     */
    public String getAutoConnectIP() {

        Resources r = this.m_Context.getResources();
        String pref_key_auto_connect_ip = r.getString(R.string.pref_key_auto_connect_ip);

        return this.m_Preferences.getString(pref_key_auto_connect_ip, "");
    }

    /**
     * Parsed with Short.parseShort, so text outside -32768..32767 or non-numeric text throws
     * NumberFormatException; the default is "0".
     */
    public short getFpsRate() {

        short result;
        Resources r = this.m_Context.getResources();
        String pref_key_fps = r.getString(R.string.pref_key_fps);
        result = Short.parseShort(this.m_Preferences.getString(pref_key_fps, "0"));
        return result;
    }

    /**
     * Only the stored number 1 selects ARGB_8888. Every other number, including the seeded "0",
     * gives RGB_565.
     */
    public Bitmap.Config getBitmapConfig() {

        Resources r = this.m_Context.getResources();
        String pref_key_bmp_cnf = r.getString(R.string.pref_key_bmp_cnf);

        if (Integer.parseInt(this.m_Preferences.getString(pref_key_bmp_cnf, "0")) == 1)
            return Bitmap.Config.ARGB_8888;

        return Bitmap.Config.RGB_565;
    }


    /**
     * Reads the recent addresses stored as a count key plus one string key per index, named by the
     * list key with the index appended, e.g. a count of 3 reads the suffixes 0, 1 and 2. Indices
     * with no stored string are skipped, so the result can be shorter than the count. A new
     * mutable ArrayList is returned on each call, so callers can change it without touching
     * preferences.
     */
    public List<String> getRecentIpAddressList() {
        Resources r = this.m_Context.getResources();
        String pref_key_recent_ip_addresses_list = r.getString(R.string.pref_key_recent_ip_addresses_list);
        String pref_key_recent_ip_addresses_list_count = r.getString(R.string.pref_key_recent_ip_addresses_list_count);

        List<String> listIps = new ArrayList<>();


        int count = this.m_Preferences.getInt(pref_key_recent_ip_addresses_list_count, 0);

        if (count == 0)
            return listIps;

        for (int i = 0; i < count; i++) {
            String item = this.m_Preferences.getString(pref_key_recent_ip_addresses_list + i, null);

            if (item != null) {
                listIps.add(item);
            }
        }

        return listIps;
    }

    /**
     * Int value with default 0, matching the seed.
     */
    public int getTimeOutAutoConnect() {

        Resources r = this.m_Context.getResources();
        String pref_key_timeout_auto_connect = r.getString(R.string.pref_key_timeout_auto_connect);

        return this.m_Preferences.getInt(pref_key_timeout_auto_connect, 0);
    }


    /**
     * Int value with default 0, matching the seed.
     */
    public int getTimeOutReConnect() {

        Resources r = this.m_Context.getResources();
        String pref_key_timeout_reconnect = r.getString(R.string.pref_key_timeout_reconnect);

        return this.m_Preferences.getInt(pref_key_timeout_reconnect, 0);
    }

    /**
     * Parses the stored ordinal string and indexes EncryptionType.values(). A number outside 0 to
     * values().length - 1 throws ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    public EncryptionType getEncryptionType() {

        Resources r = this.m_Context.getResources();
        String pref_key_encryption = r.getString(R.string.pref_key_encryption);

        int val = Integer.parseInt(this.m_Preferences.getString(pref_key_encryption, "0"));

        return EncryptionType.values()[val];
    }

    /**
     * The fallback is the same literal that _setDefaultSettings seeds, so a missing key and a
     * freshly seeded key read the same.
     */
    public String getEncryptionPskKey() {

        Resources r = this.m_Context.getResources();
        String pref_key_encryption_psk_key = r.getString(R.string.pref_key_encryption_psk_key);

        return this.m_Preferences.getString(pref_key_encryption_psk_key, "1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A");

    }

    /**
     * The fallback matches the seeded identity string.
     */
    public String getEncryptionPskIdentity() {

        Resources r = this.m_Context.getResources();
        String pref_key_encryption_psk_identity = r.getString(R.string.pref_key_encryption_psk_identity);

        return this.m_Preferences.getString(pref_key_encryption_psk_identity, "Client_identity");
    }

    /**
     * Int value; the fallback matches the seed in _setDefaultSettings.
     */
    public int getConWatcherPollingPeriod() {

        Resources r = this.m_Context.getResources();
        String pref_key_con_watcher_poll_period = r.getString(R.string.pref_key_con_watcher_poll_period);

        return this.m_Preferences.getInt(pref_key_con_watcher_poll_period, 10000);
    }

    /**
     * Int value; the fallback matches the seed in _setDefaultSettings.
     */
    public int getConWatcherTimeoutDelta() {

        Resources r = this.m_Context.getResources();
        String pref_key_con_watcher_timeout_delta = r.getString(R.string.pref_key_con_watcher_timeout_delta);

        return this.m_Preferences.getInt(pref_key_con_watcher_timeout_delta, 20000);
    }

    /**
     * Moves the address to the front of the recent list and saves it again. List.remove(Object)
     * drops the first element equal to it, and add(0, ...) puts it at the front. Example: [a, b,
     * c] plus b becomes [b, a, c], and plus d becomes [d, b, a, c] with count 4.
     */
    public void addRecentIpAddressToList(String item) {
        Resources r = this.m_Context.getResources();
        String pref_key_recent_ip_addresses_list = r.getString(R.string.pref_key_recent_ip_addresses_list);
        String pref_key_recent_ip_addresses_list_count = r.getString(R.string.pref_key_recent_ip_addresses_list_count);

        List<String> list = getRecentIpAddressList(); // gets an ArrayList

        list.remove(item);

        list.add(0, item);

        // The new size is never below the number of entries that were read, so the loop below
        // overwrites every index that held an entry; no stale index stays inside the stored count.
        this.m_Preferences.edit().putInt(pref_key_recent_ip_addresses_list_count, list.size()).apply();

        for (int i = 0; i < list.size(); i++) {

            String ip = list.get(i);
            if (ip != null) {
                // Each entry is saved through its own editor and apply(), so the entries are
                // stored as separate writes, not one batch.
                this.m_Preferences.edit().putString(pref_key_recent_ip_addresses_list + i, ip).apply();
            }

        }

    }


    /**
     * Resolves keys through the passed Context but reads m_Preferences, and the getters called
     * below use m_Context, so Initialize must have run first. The raw reads use visible fallbacks
     * ("Invalid GUID", -1, "-1") so that a missing key stands out in the log.
     */
    public void printSettingsLog(Context context) {
        Resources r = context.getResources();
        String pref_key_instance_guid = r.getString(R.string.pref_key_instance_guid);
        String pref_key_compression_quality = r.getString(R.string.pref_key_compression_quality);
        String pref_key_color_depth = r.getString(R.string.pref_key_color_depth);

        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "------------- SETTINGS ----------------", null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Device GUID: " + this.m_Preferences.getString(pref_key_instance_guid, "Invalid GUID"), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Image Compression: " + this.m_Preferences.getInt(pref_key_compression_quality, -1), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Color Depth: " + this.m_Preferences.getString(pref_key_color_depth, "-1"), null);

        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Native Res X: " + this.getNativeResX() + " Y:" + this.getNativeResY(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Ktm-Mouse: " + this.IsKtmMouseEnabled(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Ktm-Soft-Keyboard: " + this.IsKtmSoftKeyboardEnabled(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Ktm Touch Type: " + this.getKtmTouchType(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Autorotation: " + this.IsAutoRotationEnabled(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Fps: " + this.getFpsRate(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "Rendering Format: " + this.getBitmapConfig(), null);
        SAUtil.log(Log.DEBUG, "SA_SETTINGS", "---------------------------------------", null);

    }


    /**
     * Seeds every key that has no value yet and leaves existing user choices untouched. All puts
     * go into one editor that is applied once at the end. Each key gets the same type its getter
     * reads (int, string or boolean), because SharedPreferences throws ClassCastException when a
     * key is read as a different type than it was stored.
     */
    private void _setDefaultSettings() {

        SharedPreferences.Editor PrefEd = this.m_Preferences.edit();

        Resources r = this.m_Context.getResources();
        String pref_key_instance_guid = r.getString(R.string.pref_key_instance_guid);
        String pref_key_compression_quality = r.getString(R.string.pref_key_compression_quality);
        String pref_key_color_depth = r.getString(R.string.pref_key_color_depth);
        String pref_key_native_resolution = r.getString(R.string.pref_key_native_resolution);
        String pref_key_custom_resolution = r.getString(R.string.pref_key_custom_resolution);
        String pref_key_resolution_list = r.getString(R.string.pref_key_resolution_list);
        String pref_key_ktm_mouse = r.getString(R.string.pref_key_ktm_mouse);
        String pref_key_ktm_touch_type = r.getString(R.string.pref_key_ktm_touch_type);
        String pref_key_autorotation = r.getString(R.string.pref_key_autorotation);
        String pref_key_auto_connect = r.getString(R.string.pref_key_auto_connect);
        String pref_key_discovery = r.getString(R.string.pref_key_discovery);
        String pref_key_auto_connect_ip = r.getString(R.string.pref_key_auto_connect_ip);
        String pref_key_auto_reconnect = r.getString(R.string.pref_key_auto_reconnect);
        String pref_key_fps = r.getString(R.string.pref_key_fps);
        String pref_key_bmp_cnf = r.getString(R.string.pref_key_bmp_cnf);
        String pref_key_ktm_stylus = r.getString(R.string.pref_key_ktm_stylus);
        String pref_key_ktm_sonarpen = r.getString(R.string.pref_key_ktm_sonarpen);
        String pref_key_ktm_sonar_pen_palm_rejection = r.getString(R.string.pref_key_ktm_sonar_pen_palm_rejection);
        String pref_key_timeout_auto_connect = r.getString(R.string.pref_key_timeout_auto_connect);
        String pref_key_timeout_reconnect = r.getString(R.string.pref_key_timeout_reconnect);
        String pref_key_encryption = r.getString(R.string.pref_key_encryption);
        String pref_key_encryption_psk_key = r.getString(R.string.pref_key_encryption_psk_key);
        String pref_key_encryption_psk_identity = r.getString(R.string.pref_key_encryption_psk_identity);
        String pref_key_con_watcher_poll_period = r.getString(R.string.pref_key_con_watcher_poll_period);
        String pref_key_con_watcher_timeout_delta = r.getString(R.string.pref_key_con_watcher_timeout_delta);
        String pref_key_startup_message = r.getString(R.string.pref_key_startup_message);

        // Uses the same "{UUID}" format as getInstanceID, so either path can create the GUID
        // first.
        if (this.m_Preferences.contains(pref_key_instance_guid) == false) {
            String guid = "{" + UUID.randomUUID().toString() + "}";
            PrefEd.putString(pref_key_instance_guid, guid);
        }

        if (this.m_Preferences.contains(pref_key_compression_quality) == false) {
            PrefEd.putInt(pref_key_compression_quality, 60);
        }

        // "6" maps to YUV420 in getColorDepth, and getSubsampling turns that into TJSAMP_420.
        if (this.m_Preferences.contains(pref_key_color_depth) == false) {
            PrefEd.putString(pref_key_color_depth, "6");
        }

        if (this.m_Preferences.contains(pref_key_native_resolution) == false) {
            PrefEd.putBoolean(pref_key_native_resolution, true);
        }

        if (this.m_Preferences.contains(pref_key_custom_resolution) == false) {
            PrefEd.putBoolean(pref_key_custom_resolution, false);
        }

        if (this.m_Preferences.contains(pref_key_resolution_list) == false) {
            // A pending index of "2" means the first getCustomResX call stores 800 by 600 and
            // resets the index to -1.
            PrefEd.putString(pref_key_resolution_list, "2");
        }

        if (this.m_Preferences.contains(pref_key_autorotation) == false) {
            PrefEd.putBoolean(pref_key_autorotation, true);
        }

        // Stored as a string because getKtmTouchType reads it with getString and parses it.
        if (this.m_Preferences.contains(pref_key_ktm_touch_type) == false) {
            PrefEd.putString(pref_key_ktm_touch_type, "0");
        }

        if(!this.m_Preferences.contains(pref_key_startup_message)){
            PrefEd.putBoolean(pref_key_startup_message, true);//default - enabled
        }

        if (this.m_Preferences.contains(pref_key_ktm_mouse) == false) {
            PrefEd.putBoolean(pref_key_ktm_mouse, true);
        }

        if (this.m_Preferences.contains(pref_key_auto_connect) == false) {
            PrefEd.putBoolean(pref_key_auto_connect, false);
        }

        if (this.m_Preferences.contains(pref_key_discovery) == false) {
            PrefEd.putBoolean(pref_key_discovery, false);
        }

        if (this.m_Preferences.contains(pref_key_auto_connect_ip) == false) {
            PrefEd.putString(pref_key_auto_connect_ip, "");
        }

        if (this.m_Preferences.contains(pref_key_auto_reconnect) == false) {
            PrefEd.putBoolean(pref_key_auto_reconnect, false);
        }

        // The fps and bitmap config are strings because getFpsRate and getBitmapConfig parse them
        // from getString.
        if (this.m_Preferences.contains(pref_key_fps) == false) {
            PrefEd.putString(pref_key_fps, "0");
        }

        if (this.m_Preferences.contains(pref_key_bmp_cnf) == false) {
            PrefEd.putString(pref_key_bmp_cnf, "0");
        }

        if (this.m_Preferences.contains(pref_key_ktm_stylus) == false) {
            PrefEd.putBoolean(pref_key_ktm_stylus, true);
        }

        if (this.m_Preferences.contains(pref_key_ktm_sonarpen) == false) {
            PrefEd.putBoolean(pref_key_ktm_sonarpen, false);
        }

        if (this.m_Preferences.contains(pref_key_ktm_sonar_pen_palm_rejection) == false) {
            PrefEd.putBoolean(pref_key_ktm_sonar_pen_palm_rejection, false);
        }

        if (this.m_Preferences.contains(pref_key_timeout_auto_connect) == false) {
            PrefEd.putInt(pref_key_timeout_auto_connect, 0);
        }

        if (this.m_Preferences.contains(pref_key_timeout_reconnect) == false) {
            PrefEd.putInt(pref_key_timeout_reconnect, 0);
        }

        // "0" selects EncryptionType.values()[0] in getEncryptionType.
        if (this.m_Preferences.contains(pref_key_encryption) == false) {
            PrefEd.putString(pref_key_encryption, "0");
        }

        if (this.m_Preferences.contains(pref_key_encryption_psk_identity) == false) {
            PrefEd.putString(pref_key_encryption_psk_identity, "Client_identity");
        }

        if (this.m_Preferences.contains(pref_key_encryption_psk_key) == false) {
            PrefEd.putString(pref_key_encryption_psk_key, "1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A");
        }

        // The two connection watcher defaults repeat the fallbacks used by their getters.
        if (this.m_Preferences.contains(pref_key_con_watcher_poll_period) == false) {
            PrefEd.putInt(pref_key_con_watcher_poll_period, 10000);
        }

        if (this.m_Preferences.contains(pref_key_con_watcher_timeout_delta) == false) {
            PrefEd.putInt(pref_key_con_watcher_timeout_delta, 20000);
        }

        // A single apply commits every seeded key together and updates the in-memory preferences
        // before the getters run.
        PrefEd.apply();

    }

    /**
     * configuration is expected to be a Configuration.ORIENTATION_* value and rotation a
     * Surface.ROTATION_* value. At 0 or 180 degrees the current orientation is the natural one,
     * while at 90 or 270 it is the opposite. Example: ROTATION_90 with ORIENTATION_LANDSCAPE means
     * a natural portrait device, and ROTATION_0 with landscape means a natural landscape device.
     * Any other rotation value gives portrait.
     */
    public void setInitialDeviceOrientation(int configuration, int rotation) {

        // derives the device's natural orientation from the current configuration and rotation
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // Any configuration that is not portrait, including undefined, is treated as
                // landscape here.
                if (configuration == Configuration.ORIENTATION_PORTRAIT)
                    this.m_InitialDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    this.m_InitialDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (configuration == Configuration.ORIENTATION_LANDSCAPE)
                    this.m_InitialDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    this.m_InitialDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            default:
                this.m_InitialDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

        }

    }

    /**
     * Until setInitialDeviceOrientation has run, the -1 sentinel is reported as portrait.
     */
    public int getInitialDeviceOrientation() {
        return (this.m_InitialDeviceOrientation == -1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : this.m_InitialDeviceOrientation);
    }


    /**
     * Width table for list indices 0 to 28; it pairs with _getResolutionY by index, e.g. 18 gives
     * 1920 by 1080 and 23 gives 2560 by 1440. Indices without a case, such as 3, 4, negative
     * values or anything above 28, fall to 1024; index 4 therefore gives 1024 by 768.
     */
    private int _getResolutionX(int customResolutionListIndex) {

        int val;

        switch (customResolutionListIndex) {

            case 0:
                val = 320;
                break;
            case 1:
                val = 640;
                break;
            case 2:
                val = 800;
                break;
            case 5:
                val = 1152;
                break;
            case 6:
                val = 1280;
                break;
            case 7:
                val = 1280;
                break;
            case 8:
                val = 1280;
                break;
            case 9:
                val = 1280;
                break;
            case 10:
                val = 1280;
                break;
            case 11:
                val = 1360;
                break;
            case 12:
                val = 1366;
                break;
            case 13:
                val = 1400;
                break;
            case 14:
                val = 1440;
                break;
            case 15:
                val = 1600;
                break;
            case 16:
                val = 1600;
                break;
            case 17:
                val = 1680;
                break;
            case 18:
                val = 1920;
                break;
            case 19:
                val = 1920;
                break;
            case 20:
                val = 2048;
                break;
            case 21:
                val = 2048;
                break;
            case 22:
                val = 2280;
                break;
            case 23:
                val = 2560;
                break;
            case 24:
                val = 2560;
                break;
            case 25:
                val = 2560;
                break;
            case 26:
                val = 2736;
                break;
            case 27:
                val = 3840;
                break;
            case 28:
                val = 4096;
                break;

            default:
                val = 1024;
                break;

        }

        return val;
    }


    /**
     * Height table indexed like _getResolutionX; its cases are grouped by shared value, so their
     * order does not matter. Indices without a case fall to 768, so 7 gives 1280 by 768, 11 gives
     * 1360 by 768 and 12 gives 1366 by 768.
     */
    private int _getResolutionY(int customResolutionListIndex) {
        int val;

        switch (customResolutionListIndex) {

            case 0:
                val = 240;
                break;
            case 1:
                val = 480;
                break;
            case 2:
            case 3:
                val = 600;
                break;
            case 5:
                val = 864;
                break;
            case 6:
                val = 720;
                break;
            case 8:
                val = 800;
                break;
            case 9:
                val = 960;
                break;
            case 10:
                val = 1024;
                break;
            case 13:
            case 17:
                val = 1050;
                break;
            case 16:
            case 19:
                val = 1200;
                break;
            case 18:
            case 22:
                val = 1080;
                break;
            case 14:
            case 15:
                val = 900;
                break;
            case 20:
                val = 1152;
                break;
            case 21:
                val = 1536;
                break;
            case 23:
                val = 1440;
                break;
            case 24:
                val = 1600;
                break;
            case 26:
                val = 1824;
                break;
            case 25:
                val = 1920;
                break;

            // Indices 27 and 28 share 2160, giving 3840 by 2160 and 4096 by 2160.
            case 27:
            case 28:
                val = 2160;
                break;
            default:
                val = 768;
                break;
        }

        return val;

    }
}
