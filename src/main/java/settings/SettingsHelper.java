package settings;

import app.device.compat.MotorolaSettingsHelper;

/**
 * Other-version name of {@link MotorolaSettingsHelper}.
 */
public class SettingsHelper extends MotorolaSettingsHelper {
}
