package ph.dorrorex.httpwww.dorrorex;

// Fullscreen state: handled as in the other connected states
public class SAFstmEvent_State09_OnMenuDisconnect extends SAFstmEvent_State0304050609_OnMenuDisconnect {

    // Constructors
    public SAFstmEvent_State09_OnMenuDisconnect(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }
}
