package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

// Keyboard input event
public class SAFstmEvent_State050609_OnClientInputKeyboard extends SAFstmEventHandler {

    // Constructors
    public SAFstmEvent_State050609_OnClientInputKeyboard(SAFstm.SA_FSTM_STATE FollowUpState) {
        // OnEvent sends the ByteBuffer payload as it is; a null payload is skipped, but a payload
        // of another type fails the cast.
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
