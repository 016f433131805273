package ph.dorrorex.httpwww.dorrorex;

// Client display orientation changed event
public class SAFstmEvent_State0609_OnClientDisplayOrientationChanged extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State0609_OnClientDisplayOrientationChanged(SAFstm.SA_FSTM_STATE FollowUpState) {
        // m_ParamEventSpecific is the new orientation code (Integer, 1 to 4).
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        Integer orientation = (Integer) FstmEventParameters.m_ParamEventSpecific;

        // Tell the server the new orientation
        if (null != orientation) FstmEventParameters.m_NetClient.Transmit(SANetProtocol.DisplayOrientationPacketCreate(orientation));

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
