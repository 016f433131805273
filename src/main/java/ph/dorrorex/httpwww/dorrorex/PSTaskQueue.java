/*
 * Thread pool that runs submitted tasks on a fixed number of PSThreadTaskQueue workers, which all
 * pull from one shared concurrent queue. m_CountTaskCurrent counts tasks submitted but not yet
 * finished, and the idle event is set whenever that count reaches zero; WaitForIdle waits on this
 * event. Start must run before TaskSubmit or Stop, since both walk m_Threads. Stop refuses new
 * tasks, waits for idle, then ends and joins every worker.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class PSTaskQueue {
    private static final int EVENT_WAIT_FOR_IDLE = 1;

    private PSThreadTaskQueue[] m_Threads;

    private int m_CountThreads;
    private ConcurrentLinkedQueue<PSTaskAsyncBase> m_TaskSubmitted = new ConcurrentLinkedQueue<>();
    /**
     * Counts queued plus running tasks: a submit increments it, and a completion or a discard
     * decrements it.
     */
    private AtomicInteger m_CountTaskCurrent = new AtomicInteger();
    private AtomicBoolean m_bExitPending = new AtomicBoolean();
    private final SAEventHandler m_EventHandler = new SAEventHandler(EVENT_WAIT_FOR_IDLE);

    PSTaskQueue (int countThreads)
    {
        m_CountThreads = countThreads;
    }

    boolean Start()
    {
        m_Threads = new PSThreadTaskQueue[m_CountThreads];
        for (int i = 0; i < m_CountThreads; i++)
        {
            m_Threads[i] = new PSThreadTaskQueue();
        }
        boolean ret = true;
        // Idle is set before any thread starts, because no task is pending yet.
        m_EventHandler.SetEvent(EVENT_WAIT_FOR_IDLE);
        for (PSThreadTaskQueue thread : m_Threads)
        {
            if (!thread.Start(this))
            {
                ret = false;
                break;
            }
        }
        if (!ret)
        {
            for (PSThreadTaskQueue thread : m_Threads)
            {
                thread.RequestExit();
                thread.Wait();
            }
        }
        m_bExitPending.set(false);

        return ret;
    }

    void Stop ()
    {
        if (m_bExitPending.get())
        {
            return;
        }
        m_bExitPending.set(true);
        WaitForIdle();
        for (PSThreadTaskQueue thread : m_Threads)
        {
            thread.RequestExit();
            thread.Wait();
        }
    }

    void WaitForIdle ()
    {
        if (m_bExitPending.get() && m_EventHandler.IsSignalled(EVENT_WAIT_FOR_IDLE))
        {
            return;
        }
        try {
            m_EventHandler.WaitForEvent();
        } catch (InterruptedException e) {
            SAUtil.log(1, "SA_THREAD_SYNC",
                    "PSTaskQueue WaitForIdle Exception: " + e, this);
        }
    }

    void TaskSubmit (PSTaskAsyncBase task)
    {
        TaskSubmit(task, false);
    }

    void TaskSubmit (PSTaskAsyncBase task, boolean bPrioritized)
    {
        // The task is counted before the exit check, so a refused task is undone the same way. For
        // example, one running task gives 1; a refused submit takes it to 2 and back to 1, and
        // only that running task's completion brings it to 0 and signals idle.
        m_CountTaskCurrent.incrementAndGet();
        if (m_bExitPending.get())
        {
            if (m_CountTaskCurrent.decrementAndGet() <= 0)
            {
                m_EventHandler.SetEvent(EVENT_WAIT_FOR_IDLE);
            }
            return;
        }
        m_EventHandler.ResetEvent(EVENT_WAIT_FOR_IDLE);
        // A prioritized task discards everything still waiting in the queue
        if (bPrioritized)
        {
            while (m_TaskSubmitted.poll() != null)
            {
                m_CountTaskCurrent.decrementAndGet();
            }
        }
        m_TaskSubmitted.add(task);
        // Every worker is woken, but ConcurrentLinkedQueue.poll hands the task to only one of
        // them.
        for (PSThreadTaskQueue thread : m_Threads)
        {
            thread.TaskSubmit();
        }
    }

    PSTaskAsyncBase TaskRetrieve ()
    {
        return m_TaskSubmitted.poll();
    }

    void OnThreadTaskCompleted ()
    {
        if (m_CountTaskCurrent.decrementAndGet() <= 0)
        {
            m_EventHandler.SetEvent(EVENT_WAIT_FOR_IDLE);
        }
    }
}
