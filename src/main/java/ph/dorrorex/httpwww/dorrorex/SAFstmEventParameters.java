package ph.dorrorex.httpwww.dorrorex;

/**
 * Carries the event's context. The meaning of m_ParamEventSpecific depends on the event.
 */
class SAFstmEventParameters
{
	// a specific event may subclass this to carry more members
	
	public SANetClient m_NetClient;		
	public SAActivityDisplay m_ActivityDisplay;
	public Object m_ParamEventSpecific;
	
	public SAFstmEventParameters(SAActivityDisplay ActivityDisplay, SANetClient NetClient, Object ParamEventSpecific)
	{
		m_ActivityDisplay = ActivityDisplay;
		m_NetClient = NetClient;	
		m_ParamEventSpecific = ParamEventSpecific;		
	}	

}
