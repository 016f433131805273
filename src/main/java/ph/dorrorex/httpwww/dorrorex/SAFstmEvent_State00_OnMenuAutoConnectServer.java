package ph.dorrorex.httpwww.dorrorex;

// Auto connect service
public class SAFstmEvent_State00_OnMenuAutoConnectServer extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State00_OnMenuAutoConnectServer(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent expects m_ParamEventSpecific to hold the server IP as a String; any other type
        // fails the cast before Connect runs.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Passed in IP address
        String strSourceIp = (String) FstmEventParameters.m_ParamEventSpecific;

        // Try to connect to the server
        FstmEventParameters.m_NetClient.Connect(strSourceIp);

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
