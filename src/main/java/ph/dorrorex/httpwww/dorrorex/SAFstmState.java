package ph.dorrorex.httpwww.dorrorex;

/**
 * One row of the FSTM table: the status text, the entry action (may be null) and one handler per
 * SA_FSTM_EVENT, indexed by the event's ordinal.
 */
class SAFstmState
{
    private final String m_StatusIndicatorText;
    private final SAFstmStateEntryHandler m_StateEntryHandler;
    private final SAFstmEventHandler[] m_EventHandlers;

    SAFstmState(String statusIndicatorText, SAFstmStateEntryHandler stateEntryHandler, SAFstmEventHandler[] eventHandlers)
    {
        m_StatusIndicatorText = statusIndicatorText;
        m_StateEntryHandler = stateEntryHandler;
        m_EventHandlers = eventHandlers;
    }

    void ProcessStateEntry(SAFstmEventParameters fstmEventParameters, SAFstm.SA_FSTM_STATE fstmStatePrevious, SAFstm.SA_FSTM_EVENT fstmEventPrevious)
    {
        if (null != m_StateEntryHandler)
        {
            m_StateEntryHandler.OnStateEntry(fstmEventParameters, fstmStatePrevious, fstmEventPrevious);
        }
    }

    SAFstm.SA_FSTM_STATE ProcessEvent(SAFstm.SA_FSTM_EVENT event, SAFstmEventParameters fstmEventParameters)
    {
        return m_EventHandlers[event.ordinal()].OnEvent(fstmEventParameters);
    }

    String GetStatusIndicatorText()
    {
        return m_StatusIndicatorText;
    }
}
