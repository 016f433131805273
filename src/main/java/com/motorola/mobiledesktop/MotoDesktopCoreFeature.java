/*
 * Holds process-wide static feature flags that come from two sources: the interface level reported
 * for the desktop core, and package and device checks. upgradeAidl turns on one flag per level the
 * core reaches, switches app streaming on or off in ReadyForCapabilityManager and ServiceIdMapper,
 * and then calls DesktopCoreFeature.update. init decides Miracast and webcam support from the core
 * package's version code, system services and DesktopUtils. Both methods end with updateAliases,
 * so the is-prefixed copies match whichever method ran last, in either order.
 */
package com.motorola.mobiledesktop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.util.AppLog;
import app.util.AppVersionUtils;
import app.util.SettingsUtils;
import com.motorola.mobiledesktop.service.ServiceIdMapper;

public class MotoDesktopCoreFeature {
	
	private static final String TAG = "MotoDesktopCoreFeature";

	/**
	 * Minimum version code of the core package that supports Miracast.
	 */
	public static String miracastStartVersion = "0200002500";

	/**
	 * While this is true, init sets webcamFeatureEnabled without checking the camera desktop or
	 * the wireless webcam action.
	 */
	public static boolean webcamAlwaysEnabled = true;
	public static boolean webcamFeatureEnabled = false;
	/** Other-version names of aidlLevel52Supported, aidlLevel55Supported, webcamFeatureEnabled and miracastSupported, kept equal to them. */
	public static boolean isAidlLevel52Supported = false;
	public static boolean isAidlLevel55Supported = false;
	public static boolean isWebcamFeatureEnabled = false;
	public static boolean isMiracastSupported = false;
	/**
	 * Set only in init, as core version support AND system Miracast availability.
	 */
	public static boolean miracastSupported = false;
	public static boolean ipWebcamSupported = false;
	/**
	 * Set together with appStreamCapabilityActive on every upgradeAidl call; both are true only
	 * when the level is at least 40 and the app-stream setting is ready.
	 */
	public static boolean appStreamCapabilityEnabled = false;
	public static boolean appStreamCapabilityActive = false;
	public static boolean unassignedAidlFlag = false;
	
	/**
	 * Each level flag is set when upgradeAidl receives a level at least equal to its number; most
	 * are never cleared afterwards.
	 */
	public static boolean aidlLevel1Supported = false;
	public static boolean aidlLevel6Supported = false;
	public static boolean aidlLevel7Supported = false;
	public static boolean aidlLevel7ExtraSupported = false;
	public static boolean aidlLevel8Supported = false;
	public static boolean aidlLevel9Supported = false;
	public static boolean aidlLevel11Supported = false;
	public static boolean aidlLevel12Supported = false;
	public static boolean aidlLevel13Supported = false;
	public static boolean aidlLevel14Supported = false;
	public static boolean aidlLevel15Supported = false;
	public static boolean aidlLevel16Supported = false;
	public static boolean aidlLevel17Supported = false;
	public static boolean aidlLevel18Supported = false;
	public static boolean aidlLevel19Supported = false;
	public static boolean aidlLevel20Supported = false;
	public static boolean aidlLevel21Supported = false;
	public static boolean aidlLevel21ExtraSupported = false;
	public static boolean aidlLevel23Supported = false;
	public static boolean aidlLevel24Supported = false;
	public static boolean aidlLevel25Supported = false;
	public static boolean aidlLevel26Supported = false;
	public static boolean aidlLevel27Supported = false;
	public static boolean aidlLevel28Supported = false;
	public static boolean aidlLevel29Supported = false;
	public static boolean aidlLevel30Supported = false;
	public static boolean aidlLevel32Supported = false;
	public static boolean aidlLevel33Supported = false;
	public static boolean aidlLevel34Supported = false;
	public static boolean aidlLevel35Supported = false;
	public static boolean aidlLevel36Supported = false;
	public static boolean aidlLevel37Supported = false;
	public static boolean aidlLevel38Supported = false;
	public static boolean aidlLevel39Supported = false;
	public static boolean aidlLevel41Supported = false;
	public static boolean aidlLevel44Supported = false;
	public static boolean aidlLevel45Supported = false;
	public static boolean aidlLevel46Supported = false;
	public static boolean aidlLevel48Supported = false;
	public static boolean aidlLevel49Supported = false;
	public static boolean aidlLevel51Supported = false;
	public static boolean aidlLevel52Supported = false;
	public static boolean aidlLevel53Supported = false;
	public static boolean aidlLevel55Supported = false;
	public static boolean aidlLevel56Supported = false;
	public static boolean aidlLevel58Supported = false;
	public static boolean aidlLevel59Supported = false;
	public static boolean aidlLevel60Supported = false;
	public static boolean aidlLevel61Supported = false;
	public static boolean aidlLevel61ExtraSupported = false;
	public static boolean aidlLevel62Supported = false;
	public static boolean aidlLevel63Supported = false;
	public static boolean aidlLevel64Supported = false;
	public static boolean aidlLevel65Supported = false;
	public static boolean aidlLevel66Supported = false;
	public static boolean aidlLevel67Supported = false;
	public static boolean aidlLevel68Supported = false;
	public static boolean aidlLevel69Supported = false;

