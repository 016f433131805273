package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

/**
 * The SonarPen (a pen on the headset jack): its button arrives as the headset-hook key, its tip as
 * touches on the display view. Calibration is done by the pen maker's calibration app; whether
 * the user asked for manual calibration is kept in the preferences. Without the pen's audio
 * detection no pen is ever reported on screen.
 */
class SAPenThirdParty
{
    private static final String CALIBRATE_APP_PACKAGE = "com.greenbulb.calibrate";
    private static final String PREF_MANUAL_CALIBRATE = "sonarpen_manual_calibrate";

    private final Context m_Context;
    private final SAActivityDisplay m_ActivityDisplay;
    private View m_View;
    private boolean m_PalmRejection;
    private boolean m_Started;
    private boolean m_PenOnScreen;

    SAPenThirdParty(Context context, SAActivityDisplay activityDisplay)
    {
        m_Context = context;
        m_ActivityDisplay = activityDisplay;
    }

    void Initialize(View view, boolean palmRejection)
    {
        m_View = view;
        m_PalmRejection = palmRejection;
    }

    void Start()
    {
        m_Started = true;
    }

    void Stop()
    {
        m_Started = false;
        m_PenOnScreen = false;
    }

    boolean IsThirdPartyPenButton(KeyEvent event)
    {
        return m_Started && KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode();
    }

    boolean IsThirdPartyPenOnScreen()
    {
        return m_Started && m_PenOnScreen;
    }

    private SharedPreferences _preferences()
    {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(m_Context);
    }

    boolean IsUsingManualCalibrate()
    {
        return _preferences().getBoolean(PREF_MANUAL_CALIBRATE, false);
    }

    void ForceUsingManualCalibrate(boolean manual)
    {
        _preferences().edit().putBoolean(PREF_MANUAL_CALIBRATE, manual).apply();
    }

    boolean IsCalibrateAppInstalled()
    {
        try
        {
            m_Context.getPackageManager().getPackageInfo(CALIBRATE_APP_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    void StartCalibrateApp()
    {
        Intent intent = m_Context.getPackageManager().getLaunchIntentForPackage(CALIBRATE_APP_PACKAGE);
        if (null == intent) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Context.startActivity(intent);
    }

    void StartDownloadCalibrateApp()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CALIBRATE_APP_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Context.startActivity(intent);
    }
}
