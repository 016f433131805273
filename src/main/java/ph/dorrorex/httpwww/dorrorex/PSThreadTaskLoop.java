/*
 * Thread that drives one PSTaskAsyncLooped: OnEntry once, then OnExecute after each wait on the
 * continue event for as long as it returns true, then OnExit. Start stores the task before
 * starting the thread so that run can read it.
 */
package ph.dorrorex.httpwww.dorrorex;

class PSThreadTaskLoop extends PSThreadBase {
    private PSTaskAsyncLooped m_TaskLooped;

    boolean Start (PSTaskAsyncLooped taskLooped)
    {
        PSTaskAsyncLooped previousTask = m_TaskLooped;
        m_TaskLooped = taskLooped;
        if (!super.Start())
        {
            // The thread was already started, so the task it is running stays recorded.
            m_TaskLooped = previousTask;
            return false;
        }
        return true;
    }

    void RequestExit ()
    {
        if (null != m_TaskLooped)
        {
            m_TaskLooped.RequestExit();
            // A suspended loop blocks in WaitForEvent, so it is let run once more to see the exit.
            Resume();
        }
    }

    PSTaskAsyncLooped GetTaskLooped ()
    {
        return m_TaskLooped;
    }

    @Override
    public void run() {
        SAUtil.log(4, "SA_THREAD_SYNC",
            "run Entry", this);
        // Kept in a local so that OnEntry, OnExecute and OnExit all act on the same task.
        PSTaskAsyncLooped taskLooped = m_TaskLooped;
        boolean bRet = taskLooped.OnEntry();
        while (true == bRet)
        {
            // Blocks here while the thread is suspended
            try {
                m_MainEventHandler.WaitForEvent();
            } catch (InterruptedException e) {
                // After an interrupt, the loop still calls OnExecute without waiting for the
                // event.
                SAUtil.log(1, "SA_THREAD_SYNC",
                        "PSThreadTaskLoop run WaitForEvent Exception: " + e, this);
            }
            bRet = taskLooped.OnExecute();
        }
        taskLooped.OnExit();
        SAUtil.log(4, "SA_THREAD_SYNC",
            "run Exit", this);
    }
}