	/**
	 * Takes the core's interface level and turns on each flag whose threshold it reaches. Most
	 * checks only set flags, so after upgradeAidl(50) and then upgradeAidl(30),
	 * aidlLevel48Supported stays true. aidlLevel34Supported, aidlLevel36Supported and the
	 * app-stream state are recomputed on every call, so they follow the latest level.
	 */
	public static void upgradeAidl(Context context, int aidlVer) {
		AppLog.info(TAG, "upgradeAidl: " + aidlVer);

		// The thresholds are independent checks. Example: aidlVer 12 sets the flags for 1, 6, 7
		// (both), 8, 9, 11 and 12. Levels that have no flag, such as 10, change nothing.
		if (aidlVer >= 1) {
			aidlLevel1Supported = true;
		}
		if (aidlVer >= 6) {
			aidlLevel6Supported = true;
		}
		if (aidlVer >= 7) {
			aidlLevel7Supported = true;
			aidlLevel7ExtraSupported = true;
		}
		if (aidlVer >= 8) {
			aidlLevel8Supported = true;
		}
		if (aidlVer >= 9) {
			aidlLevel9Supported = true;
		}
		if (aidlVer >= 11) {
			aidlLevel11Supported = true;
		}
		if (aidlVer >= 12) {
			aidlLevel12Supported = true;
		}
		if (aidlVer >= 13) {
			aidlLevel13Supported = true;
		}
		if (aidlVer >= 14) {
			aidlLevel14Supported = true;
		}
		if (aidlVer >= 15) {
			aidlLevel15Supported = true;
		}
		if (aidlVer >= 16) {
			aidlLevel16Supported = true;
		}
		if (aidlVer >= 17) {
			aidlLevel17Supported = true;
		}
		if (aidlVer >= 18) {
			aidlLevel18Supported = true;
		}
		if (aidlVer >= 19) {
			aidlLevel19Supported = true;
		}
		if (aidlVer >= 20) {
			aidlLevel20Supported = true;
		}
		if (aidlVer >= 21) {
			aidlLevel21Supported = true;
			aidlLevel21ExtraSupported = true;
		}
		if (aidlVer >= 23) {
			aidlLevel23Supported = true;
		}
		if (aidlVer >= 24) {
			aidlLevel24Supported = true;
		}
		if (aidlVer >= 25) {
			aidlLevel25Supported = true;
		}
		if (aidlVer >= 26) {
			aidlLevel26Supported = true;
		}
		if (aidlVer >= 27) {
			aidlLevel27Supported = true;
		}
		if (aidlVer >= 28) {
			aidlLevel28Supported = true;
		}
		if (aidlVer >= 29) {
			aidlLevel29Supported = true;
		}
		if (aidlVer >= 30) {
			aidlLevel30Supported = true;
		}
		if (aidlVer >= 32) {
			aidlLevel32Supported = true;
		}
		if (aidlVer >= 33) {
			aidlLevel33Supported = true;
		}
		aidlLevel34Supported = aidlVer >= 34;
		if (aidlVer >= 35) {
			aidlLevel35Supported = true;
		}
		aidlLevel36Supported = aidlVer >= 36;
		if (aidlVer >= 37) {
			aidlLevel37Supported = true;
		}
		if (aidlVer >= 38) {
			aidlLevel38Supported = true;
		}
		if (aidlVer >= 39) {
			aidlLevel39Supported = true;
		}
		// App streaming needs level 40 and the device setting; otherwise it is switched off
		if (aidlVer >= 40 && SettingsUtils.isReadyForAppStream(context)) {
			appStreamCapabilityEnabled = true;
			appStreamCapabilityActive = true;
			// Capability 15 is switched on in the manager and mapped to 7 in ServiceIdMapper. The
			// else branch sets false and maps to 0, so the two stay in step on every call.
			ReadyForCapabilityManager.getInstance(context).setCapability(15, true);
			ServiceIdMapper.getInstance().setMapping(15, 7);
		} else {
			AppLog.warn(TAG, "upgradeAidl() disable app stream capability");
			appStreamCapabilityEnabled = false;
			appStreamCapabilityActive = false;
			ReadyForCapabilityManager.getInstance(context).setCapability(15, false);
			ServiceIdMapper.getInstance().setMapping(15, 0);
		}
		if (aidlVer >= 41) {
			aidlLevel41Supported = true;
		}
		if (aidlVer >= 44) {
			aidlLevel44Supported = true;
		}
		if (aidlVer >= 45) {
			aidlLevel45Supported = true;
		}
		if (aidlVer >= 46) {
			aidlLevel46Supported = true;
		}
		if (aidlVer >= 48) {
			aidlLevel48Supported = true;
		}
		if (aidlVer >= 49) {
			aidlLevel49Supported = true;
		}
		if (aidlVer >= 51) {
			aidlLevel51Supported = true;
		}
		if (aidlVer >= 52) {
			aidlLevel52Supported = true;
		}
		if (aidlVer >= 53) {
			aidlLevel53Supported = true;
		}
		// Read only for the debug line below; no flag depends on it.
		long versionCode = AppVersionUtils.getVersionCode(context, context.getPackageName());
		AppLog.debug(TAG, "pkgName:" + context.getPackageName() + ", versionCode:" + versionCode + ", VERSION_CODE:4000380");
		// 56 is checked before 55, but the checks do not depend on each other, so the order has no
		// effect.
		if (aidlVer >= 56) {
			aidlLevel56Supported = true;
		}
		if (aidlVer >= 55) {
			aidlLevel55Supported = true;
		}
		if (aidlVer >= 58) {
			aidlLevel58Supported = true;
		}
		if (aidlVer >= 59) {
			aidlLevel59Supported = true;
		}
		if (aidlVer >= 60) {
			aidlLevel60Supported = true;
		}
		if (aidlVer >= 61) {
			aidlLevel61Supported = true;
			aidlLevel61ExtraSupported = true;
		}
		if (aidlVer >= 62) {
			aidlLevel62Supported = true;
		}
		if (aidlVer >= 63) {
			aidlLevel63Supported = true;
		}
		if (aidlVer >= 64) {
			aidlLevel64Supported = true;
		}
		if (aidlVer >= 65) {
			aidlLevel65Supported = true;
		}
		if (aidlVer >= 66) {
			aidlLevel66Supported = true;
		}
		if (aidlVer >= 67) {
			aidlLevel67Supported = true;
		}
		if (aidlVer >= 68) {
			aidlLevel68Supported = true;
		}
		if (aidlVer >= 69) {
			aidlLevel69Supported = true;
		}
		// Runs only after every flag above has its final value for this level. updateAliases comes
		// last so that the is-prefixed copies pick up the level 52 and 55 results.
		DesktopCoreFeature.update();
		updateAliases();
	}

