package ph.dorrorex.httpwww.dorrorex;

import android.util.Log;

/**
 * Base handler: OnEvent returns the follow-up state given at construction, null included.
 */
class SAFstmEventHandler
{
    private SAFstm.SA_FSTM_STATE m_FollowUpState=null;
	
	public SAFstmEventHandler(SAFstm.SA_FSTM_STATE FollowUpState)
	{
		m_FollowUpState = FollowUpState;
    }
	
	public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters)
	{
        // Every event handled through the base class is logged.
        SAUtil.log(Log.INFO, "SA_FSTM", "FSTM event handler called", this);
		// In the base class we just return the follow up state that has been registered for the event.
		// Subclasses may override this to supply state specific data.
		return m_FollowUpState;
	}
}
