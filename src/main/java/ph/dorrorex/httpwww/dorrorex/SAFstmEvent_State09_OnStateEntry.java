package ph.dorrorex.httpwww.dorrorex;

// Connected, fullscreen state entry
public class SAFstmEvent_State09_OnStateEntry extends SAFstmStateEntryHandler {

    // State handler: the remote display fills the screen
    @Override
    public void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious) {
        fstmEventParameters.m_ActivityDisplay.MvcViewDisplaySetActive();
    }
}