	/**
	 * Copies the four primary flags into their is-prefixed aliases; it must run after any change
	 * to those flags.
	 */
	private static void updateAliases() {
		isAidlLevel52Supported = aidlLevel52Supported;
		isAidlLevel55Supported = aidlLevel55Supported;
		isWebcamFeatureEnabled = webcamFeatureEnabled;
		isMiracastSupported = miracastSupported;
	}

    /**
     * True only when all four checks pass: a display service, the Wi-Fi Direct system feature, a
     * Wi-Fi P2P service and the framework's config_enableWifiDisplay boolean, found by name in the
     * system resources. If the name is not found, getIdentifier returns 0 and getBoolean throws
     * Resources.NotFoundException.
     */
    private static boolean isMiracastAvailable(Context context) {
        boolean isDisplayServiceAvailable = context.getSystemService(Context.DISPLAY_SERVICE) != null;
        boolean isFeatureWifiDirectAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        boolean isWifiP2pServiceAvailable = context.getSystemService(Context.WIFI_P2P_SERVICE) != null;
        boolean isEnableWifiDisplay = Resources.getSystem().getBoolean(Resources.getSystem().getIdentifier("config_enableWifiDisplay", "bool", "android"));

        AppLog.debug(TAG, "isAvailableMiracast isDisplayServiceAvailable=" + isDisplayServiceAvailable +
                ", isFeatureWifiDirectAvailable=" + isFeatureWifiDirectAvailable +
                ", isWifiP2pServiceAvailable=" + isWifiP2pServiceAvailable +
                ", isEnableWifiDisplay=" + isEnableWifiDisplay);

        return isDisplayServiceAvailable && isFeatureWifiDirectAvailable && isWifiP2pServiceAvailable && isEnableWifiDisplay;
    }
    
