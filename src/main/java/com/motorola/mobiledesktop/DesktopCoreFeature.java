/*
 * Public static flags copied from four of MotoDesktopCoreFeature's fields; each stays false until
 * update runs.
 */
package com.motorola.mobiledesktop;

/**
 * Other-version names of {@link MotoDesktopCoreFeature}'s flags, kept equal to them by
 * {@link MotoDesktopCoreFeature#upgradeAidl}.
 */
public class DesktopCoreFeature {
    public static boolean isAidlLevel12Supported = false;
    public static boolean isAidlLevel38Supported = false;
    public static boolean isAidlLevel67Supported = false;
    public static boolean isAppStreamCapabilityEnabled = false;

    /**
     * A plain copy, so each flag holds the value from the last call; later changes are not seen
     * until update runs again.
     */
    static void update() {
        isAidlLevel12Supported = MotoDesktopCoreFeature.aidlLevel12Supported;
        isAidlLevel38Supported = MotoDesktopCoreFeature.aidlLevel38Supported;
        isAidlLevel67Supported = MotoDesktopCoreFeature.aidlLevel67Supported;
        isAppStreamCapabilityEnabled = MotoDesktopCoreFeature.appStreamCapabilityEnabled;
    }
}
