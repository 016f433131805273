/*
 * Looped task that checks, once per polling period, how long it has been since the last packet was
 * stamped, and reports a disconnect when the gap exceeds the timeout. A stamp of 0 leaves the
 * check off. Packet paths set the stamp from other threads, so access to it is synchronized.
 * RequestExit interrupts the sleeping watcher thread so it can stop promptly.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.util.Log;

public class SATaskLoopedNetConnectionWatcher implements PSTaskAsyncLooped
{
    private SAServerEvents          m_serverEvents;
    /**
     * Passed to Thread.sleep, so it is in milliseconds.
     */
    private int                     m_pollingPeriod;
    private int                     m_timeoutDelta;
    private long                    m_timeStampLastPacket;
    private boolean                 m_bExitRequested    = false;
    /**
     * Recorded in OnEntry so that RequestExit, called from another thread, knows which thread to
     * interrupt.
     */
    private volatile Thread         m_WatcherThread;

    public SATaskLoopedNetConnectionWatcher(int pollingPeriod, int timeoutDelta, SAServerEvents serverEvents)
    {
        super();

        m_pollingPeriod = pollingPeriod;
        m_timeoutDelta	= timeoutDelta;
        m_serverEvents  = serverEvents;
    }


    public synchronized void SetTimeStampLastPacket(long time)
    {
        m_timeStampLastPacket = time;
    }

    @Override
    public boolean OnExecute()
    {
        SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SATaskLoopedNetConnectionWatcher OnExecute() Enter", this);

        if(m_bExitRequested)
        {
            return false;
        }

        // Zero means no packet since entry, exit or an exit request, so no timeout is judged.
        if (GetTimeStampLastPacket() != 0)
        {
            // Example: stamp 10000, now 10600, timeout 500: the delta is 600, which exceeds 500,
            // so a disconnect is reported.
            int currDelta = (int) (SAUtil.UtilGetCurrentTimeStamp() - GetTimeStampLastPacket());

            SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SATaskLoopedNetConnectionWatcher OnExecute() currDelta: " + currDelta, this);

            if (currDelta > m_timeoutDelta )
            {
                SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SATaskLoopedNetConnectionWatcher OnExecute() currDelta > m_timeoutDelta!", this);

                // Runs on this watcher thread; the reconnect flag is read from settings at that
                // moment, and returning false ends this loop.
                m_serverEvents.TriggerEventDisconnected(SASettings.getInstance().IsAutoReconnectEnabled());

                return false;
            }
        }

        try
        {
            Thread.sleep(m_pollingPeriod);
        }
        catch(InterruptedException exception)
        {
            SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SATaskLoopedNetConnectionWatcher OnExecute() Interrupted Sleep", this);
            // An interrupt without an exit request just ends this pass early; the loop continues.
            if (m_bExitRequested)
            {
                return false;
            }
        }

        SAUtil.log(Log.INFO, "SA_CONNECTION_SYNC", "SATaskLoopedNetConnectionWatcher OnExecute() Exit", this);

        return true;
    }


    @Override
    public boolean OnEntry()
    {
        // The same task object is reused per connection, so a leftover exit request is cleared
        // here.
        m_bExitRequested = false;
        m_WatcherThread = Thread.currentThread();
        // Clearing the stamp keeps an old value from causing an immediate timeout on restart.
        SetTimeStampLastPacket(0);
        return true;
    }

    @Override
    public void OnExit()
    {
        SetTimeStampLastPacket(0);
    }

    @Override
    public void RequestExit()
    {
        m_bExitRequested = true;
        SetTimeStampLastPacket(0);
        // Interrupts the watcher thread, whichever thread calls this, so its sleep is cut short.
        Thread watcherThread = m_WatcherThread;
        if (null != watcherThread)
        {
            watcherThread.interrupt();
        }
    }

    private synchronized long GetTimeStampLastPacket()
    {
        return m_timeStampLastPacket;
    }
}
