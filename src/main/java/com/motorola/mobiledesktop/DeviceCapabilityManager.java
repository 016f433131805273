package com.motorola.mobiledesktop;

/**
 * Other-version name of {@link MotoTaskbarFeature}'s flag, kept equal to it by
 * {@link MotoTaskbarFeature#upgradeAidl}.
 */
public class DeviceCapabilityManager {
    public static boolean isAidlLevel1Supported = false;
}
