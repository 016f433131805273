/*
 * Shows a preference dialog with its own buttons for enabling the SonarPen, toggling palm
 * rejection, starting calibration or visiting the website. Settings come from the SASettings
 * singleton, while calibration state and the calibration app are reached through an
 * SAPenThirdParty object that is started in the constructor and stopped when the dialog is
 * dismissed. Button labels and the status text are computed on each bind. Every action except the
 * website button dismisses the dialog, so the next opening shows the updated state.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class SADialogPreferenceSonarPen extends DialogPreference
{
    private Context mContext;
    private SASettings mSettings;
    /**
     * Start is called when the preference is constructed, not when the dialog opens; Stop is
     * called from onDismiss and onCancel.
     */
    private SAPenThirdParty mPenThirdParty;

    public SADialogPreferenceSonarPen(Context ctxt, AttributeSet attrs)
    {
        super(ctxt, attrs);
        mContext = ctxt;

        mPenThirdParty = new SAPenThirdParty(ctxt, null);
        mPenThirdParty.Start();

        mSettings = SASettings.getInstance();

        if(mSettings.getSharedPreferences() == null)
        {
            mSettings.setSharedPreferences(mContext.getApplicationContext());
        }

        // Null button texts leave the standard buttons off the dialog, and the layout's own
        // buttons take their place.
        setPositiveButtonText(null); // ok button not used
        setNegativeButtonText(null); // cancel button not used
        setDialogLayoutResource(R.layout.dialog_preference_ktm_sonarpen);
    }

    @Override
    protected void onBindDialogView(View v)
    {
        // the layout provides its own set of buttons instead of the standard dialog buttons

        Button mButtonEnableDisable = (Button) v.findViewById(R.id.btnEnableDisableSonarPen);
        Button mButtonVisitWebsite = (Button) v.findViewById(R.id.btnVisitWebsiteSonarPen);
        Button mButtonCalibrate = (Button) v.findViewById(R.id.btnCalibrateSonarPen);
        Button mButtonEnableDisablePalmRejection = (Button) v.findViewById(R.id.btnPalmRejectionSonarPen);
        Button mButtonCancel = (Button)v.findViewById(R.id.btnCancelSonarPen);
        TextView mTvMain = (TextView)v.findViewById(R.id.tvMainSonarPen);

        // Each label names the action a press would take, e.g. the disable text when the pen is
        // already enabled.
        mButtonEnableDisable.setText(mSettings.IsKtmSonarpenEnabled() ? getContext().getString(R.string.sonarPenPrefDisable) : getContext().getString(R.string.sonarPenPrefEnable));
        mButtonEnableDisablePalmRejection.setText(mSettings.IsKtmSonarPenPalmRejectionEnabled() ? getContext().getString(R.string.sonarPenPrefPalmRejectionDisable) : getContext().getString(R.string.sonarPenPrefPalmRejectionEnable));
        mTvMain.setText(GetTvMainText());
        mButtonCalibrate.setText(mPenThirdParty.IsUsingManualCalibrate() == false ? getContext().getString(R.string.sonarPenPrefCalibrate) : getContext().getString(R.string.sonarPenPrefReCalibrate));

        mButtonEnableDisable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onEnableDisable();
            }
        });

        mButtonVisitWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onVisitWebsite();
            }
        });

        mButtonCalibrate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onCalibrate();
            }
        });

        mButtonEnableDisablePalmRejection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onEnableDisablePalmRejection();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onCancel();
            }
        });

        super.onBindDialogView(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Releases the pen helper on every dismissal, including the ones the button handlers
        // trigger.
        mPenThirdParty.Stop();
        super.onDismiss(dialog); // close the dialog normally
    }


    // *********************
    // BUTTON CALLBACK FUNCS
    // *********************

    private void onEnableDisable()
    {
        if(mSettings.IsKtmSonarpenEnabled())
        {
            mSettings.EnableSonarPen(false);
            // The cast requires the preference's context to be an Activity; a toast is shown only
            // when disabling.
            SAUtil.GuiMessageToastShow((Activity) mContext,  getContext().getString(R.string.sonarPenToastSonarPenDisabled), Toast.LENGTH_SHORT);
        }
        else
        {
            mSettings.EnableSonarPen(true);
        }

        getDialog().dismiss(); // dismiss whole dialog
    }


    private void onEnableDisablePalmRejection()
    {
        // Stores the opposite of the current flag value.
        mSettings.EnableSonarPenPalmRejection(!mSettings.IsKtmSonarPenPalmRejectionEnabled());
        getDialog().dismiss(); // dismiss whole dialog
    }



    private void onVisitWebsite()
    {
        try
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.app_website_sonar_pen)));

            // Any exception, such as no app able to open the link, becomes the browser-missing
            // toast; this button leaves the dialog open.
            getContext().startActivity(myIntent);
        }
        catch (Exception ex)
        {
            SAUtil.GuiMessageToastShow((Activity) mContext, getContext().getString(R.string.app_website_error_browser_missing), Toast.LENGTH_LONG);
        }
    }

    private void onCalibrate()
    {
        if (mPenThirdParty.IsCalibrateAppInstalled())
        {
            // Sets the manual-calibration flag before launching the installed app; without the
            // app, only its download is started.
            mPenThirdParty.ForceUsingManualCalibrate(true);
            mPenThirdParty.StartCalibrateApp();
        }
        else
        {
            mPenThirdParty.StartDownloadCalibrateApp();
        }

        getDialog().dismiss(); // dismiss whole dialog
    }

    private void onCancel()
    {
        // Stop runs here and runs again from onDismiss once the dismiss below takes effect.
        mPenThirdParty.Stop();
        getDialog().dismiss(); // dismiss whole dialog
    }


    // *********
    // LOGIC
    // *********

    private String GetTvMainText()
    {
        // Builds the intro text, a blank line, the enabled or disabled status, and then the
        // calibration state in parentheses.
        String oStatusText =
                getContext().getString(R.string.sonarPenPrefMainText)
                        + "\n\n"
                        + (mSettings.IsKtmSonarpenEnabled() ? getContext().getString(R.string.sonarPenPrefMainTextStatusEnabled) : getContext().getString(R.string.sonarPenPrefMainTextStatusDisabled))
                        + " (" + (mPenThirdParty.IsUsingManualCalibrate() ? getContext().getString(R.string.sonarPenPrefMainTextStatusEnabledCalibrated) : getContext().getString(R.string.sonarPenPrefMainTextStatusEnabledNotCalibrated)) + ")";

        return oStatusText;
    }

}
