/*
 * Static helpers shared across the app: a leveled logging wrapper that other classes call, toast
 * display, seconds-to-clock formatting, about text, display size lookup, character-to-code-point
 * conversion, device rotation and on-screen keyboard queries, and host OS display names.
 * UtilGetUnicodeFromStringInput builds on UtilEscapeJavaString, which reports its own failures
 * through log. The methods keep no state of their own and can be called in any order.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Method;
import java.util.Calendar;

class SAUtil {

    /**
     * Level 1 goes to error, 2 to warn, 3 to info and 4 to debug; any other level is silently
     * dropped. A non-null object prefixes the text with its simple class name, for example
     * "[SAUtilGLShader] msg".
     */
    public static void log(int log_level, String log_tag, String log_text, Object object) {
        if (object != null) {
            log_text = "[" + object.getClass().getSimpleName() + "] " + log_text;
        }

        switch (log_level) {
            case 1:
                Log.e(log_tag, log_text);
                break;
            case 2:
                Log.w(log_tag, log_text);
                break;
            case 3:
                Log.i(log_tag, log_text);
                break;
            case 4:
                Log.d(log_tag, log_text);
                break;
            default:
                break;
        }
    }

    public static void GuiMessageToastShow(Activity GuiActivity, String GuiVisibleTxt, int length) {
        Toast toast = Toast.makeText(GuiActivity.getApplicationContext(), GuiVisibleTxt, length);
        toast.show();
    }

    /**
     * timeLong is a count of seconds, so 3725 gives 1 hour, (3725/60)%60 = 2 minutes and 5
     * seconds, i.e. "01:02:05". Hours are not wrapped at 24: 90000 gives "25:00:00".
     */
    public static String ConvertTimeLongToTimeString(long timeLong){
        String timeString = "00:00:00";

        // Zero returns the preset "00:00:00", the same text the format would produce.
        if (timeLong == 0){
            return timeString;
        }

        int hour = (int) (timeLong / 3600);
        int minute = (int) (timeLong / 60) % 60;
        int second = (int) timeLong % 60;

        timeString = String.format("%02d:%02d:%02d", hour, minute, second);

        return timeString;
    }

    public static String GetAboutMessage() {
        final String newLineMark = "\n\n";
        String msgTxt = "Android app v" + "0.9.74" + newLineMark;

        char symbomCopyRight = '\u00A9';
        msgTxt += symbomCopyRight + Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        msgTxt += " Sample Vendor Ltd.";

        return msgTxt;
    }

    /**
     * Returns the full panel size in pixels, ordered by the current orientation.
     */
    public static Pair<Integer, Integer> GetNativeResolution(Activity GuiActivity){
        // Natural Resolution depend on device Orientation
        int disp_width;
        int disp_height;

        // The metrics values serve as the fallback if the reflective call below fails.
        Display natural_display = GuiActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        natural_display.getMetrics(metrics);
        disp_width = metrics.widthPixels;
        disp_height = metrics.heightPixels;

        // Below API 17 the hidden getRawWidth/getRawHeight are used; from 17 on, getRealSize fills
        // a Point. Either way an exception only logs and the metrics values from above are kept.
        if (Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                disp_width = (Integer) mGetRawW.invoke(natural_display);
                disp_height = (Integer) mGetRawH.invoke(natural_display);
            } catch (Exception e) {
                SAUtil.log( 1, "Native Resolution", "getRawWidth Invocation failed!", null );
            }
        } else {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(natural_display, realSize);
                disp_width = realSize.x;
                disp_height = realSize.y;
            } catch (Exception ex) {
                SAUtil.log(1, "Native Resolution", "GetRealSize Invocation failed!", null );
            }
        }

        // Landscape returns (width, height); otherwise the pair is swapped, so a portrait
        // 1080x2340 reading comes back as (2340, 1080).
        if (GuiActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return new Pair<>(disp_width, disp_height);
        else
            return new Pair<>(disp_height, disp_width);
    }

    /**
     * Keeps letters, digits and whitespace, keeps every character of a one-character string, and
     * drops other characters up to U+00FF. Characters above U+00FF that are not letters or digits
     * are taken two at a time as a surrogate pair, and their code point is appended in decimal
     * after "0x". For example, surrogates D83D DE00 combine to 128512 and emit "0x128512". Any
     * exception, including a null text, is logged and whatever was built so far is returned.
     */
    public static String UtilEscapeJavaString(final String text) {
        final StringBuilder result = new StringBuilder();
        boolean isPairFirst = true;
        int first = 0;
        int second = 0;
        try{
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || Character.isWhitespace(c) || text.toCharArray().length == 1) {
                    result.append(c);
                } else if (c > '\u00ff') {
                    // combine surrogate pairs into a single code point
                    final String hex = Integer.toHexString(c);
                    if (isPairFirst){
                        first = Integer.parseInt(hex, 16);
                        isPairFirst = false;
                    }
                    else {
                        second = Integer.parseInt(hex, 16);
                        String received = Character.toCodePoint(Character.toChars(first)[0], Character.toChars(second)[0]) + "";
                        result.append("0x"+received);
                        // Resets so the next high character starts a new pair.
                        isPairFirst = true;
                    }
                }
            }
        }catch (Exception e){
            SAUtil.log( 1, "SA_NETWORK_INPUT", "SAUtil UtilEscapeJAvaString Exception: "+e, null);
        }

        return result.toString();
    }
    
    /**
     * Returns the code point of the input's first character: "A" is kept as a one-character string
     * and gives 65, while an escaped pair such as "0x128512" has its first two characters stripped
     * and the rest parsed as decimal, giving 128512. Empty input or any parse failure leaves the
     * result at 0.
     */
    public static int UtilGetUnicodeFromStringInput(String inputToConvertString){
        int result = 0;
        try{
            String parsed = UtilEscapeJavaString(inputToConvertString);
            if (parsed.contains("0x")){
                parsed = parsed.substring(2, parsed.length());
                result = Integer.parseInt(parsed);
            }else{
                char inputToConvertChar = parsed.charAt(0);
                result = (int)inputToConvertChar;
            }
        }catch (Exception e){

        }
        return result;
    }
    
    /**
     * True only when the system auto-rotate setting is 1; a missing setting counts as disabled.
     */
    public static boolean UtilIsOsOrientationEnabled(Context cont){
        try {
            return (Settings.System.getInt(cont.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static boolean UtilGuiIsOskShownOnView(View GuiViewOnScreen){
        // The root view's insets are null while the view is not attached to a window, and that
        // case reports the keyboard as hidden.
        WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(GuiViewOnScreen.getRootView());
        if (windowInsetsCompat != null) {
            return windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime());
        } else {
            return false;
        }
    }

    /**
     * Treats the height the visible window frame leaves out of the root view as keyboard height.
     * For example, a root view 2340 tall with a frame from 80 to 1400 gives 2340 - 1320 = 1020.
     */
    public static int UtilGuiGetOskHeight(View GuiViewOnScreen){
        Rect r = new Rect();
        GuiViewOnScreen.getWindowVisibleDisplayFrame(r);
        int screenHeight = GuiViewOnScreen.getRootView().getHeight();
        int keypadHeight = screenHeight - (r.bottom - r.top);

        return  keypadHeight;
    }

    public static long UtilGetCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Maps each known server OS enum value to its display name; any value not listed yields an
     * empty string.
     */
    public static String UtilGetStringHostOs(CONST.PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE typeHostOs){
        String txt;

        switch (typeHostOs){
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_SERVER_R2_2008:
                txt = "Windows Server R2 2008";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_7:
                txt = "Windows 7";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_SERVER_2012:
                txt = "Windows Server 2012";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_8_0:
                txt = "Windows 8.0";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_SERVER_R2_2012:
                txt = "Windows Server R2 2012";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_8_1:
                txt = "Windows 8.1";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_SERVER_2016:
                txt = "Windows Server 2016";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_10:
                txt = "Windows 10";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_SERVER_2022:
                txt = "Windows Server 2022";
                break;
            case PROTOCOL_SPCDSK_SMPL_SERVER_OS_TYPE_WINDOWS_11:
                txt = "Windows 11";
                break;
            default:
                txt = "";
                break;
        }
        return txt;
    }
}
