/*
 * Worker thread for PSTaskQueue: it sleeps on a task-submitted event, then drains the shared queue
 * and reports each completed task back so the pool can track idleness. RequestExit sets a flag and
 * also sets the same event, so a sleeping worker wakes up and leaves its loop.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.util.concurrent.atomic.AtomicBoolean;

class PSThreadTaskQueue extends PSThreadBase {
    private static final int EVENT_TASK_SUBMITTED = 1;
    private final SAEventHandler m_EventHandler = new SAEventHandler(EVENT_TASK_SUBMITTED);

    private PSTaskQueue m_TaskQueue;
    private AtomicBoolean m_bIsExitRequested = new AtomicBoolean();

    boolean Start (PSTaskQueue taskQueue)
    {
        PSTaskQueue prevTaskQueue = m_TaskQueue;
        boolean bPrevExitRequested = m_bIsExitRequested.get();
        m_TaskQueue = taskQueue;
        // The flag is cleared before the start. If the thread was already started, it is restored
        // below and the event is set again so a pending exit is not lost.
        m_bIsExitRequested.set(false);
        if (!super.Start())
        {
            m_TaskQueue = prevTaskQueue;
            m_bIsExitRequested.set(bPrevExitRequested);
            if (bPrevExitRequested)
            {
                m_EventHandler.SetEvent(EVENT_TASK_SUBMITTED);
            }
            return false;
        }
        return true;
    }

    void RequestExit ()
    {
        if (!m_bIsExitRequested.get())
        {
            m_bIsExitRequested.set(true);
            m_EventHandler.SetEvent(EVENT_TASK_SUBMITTED);
        }
    }

    void TaskSubmit ()
    {
        m_EventHandler.SetEvent(EVENT_TASK_SUBMITTED);
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (!m_bIsExitRequested.get()) {
            try {
                if (EVENT_TASK_SUBMITTED == m_EventHandler.WaitForEvent())
                {
                    // The event is reset before draining, so a submit that arrives mid-drain sets
                    // it again and is picked up on the next pass instead of being lost.
                    m_EventHandler.ResetEvent(EVENT_TASK_SUBMITTED);
                    PSTaskAsyncBase task = m_TaskQueue.TaskRetrieve();
                    while (null != task)
                    {
                        // The return value is ignored; the task counts as completed either way.
                        task.OnExecute();
                        m_TaskQueue.OnThreadTaskCompleted();
                        task = m_TaskQueue.TaskRetrieve();
                    }
                }
            } catch (InterruptedException e) {
                SAUtil.log(1, "SA_THREAD_SYNC",
                        "PSThreadTaskQueue run Interrupt Exception: " + e, this);
            }
        }
    }
}
