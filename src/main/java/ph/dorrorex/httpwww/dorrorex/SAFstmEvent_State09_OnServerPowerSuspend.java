package ph.dorrorex.httpwww.dorrorex;

// Fullscreen state: handled as in the other connected states
public class SAFstmEvent_State09_OnServerPowerSuspend extends SAFstmEvent_State050609_OnServerPowerSuspend {

    // Constructors
    public SAFstmEvent_State09_OnServerPowerSuspend(SAFstm.SA_FSTM_STATE FollowUpState) {
        super(FollowUpState);
    }
}
