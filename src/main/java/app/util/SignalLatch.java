/*
 * Lets threads wait for a flag: signal sets it and wakes all waiters, await returns at once if it
 * is set or else waits once, and reset clears it.
 */
package app.util;

public class SignalLatch {

    private boolean signaled = false;
    private final Object lock = new Object();

    public void reset() {
        synchronized (lock) {
            this.signaled = false;
        }
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    public boolean await() {
        synchronized (lock) {
            if (signaled) {
                return true;
            }
            try {
                // Any interrupt ends the wait; the returned flag then shows whether a signal came.
                lock.wait();
            } catch (InterruptedException ignored) {
            } catch (Throwable ignored) {
            }
            return signaled;
        }
    }

}
