/*
 * Looped task that drains queued screen updates and passes framebuffer packets to a ring of four
 * decoder tasks on a worker queue. It presents the GL surface once a fragment set is decoded.
 * OnEntry subscribes to the queue's submit event. OnExecute blocks until submit or exit is
 * signalled, then processes packets until the queue is empty or exit is requested. The fragment
 * counter picks the decoder slot and decides when to wait for workers, present and acknowledge a
 * frame. The surface is held through a weak reference, and each use checks it is still alive.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.util.Log;

import java.lang.ref.WeakReference;

public class SATaskLoopedFrameBufferProcessor implements PSTaskAsyncLooped
{
    private static final int                EVENT_EXIT                              = 1;
    private static final int                EVENT_TASK_SUBMIT                       = 2;

    private final SAEventHandler            m_EventHandler;

    private WeakReference<SAGLSurfaceView>  m_SAGLSurfaceViewWeakRef;

    private PSTaskQueue                     m_TaskQueueDecodeRender;
    /**
     * One decoder per slot; a packet goes to slot counter % 4 and reinitializes that decoder.
     */
    private SATaskQueuedDecoder             m_TaskQueuedDecoder[];

    private SANetClient                     m_SANetClient;
    private SAServerEvents                  m_ServerEvents;

    private boolean                         m_bExitRequested = false;
    /**
     * While true, presents after a sync are skipped and no acknowledgement is returned; once the
     * queue empties, one present is done and the flag clears.
     */
    private boolean                         m_ComingFromBackground;
    /**
     * Counts fragments of the current frame set; reset by clear markers and by Initialize.
     */
    private int			                    m_FragmentCounter = 0;

    public SATaskLoopedFrameBufferProcessor(SAServerEvents serverEvents, SANetClient netClient, SAGLSurfaceView saGLSurfaceView)
    {
        super();

        m_EventHandler          = new SAEventHandler(3);
        m_ServerEvents          = serverEvents;
        m_SANetClient		    = netClient;

        m_TaskQueueDecodeRender = new PSTaskQueue(4);

        m_TaskQueuedDecoder     = new SATaskQueuedDecoder[4];
        for (int iDecoder = 0; iDecoder < m_TaskQueuedDecoder.length; iDecoder += 1)
        {
            // Every decoder renders to the same surface.
            m_TaskQueuedDecoder[iDecoder] = new SATaskQueuedDecoder(saGLSurfaceView);
        }

        m_SAGLSurfaceViewWeakRef = new WeakReference<>(saGLSurfaceView);
    }

    public void Initialize()
    {
        this.m_FragmentCounter   	= 0;
		this.m_bExitRequested		= false;
    }

    @Override
    public boolean OnEntry()
    {
        // Init Surface.
        SAGLSurfaceView saGLSurfaceView = m_SAGLSurfaceViewWeakRef.get();
        if (null != saGLSurfaceView)
        {
            // Starting resolution before any framebuffer header arrives; each framebuffer packet
            // sets it again.
            saGLSurfaceView.setResolution(640, 480);
        }
        // Subscribing before the worker queue starts lets inserts signal EVENT_TASK_SUBMIT and
        // wake OnExecute.
        m_ServerEvents.ScreenUpdateEventSubscribe(m_EventHandler, EVENT_TASK_SUBMIT);
        m_TaskQueueDecodeRender.Start();
        return true;
    }

    @Override
    public void OnExit()
    {
        SAUtil.log(Log.INFO, "SA_FSTM", "OnExit Entry", this);
        m_TaskQueueDecodeRender.Stop();
        SAUtil.log(Log.INFO, "SA_FSTM", "OnExit Exit", this);
    }

    @Override
    public void RequestExit()
    {
        m_bExitRequested = true;
        // The flag stops the drain loop between packets, and the event wakes a blocked
        // WaitForEvent.
        m_EventHandler.SetEvent(EVENT_EXIT);
    }

    @Override
    public boolean OnExecute()
    {
        SAUtil.log(Log.INFO, "SA_FSTM", "OnExecute Entry WaitForEvent", this);
        try
        {
            m_EventHandler.WaitForEvent();
        }
        catch (InterruptedException e)
        {
            // An interruption is only logged; the signals are still checked below.
            SAUtil.log(1, "SA_NETWORK_DISCOVERY", "SATaskLoopedFrameBufferProcessor OnExecute WaitForEvent Exception: " + e, this);
        }
        SAUtil.log(Log.INFO, "SA_FSTM", "OnExecute End WaitForEvent", this);

        // Exit is checked first, so it wins when both events are set; returning false ends the
        // loop.
        if (m_EventHandler.IsSignalled(EVENT_EXIT))
        {
            return false;
        }
        else
        if (m_EventHandler.IsSignalled(EVENT_TASK_SUBMIT))
        {
            // Reset before draining rather than after, so a signal raised during the drain is not
            // wiped out.
            m_EventHandler.ResetEvent(EVENT_TASK_SUBMIT);

            while(true)
            {
                SAUtil.log(Log.INFO, "SA_THREAD_SYNC", "While loop", this);

                PROTOCOL_V3DDK_SMPL_BUFFER pV3DDK_SMPL_BUFFER = m_ServerEvents.DisplayScreenUpdateGet();

                if (null == pV3DDK_SMPL_BUFFER || true == m_bExitRequested)
                {
                    break;
                }

                if (pV3DDK_SMPL_BUFFER.getThreadRenderOption() == CONST.SA_THREAD_RENDER_OPTION.SA_THREAD_RENDERER_OPTION_CLEAR)
                {
                    // Example: a counter of 2 means a partial set went unacknowledged, so one is
                    // sent; 0 or 4 means the set was already acknowledged.
                    if(m_FragmentCounter % 4 != 0)	//	if not at the end of a set of 4 fragments, acknowledge the frame
                    {
                        m_SANetClient.Transmit(SANetProtocol.FrameAcknowledgePacketCreate());
                    }

                    m_FragmentCounter = 0;
                    continue;
                }
                else
                if (pV3DDK_SMPL_BUFFER.getThreadRenderOption() == CONST.SA_THREAD_RENDER_OPTION.SA_THREAD_RENDERER_OPTION_PRESENT)
                {
                    // Present markers need no work here and are skipped.
                    continue;
                }

                boolean result = _processFrameBufferUpdate(pV3DDK_SMPL_BUFFER);

                // True only after a present, so each acknowledgement matches one presented frame.
                if(true == result)
                {
                    m_SANetClient.Transmit(SANetProtocol.FrameAcknowledgePacketCreate());
                }
            }
        }

        SAUtil.log(Log.INFO, "SA_FSTM", "OnExecute Exit", this);
        return true;
    }

    private boolean _processFrameBufferUpdate(PROTOCOL_V3DDK_SMPL_BUFFER pV3DDK_SMPL_BUFFER)
    {
        boolean          retVal       = false;

        // Packets that are not framebuffers have their data dropped and get no acknowledgement.
        if(false == pV3DDK_SMPL_BUFFER.getHeader().getHeaderType().equals(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_FRAMEBUFFER))
        {
            pV3DDK_SMPL_BUFFER.setData(null);
            retVal = false;
        }
        else
        {
            // Setup Surface Width / Height for GL rendering.
            SAGLSurfaceView saGLSurfaceView = m_SAGLSurfaceViewWeakRef.get();
            if (null == saGLSurfaceView)
            {
                // With the surface gone, nothing is decoded, the counter is unchanged and no
                // acknowledgement is sent.
                return false;
            }
            saGLSurfaceView.setResolution(pV3DDK_SMPL_BUFFER.getHeader().getFrameBufferWidth(), pV3DDK_SMPL_BUFFER.getHeader().getFrameBufferHeight());

            // Example: counter 5 gives slot 1.
            final int Handle   = this.m_FragmentCounter % 4;
            final int Fragment = pV3DDK_SMPL_BUFFER.getHeader().getFragmentInfo();

            this.m_TaskQueuedDecoder[Handle].Initialize(pV3DDK_SMPL_BUFFER);
            m_TaskQueueDecodeRender.TaskSubmit(this.m_TaskQueuedDecoder[Handle]);

            // Fragment 0 is treated as a whole frame in one packet: wait, then present without
            // advancing the counter. Otherwise the counter advances, and the packet in slot 3
            // triggers the wait, so slots 0 to 3 decode in parallel before the sync.
            if(0 == Fragment)
            {
                /* Wait for worker idling - Actual synchronization point */
                m_TaskQueueDecodeRender.WaitForIdle();
                if(false == m_ComingFromBackground)
                {
                    saGLSurfaceView.present();
                    retVal = true;
                }
            }
            else
            {
                m_FragmentCounter += 1;
                if(3 == Handle)
                {
                    /* Wait for worker idling - Actual synchronization point */
                    m_TaskQueueDecodeRender.WaitForIdle();

                    if(false == m_ComingFromBackground)
                    {
                        saGLSurfaceView.present();
                        retVal = true;
                    }
                }
            }

            // After returning from background, one present is done once the queue is empty; retVal
            // keeps whatever was set above.
            if(true == m_ServerEvents.DisplayScreenUpdateIsEmpty() && false != m_ComingFromBackground)
            {
				saGLSurfaceView.present();

                m_ComingFromBackground = false;
            }
        }

        return retVal;
    }


    public void SetComingFromBackground(boolean val)
    {
        m_ComingFromBackground = val;
    }
}
