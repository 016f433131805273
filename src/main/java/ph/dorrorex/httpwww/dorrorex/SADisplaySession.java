package ph.dorrorex.httpwww.dorrorex;

import android.content.Context;
import android.view.View;

/**
 * Per-session state: host info from discovery and a flag that makes the pen dialog show only once.
 */
public class SADisplaySession
{
    private PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 mHostInfo;
    private SASettings mSettings;

    // the dialog is shown only once per display session
    private boolean mDlgServerFeaturePenNotAvailableAlreadyShown = false;

	
	public SADisplaySession(PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostInfo, SASettings settings)
    {
        mHostInfo = hostInfo;
        mSettings = settings;
	 }
	

	
	/**
	 * Pen needs both low bits (1 and 2) of feature bitmap 1. For example, 1 or 2 gives false,
	 * while 3 or 7 gives true.
	 */
	public boolean IsServerFeaturePenAvailable()
	{
        if(mSettings.IsDiscoveryEnabled() == false) return true; // discovery is disabled therefore let all features use as requested by user

        // check both pen feature bits
        if((mHostInfo.getDorrorexBitmapFeatures1() & 3L) != 3L)
        {
            // at least one bit is not set

            return false;
        }

        return true;
	}
	
	public void ShowDialogServerFeaturePenNotAvailable(Context context)
	{
        // The flag is set before showing, so later calls in this session do nothing.
        if(mDlgServerFeaturePenNotAvailableAlreadyShown) return; // show only once
        mDlgServerFeaturePenNotAvailableAlreadyShown = true;

        final SADialog dlgPenNotAvailable = new SADialog(context, CONST.GuiDialogBrandingType.AndroidOS, context.getString(R.string.dlgTitleServerRestrictionMain), context.getString(R.string.dlgTextServerRestrictionPen), context.getString(android.R.string.yes), null);
        dlgPenNotAvailable.setCancelable(false); // cannot be aborted
        dlgPenNotAvailable.setPositiveButtonOnClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlgPenNotAvailable.dismiss(); // finally dismiss
            }
        });

        dlgPenNotAvailable.show();
	}
}
