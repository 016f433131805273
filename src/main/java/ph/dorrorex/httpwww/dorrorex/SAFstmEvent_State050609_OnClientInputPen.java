package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

// Pen input event
class SAFstmEvent_State050609_OnClientInputPen extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnClientInputPen(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent transmits the ByteBuffer payload only when it is not null; the state still
        // changes either way.
        super(FollowUpState);
    }

    // Event handler
    @Override
    public SAFstm.SA_FSTM_STATE OnEvent(SAFstmEventParameters FstmEventParameters) {
        // Our data to send
        ByteBuffer buffInput = (ByteBuffer)FstmEventParameters.m_ParamEventSpecific;

        // Transmit data immediately if there is any
        if (null != buffInput) FstmEventParameters.m_NetClient.Transmit(buffInput);

        // On this event when in transition state
        return super.OnEvent(FstmEventParameters); // Go to follow-up state
    }
}
