package util;

import app.util.PermissionUtils;

/**
 * Other-version name of {@link PermissionUtils}.
 */
public class PermissionChecker extends PermissionUtils {
}
