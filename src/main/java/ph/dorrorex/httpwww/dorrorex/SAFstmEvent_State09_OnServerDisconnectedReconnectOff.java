package ph.dorrorex.httpwww.dorrorex;

// Fullscreen state: handled as in the other connected states
public class SAFstmEvent_State09_OnServerDisconnectedReconnectOff extends SAFstmEvent_State050609_OnServerDisconnectedReconnectOff {

    // Constructors
    public SAFstmEvent_State09_OnServerDisconnectedReconnectOff(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }
}
