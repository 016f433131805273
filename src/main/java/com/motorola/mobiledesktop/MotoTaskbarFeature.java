package com.motorola.mobiledesktop;

import app.util.AppLog;

/**
 * Taskbar counterpart of the core feature flags. It has one AIDL level.
 */
public class MotoTaskbarFeature {
    
	public static boolean aidlLevel1Supported = false;

	/**
	 * The flag is sticky: a lower later level never clears it.
	 */
	public static void upgradeAidl(int aidlVer) {
		AppLog.info("MotoTaskbarFeature", "upgradeAidl: " + aidlVer);

		if (aidlVer >= 1) {
			aidlLevel1Supported = true;
		}
		DeviceCapabilityManager.isAidlLevel1Supported = aidlLevel1Supported;
	}
}
