package ph.dorrorex.httpwww.dorrorex;

/** Entry action of an FSTM state; runs when the machine enters the state. */
public abstract class SAFstmStateEntryHandler
{
    public abstract void OnStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious);
}
