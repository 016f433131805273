package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import ble.BleLog;
import com.motorola.bleservice.IGattRequestCallback;
import util.GattRequest;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends GATT requests one at a time in enqueue order. All queue and count state is changed under
 * lock.
 */
public abstract class RequestQueue {
    protected Object lock;

    protected GattRequest runningRequest;

    /**
     * The count of current running request(s).
     */
    protected int runningCount;

    /**
     * The requests put into this queue will be executed in order.
     */
    protected final Queue<GattRequest> pendingQueue;
    private final ExecutorService executor;
    private final Handler mainHandler;

    /**
     * Request type passed to {@link #sendValue(int, byte[])} when a request is executed.
     */
    protected int requestType;

    protected String tag;

    public RequestQueue() {
        lock = new Object();
        runningCount = 0;
        pendingQueue = new ArrayDeque<>();

        // A single thread means sendValue calls never overlap and run off the caller's thread.
        executor = Executors.newSingleThreadExecutor();
        // Results are always delivered on the main looper.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Add request to queue. If the peripheral is connected and nothing is
     * running or pending, it is executed immediately; otherwise it is put
     * into the pending queue.
     *
     * @param tag       debug & log purpose
     * @param request   the request need to add into queue
     * @param connected the connect status of the peripheral
     */
    public void enqueue(String tag, GattRequest request, boolean connected) {
        if (request == null) {
            BleLog.error(tag, "Add running or pending: empty request");
            return;
        }

        synchronized (lock) {
            BleLog.debug(tag, "Pending queue = " + pendingQueue.size() + ", mRunningRequestCount = "
                    + runningCount + ", isConnected = " + connected);
            // earlier pending requests run first, so a new request waits behind them
            if (!connected || pendingQueue.size() > 0 || runningCount > 0) {
                BleLog.debug(tag, "Add request to pending queue.");
                pendingQueue.add(request);

                // connected and idle: start the pending queue
                if (connected && runningCount <= 0) {
                    BleLog.warn(tag, "Nothing's running but queue's not empty");
                    runNextPending(tag);
                }
            } else {
                BleLog.debug(tag, "Add request to running queue.");
                execute(tag, request);
            }
        }
    }

    /**
     * Callers hold lock. The count rises before the send starts, so a concurrent enqueue already
     * sees the queue as busy.
     */
    protected void execute(String tag, final GattRequest runningRequest) {
        BleLog.debug(tag,
                "Execute request in running queue, current running request count = " + runningCount);
        this.runningRequest = runningRequest;
        runningCount++;
        // requestType is read when the task runs, not when it is queued.
        executor.execute(() -> sendValue(requestType, runningRequest.getValue()));
    }

    /**
     * Executes the first request of the pending queue, if there is one.
     *
     * @param tag debug & log purpose
     */
    protected void runNextPending(String tag) {
        BleLog.debug(tag, "Move pending request to running: remain " + pendingQueue.size());
        // An empty queue leaves runningCount unchanged, so the next connected enqueue executes at
        // once.
        if (pendingQueue.size() > 0) {
            execute(tag, pendingQueue.remove());
        }
    }

    /**
     * Reports the result of the running request. On success the next pending
     * request is started once nothing is running; on failure all pending
     * requests are reported with the same result and dropped.
     *
     * @param tag    debug & log purpose
     * @param result the GATT status of the running request
     */
    public void finishRequest(String tag, int result) {
        synchronized (lock) {
            // The count is adjusted even when no request is recorded as running.
            if (runningRequest != null) {
                dispatchResult(tag, result, runningRequest.getCallback());
                runningRequest = null;
            }
            if (result == BluetoothGatt.GATT_SUCCESS) {
                BleLog.debug(tag, "Current running request count = " + runningCount);
                runningCount--;
                if (runningCount <= 0) {
                    runNextPending(tag);
                }
            } else {
                BleLog.debug(tag, "If there are pending requests, mark them as failed.");
                // On failure the count resets and the queue is emptied, so the next connected
                // enqueue runs immediately.
                runningCount = 0;
                while (pendingQueue.size() > 0) {
                    GattRequest nextRequest = pendingQueue.remove();
                    // Each pending request gets the running request's failure status, not its own
                    // result.
                    dispatchResult(tag, result, nextRequest.getCallback());
                }
            }
        }
    }

    /**
     * Posts the result to the callback on the main thread.
     *
     * @param tag      debug & log purpose
     * @param result   the GATT status to report
     * @param callback the callback to notify, may be null
     */
    public void dispatchResult(final String tag, final int result,
            final IGattRequestCallback callback) {
        // Posted even for a null callback, so the null case is logged on the main thread.
        mainHandler.post(() -> {
            if (callback != null) {
                try {
                    BleLog.debug(tag, "gattSendRequestCallback = " + result);
                    callback.onGattRequestResult(result);
                } catch (RemoteException e) {
                    BleLog.error(tag, e.toString());
                }
            } else {
                BleLog.debug(tag, "callback is null.");
            }
        });
    }

    protected abstract void sendValue(int type, byte[] value);
}
