package compat;

import app.device.compat.MotorolaSettingsHelper;

/**
 * Other-version name of {@link MotorolaSettingsHelper}; {@link #featureEnabled} is its
 * {@code available} (the vendor settings provider is present).
 */
public class SettingsHelper extends MotorolaSettingsHelper {
    public static final boolean featureEnabled = available;
}
