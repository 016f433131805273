/*
 * Base for worker threads: it owns one Thread that runs this object, plus a continue event that
 * subclasses may wait on. Suspend clears that event and Resume sets it.
 */
package ph.dorrorex.httpwww.dorrorex;

abstract class PSThreadBase implements Runnable {
    private static final int EVENT_CONTINUE = 1;

    final private Thread m_Thread;

    final SAEventHandler m_MainEventHandler = new SAEventHandler(EVENT_CONTINUE);

    PSThreadBase ()
    {
        m_Thread = new Thread(this);
    }

    boolean Start ()
    {
        // A Thread can be started only once, so a second Start reports false instead of throwing.
        if (m_Thread.getState() != Thread.State.NEW)
        {
            return false;
        }
        // Always make sure event is set when starting the thread
        m_MainEventHandler.SetEvent(EVENT_CONTINUE);
        m_Thread.start();
        return true;
    }

    boolean Wait ()
    {
        return Wait(-1);
    }

    private boolean Wait (int milliSeconds)
    {
        // False here means the thread is not running, either because it never started or because
        // it already ended; it does not mean the join failed.
        if (!m_Thread.isAlive())
        {
            return false;
        }
        try {
            if (-1 == milliSeconds)
            {
                m_Thread.join();
            }
            else
            {
                m_Thread.join(milliSeconds);
            }
        } catch (InterruptedException e) {
            SAUtil.log(1, "SA_THREAD_SYNC",
                    "PSThreadBase Wait Exception: " + e, this);
            return false;
        }
        return true;
    }

    boolean Suspend ()
    {
        if (!m_Thread.isAlive())
        {
            return false;
        }
        // This only has an effect where a subclass's run waits on this event; it does not stop the
        // thread otherwise.
        m_MainEventHandler.ResetEvent(EVENT_CONTINUE);
        return true;
    }

    boolean Resume ()
    {
        if (!m_Thread.isAlive())
        {
            return false;
        }
        m_MainEventHandler.SetEvent(EVENT_CONTINUE);
        return true;
    }
}
