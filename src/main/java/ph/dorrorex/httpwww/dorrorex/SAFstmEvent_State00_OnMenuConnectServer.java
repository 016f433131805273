package ph.dorrorex.httpwww.dorrorex;

// IP service event
public class SAFstmEvent_State00_OnMenuConnectServer extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State00_OnMenuConnectServer(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent expects m_ParamEventSpecific to be the server IP String. Connect is started
        // before the connecting text is shown, and the same IP fills the mvcViewTextConnectingTo
        // placeholder.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Local variables
        String strIpAddress = (String)FstmEventParameters.m_ParamEventSpecific;

        // Try to connect to the server
        // Connect to server IP address
        FstmEventParameters.m_NetClient.Connect(strIpAddress);

        // Display GUI (transitional state)
        FstmEventParameters.m_ActivityDisplay.MvcViewTextSetActive(FstmEventParameters.m_ActivityDisplay.getApplicationContext().getString(R.string.mvcViewTextConnectingTo,strIpAddress));

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
