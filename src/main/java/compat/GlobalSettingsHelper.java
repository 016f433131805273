package compat;

import app.device.compat.MotorolaSettingsHelper;

/**
 * Other-version name of {@link MotorolaSettingsHelper} for the Global table.
 */
public class GlobalSettingsHelper extends MotorolaSettingsHelper {
}
