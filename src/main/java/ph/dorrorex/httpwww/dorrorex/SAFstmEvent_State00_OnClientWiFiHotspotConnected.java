/*
 * Passes straight through to the base handler, which logs and returns the follow-up state it was
 * constructed with.
 */
package ph.dorrorex.httpwww.dorrorex;

public class SAFstmEvent_State00_OnClientWiFiHotspotConnected  extends SAFstmEventHandler
{
	public SAFstmEvent_State00_OnClientWiFiHotspotConnected(SAFstm.SA_FSTM_STATE FollowUpState)
	{
		super(FollowUpState);
	}
		
	@Override
	public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters)
	{	
		return super.OnEvent(FstmEventParameters);
	}
	
}
