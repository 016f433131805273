/*
 * Owns a frame-buffer processing task and the looping thread that runs it, and also keeps
 * connection-time and state-machine trace bookkeeping. Initialize prepares the task and then
 * starts the thread on it. Uninitialize asks the thread to exit and blocks until it does, so the
 * two calls pair up in that order.
 */
package ph.dorrorex.httpwww.dorrorex;

public class SAMvcModel
{
	private final SATaskLoopedFrameBufferProcessor m_TaskLoopedFrameBufferProcessor;
	private PSThreadTaskLoop m_ThreadTaskLoopedFrameBufferProcessor;
	private long m_ConnectedTime = 0;
	private String m_StateTraceCode = "";
	private String m_EventTraceCode = "";

//
// constructor
//

	public SAMvcModel( SAServerEvents serverEvents, SANetClient netClient, SAGLSurfaceView glSurfaceView )
	{
		m_ThreadTaskLoopedFrameBufferProcessor = new PSThreadTaskLoop( );
		m_TaskLoopedFrameBufferProcessor = new SATaskLoopedFrameBufferProcessor( serverEvents, netClient, glSurfaceView );
	}

	public void Initialize( )
	{
		m_TaskLoopedFrameBufferProcessor.Initialize( );
		// The task is initialized before Start so the thread never runs an unprepared task; a
		// failed start is only logged.
		if ( true != m_ThreadTaskLoopedFrameBufferProcessor.Start( m_TaskLoopedFrameBufferProcessor ) ) { SAUtil.log( 1, "SA_THREAD_SYNC", "SAMvcModel m_ThreadTaskLoopedFrameBufferProcessor.Start() false!", this ); }
	}

	public void Uninitialize( )
	{
		m_ThreadTaskLoopedFrameBufferProcessor.RequestExit( );
		m_ThreadTaskLoopedFrameBufferProcessor.Wait( );
	}

	public void ConnectionTimeIndicateConnection( )
	{
		// Only the first call after a reset records the time, so repeated connection indications
		// keep the original start.
		if ( 0 == m_ConnectedTime )
		{
			m_ConnectedTime = System.currentTimeMillis( );
		}
	}

	public long ConnectionTimeGet( boolean bAndIndicateDisconnect )
	{
		if ( 0 == m_ConnectedTime ) { return 0; } // not connected

		long TimeCurrent = System.currentTimeMillis( );
		// A connection younger than one second reports 1, otherwise whole elapsed seconds; for
		// example 2500 ms elapsed gives 2500 / 1000 = 2.
		long TimeOfConnect = TimeCurrent - m_ConnectedTime < 1000 ? 1 : ( m_ConnectedTime != 0 ) ? ( System.currentTimeMillis( ) - m_ConnectedTime ) / 1000 : 0;

		if ( true == bAndIndicateDisconnect )
		{
			m_ConnectedTime = 0;
		}

		return TimeOfConnect;
	}

	public void FstmStateTransitionTraceLog( SAFstm.SA_FSTM_STATE FollowUpState, SAFstm.SA_FSTM_EVENT TriggeredEvent )
	{
		// Each transition appends ordinals with a trailing dash, e.g. states 2 then 5 build
		// "2-5-", which the getter trims to "2-5"; an empty trace stays "".
		m_StateTraceCode += FollowUpState.ordinal() + "-";
		m_EventTraceCode += TriggeredEvent.ordinal() + "-" ;
	}

	public String FstmStateTransitionTraceStateGet( )
	{
		return m_StateTraceCode.endsWith( "-" ) ? m_StateTraceCode.substring( 0, m_StateTraceCode.length( ) - 1 ) : m_StateTraceCode ;
	}

	public String FstmStateTransitionTraceEventGet( )
	{
		return m_EventTraceCode.endsWith( "-" ) ? m_EventTraceCode.substring( 0, m_EventTraceCode.length( ) - 1 ) : m_EventTraceCode ;
	}

	public void SetComingFromBackground(boolean comingFromBackground)
	{
		m_TaskLoopedFrameBufferProcessor.SetComingFromBackground(comingFromBackground);
	}
}
