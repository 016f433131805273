/*
 * Reports lid state and related constants on devices that may lack the platform class these values
 * come from. Each constant and the support flag is read from that class by reflection, with a
 * fallback of -1 or false when the class, field or method is missing. The current state comes from
 * the global setting "lid_state" through MotorolaSettingsHelper, defaulting to lidAbsent.
 */
package app.device.compat;

import android.content.Context;
import android.util.Log;

public class CLIManagerHelper {

    /**
     * Initialized once at class load in declaration order; on a device without the class all three
     * are -1.
     */
    public static final int lidAbsent = readLidAbsentValue();
    public static final int lidClosed = readLidClosedValue();
    public static final int lidOpen = readLidOpenValue();

    public static int getCLIState(Context ctx) {
        int cliState = MotorolaSettingsHelper.getGlobalInt(ctx.getContentResolver(),
                "lid_state", lidAbsent);
        Log.d("CLIManagerHelper", "getCLIState : " + cliState);
        return cliState;
    }

    private static int readLidAbsentValue() {
        try {
            return Class.forName("motorola.core_services.cli.CLIManager")
                    .getDeclaredField("LID_ABSENT").getInt(null);
        } catch (Throwable throwable) {
            return -1;
        }
    }

    private static int readLidClosedValue() {
        try {
            return Class.forName("motorola.core_services.cli.CLIManager")
                    .getDeclaredField("LID_CLOSED").getInt(null);
        } catch (Throwable throwable) {
            return -1;
        }
    }

    private static int readCliDisplayValue() {
        try {
            return Class.forName("motorola.core_services.cli.CLIManager")
                    .getDeclaredField("CLI_DISPLAY").getInt(null);
        } catch (Throwable throwable) {
            return -1;
        }
    }

    private static int readLidOpenValue() {
        try {
            return Class.forName("motorola.core_services.cli.CLIManager")
                    .getDeclaredField("LID_OPEN").getInt(null);
        } catch (Throwable throwable) {
            return -1;
        }
    }

    public static int getDefaultCliState() {
        return 0;
    }

    public static boolean isCliSupported() {
        return readCliSupportedFlag();
    }

    private static boolean readCliSupportedFlag() {
        boolean flag = false;

        try {
            // The method is invoked statically and looked up again on every call. Any failure,
            // including a null result failing to unbox, leaves the flag false.
            flag = (Boolean) Class.forName("motorola.core_services.cli.CLIManager")
                    .getMethod("isCLISupported").invoke(null);
        } catch (Throwable throwable) {
        }
        return flag;
    }

    public static boolean isShowOnCliScreen(Context ctx) {
        boolean isCli = false;
        boolean flag = false;
        if (ctx == null) {
            return false;
        }
        if (getCLIState(ctx) == lidClosed) {
            isCli = true;
        }
        Log.d("CLIManagerHelper", "isShowOnCLIScreen() isCli " + isCli);
        // Both checks are needed: without the class, lidClosed and the lidAbsent default are both
        // -1, so an absent setting would match, but isCliSupported is then false and the result
        // stays false.
        if (isCliSupported() && isCli) {
            flag = true;
        }
        return flag;
    }

    public static boolean isCliEnabled(Context ctx) {
        return isShowOnCliScreen(ctx);
    }

    public static int getCliDisplay() {
        return readCliDisplayValue();
    }

}
