package util;

import app.util.PermissionUtils2;

/**
 * Other-version name of {@link PermissionUtils2}.
 */
public class PermissionChecker extends PermissionUtils2 {
}
