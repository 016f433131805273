/*
 * Base for an outbound channel that sends byte arrays in order on its own worker thread. send
 * queues the data and returns at once, giving 0, or 2 if the channel is not open. The worker
 * started by the constructor takes each array and hands it to the subclass's transmit. close marks
 * the channel closed, drops queued data, wakes the worker so it ends, and then calls onClose so
 * the subclass can release its resources.
 */
package hce;

import app.util.AppLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class HceChannel {
    /**
     * Unbounded, so add never blocks the caller of send.
     */
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    private boolean closed = false;

    protected abstract void transmit(byte[] data);

    public abstract int getMtu();

    /**
     * Empty arrays are accepted and return 0, but the worker skips them.
     */
    public final int send(byte[] data) {
        if (!isOpen()) {
            return 2;
        } else {
            enqueue(data);
            return 0;
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    private void enqueue(byte[] data) {
        queue.add(data);
    }

    /**
     * Subclasses may add conditions, as UdpHceChannel does with its socket check.
     */
    protected boolean isOpen() {
        return !isClosed();
    }

    public final void close() {
        closed = true;
        queue.clear();
        // wake up the worker thread so it can exit
        queue.add(new byte[0]);
        // Runs on the caller's thread after the queue is cleared; an array the worker has already
        // taken may still be in transmit.
        onClose();
    }

    protected abstract void onClose();

    private Runnable worker = new Runnable() {
        @Override
        public void run() {
            try {
                while (!closed) {
                    // Blocks until data arrives. After close, the empty sentinel returns here and
                    // the loop condition ends the thread.
                    byte[] nextData = queue.take();
                    if (nextData != null && nextData.length > 0)
                        transmit(nextData);
                }
            } catch (Exception e) {
                // An exception thrown by transmit also ends the loop, and the thread exits.
                AppLog.error("HceChannel", "exit with exception", e);
            }
        }
    };

    public HceChannel(){
        // The worker starts before any subclass constructor body runs, and each instance has its
        // own thread.
        new Thread(worker,"HceChannel").start();
        closed = false;
    }
}