	/**
	 * Reads the core package's version code and the device capabilities to decide Miracast and
	 * webcam support. It does not depend on the AIDL level.
	 */
	public static void init(Context context) {

		long coreVersionCode = AppVersionUtils.getVersionCode(context, "com.motorola.mobiledesktop.core");
		AppLog.debug(TAG, "init() coreVersionCode=" + coreVersionCode);

		// Example: a core version code of 200002499 is below 200002500, so this is false, the
		// error below is logged, and Miracast stays off whatever the system reports.
		boolean coreSupportMiracast = coreVersionCode >= Long.parseLong(miracastStartVersion);
		if (!coreSupportMiracast) {
			AppLog.error(TAG, "init() in this motoDesktop version, coreVersionCode need to >= " + Long.parseLong(miracastStartVersion) + " to support miracast ");
		} else {
			AppLog.debug(TAG, "init() FEATURE_START_VERSION_MIRACAST= " + miracastStartVersion);
		}

        boolean systemMiracastAvailable = isMiracastAvailable(context);

        AppLog.debug(TAG, "init() coreSupportMiracast=" + coreSupportMiracast + ", systemMiracastAvailable=" + systemMiracastAvailable);
		miracastSupported = coreSupportMiracast && systemMiracastAvailable;
		AppLog.debug(TAG, "init() FEATURE_CORE_MIRACAST=" + miracastSupported);
		// Logs the same config value from the app's resources and from the system resources, for
		// diagnosis only; neither log line changes any flag.
		AppLog.debug(TAG, "init() getResources config_enableWifiDisplay=" + context.getResources().getBoolean(context.getResources().getIdentifier("config_enableWifiDisplay", "bool", "android")));
		AppLog.debug(TAG, "init() Resources.getSystem() config_enableWifiDisplay=" + Resources.getSystem().getBoolean(Resources.getSystem().getIdentifier("config_enableWifiDisplay", "bool", "android")));

		ipWebcamSupported = DesktopUtils.isMotoCameraDesktop();
		AppLog.debug(TAG, "FEATURE_IP_WEBCAM: " + ipWebcamSupported);

		// When webcamAlwaysEnabled is false, the webcam needs both the camera desktop
		// (ipWebcamSupported) and a component that supports the wireless webcam start action.
		if (webcamAlwaysEnabled) {
			webcamFeatureEnabled = true;

		} else {
			webcamFeatureEnabled = ipWebcamSupported &&
					DesktopUtils.isActionSupported(context, "com.motorola.motcameradesktop.webcam.action.START_WIRELESS_WEBCAM");
		}
		updateAliases();
	}
}
