package ph.dorrorex.httpwww.dorrorex;

/**
 * Bitmask events guarded by this object's monitor. Waiters are woken by SetEvent and ResetEvent.
 */
public class SAEventHandler
{
	/**
	 * Always OR-ed into the allowed mask, so Interrupt works for every handler.
	 */
	private static final int EVENT_INTERRUPT = 0xF000; // needed to early-exit all waits
	
	private int m_EventFlag;
	private int m_SignalEventFlag = 0;
	
	public SAEventHandler( int EventFlag ) // defines which event flags can be signaled later during runtime
	{
		m_EventFlag = EVENT_INTERRUPT | EventFlag;			
	}
	
	public void Interrupt(boolean bRaiseInterrupt)
	{
		if( true == bRaiseInterrupt)
		{
			SetEvent(EVENT_INTERRUPT);
		}
		else
		{
			ResetEvent(EVENT_INTERRUPT);
		}
	}
	
	public int WaitForEvent() throws InterruptedException 
	{
		synchronized(this) 
		{ 
	   		// Waits once, not in a loop. It may return 0 if woken by ResetEvent. Signaled bits are
	   		// not cleared by waiting.
	   		if( 0==m_SignalEventFlag  ) wait(); // not signaled? wait for event
	   		
	   		return m_SignalEventFlag;
		} 		
	}
	
	public Boolean IsSignalled(int EventFlag)
	{
		synchronized(this)
		{
			if(0 == (m_EventFlag & EventFlag))
			{
				return false; // this event flag is not allowed
			}
			
			if(0 == ( EventFlag & m_SignalEventFlag ))
			{
				return false; // this event flag has not been signalled
			}
			
			return true;
		}		
	}
	
	
	public void SetEvent(int EventFlag)
	{
		synchronized(this)
		{
			// Flags outside the allowed mask are ignored silently.
			if(0 == (m_EventFlag & EventFlag))
			{
				return;
			}
				
			m_SignalEventFlag |= EventFlag;		
	   		this.notifyAll(); // emit events
		}		
	}
	
	public void ResetEvent(int EventFlag)
	{
		synchronized(this)
		{
			if(0 == (m_EventFlag & EventFlag))
			{
				return;
			}
				
			m_SignalEventFlag &= ~EventFlag;		
	   		this.notifyAll(); // emit events
		}		
	}	
}
