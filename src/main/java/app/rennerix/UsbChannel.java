/*
 * Runs one logical channel over a shared USB provider. Payloads given to write are encoded into
 * data frames, queued, and written by a background worker thread. Inbound frames arrive through
 * handleInput, routed in by the manager. For type 0 channels it also checks received data ids for
 * gaps, requests missing ids and holds later frames until the gap closes, and acks the last
 * delivered id after 200 ms with no new input. It keeps the last 20 sent frames so that retransmit
 * requests and lagging acks can be answered by resending them. Timers run on the manager's sync
 * thread through a Handler.
 */
package app.rennerix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelProvider;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelStateListener;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbInputListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Built by UsbChannelManager.createChannel. The manager's sync thread must already be running,
 * because the constructor builds its Handler on that thread's looper.
 */
public class UsbChannel {
    private static final int MSG_WHAT_INPUT_TIMEOUT = 1;
    /**
     * Quiet period in ms after the last delivered input before its id is acked; each new delivery
     * restarts it.
     */
    private static final long INPUT_TIMEOUT = 200;
    private static final int MSG_WHAT_RETRANSMIT_SYNC = 2;
    /**
     * Delay in ms after the latest cached send before the remote's acked id is compared with what
     * was sent and the gap is resent.
     */
    private static final long RETRANSMIT_SYNC_DURATION = 450;
    /**
     * Only the most recent 20 sent data tasks are kept, so an id older than the last 20 sends
     * cannot be resent.
     */
    private static final int RETRANSMIT_CACHE_SIZE = 20;
    /**
     * Limit on frames held while waiting for retransmission; the 21st held frame makes the channel
     * disconnect.
     */
    private static final int MAX_PENDING_ITEMS = 20;

    private UsbChannelProvider provider;
    private UsbInputListener inputListener;
    private PacketCodec codec;
    /**
     * The constructor appends the source-target-type key to this log tag.
     */
    private String tag = "g";
    private int sourceId;
    private int targetId;
    private int channelType;

    // data ids
    private int lastSentDataId;
    // to avoid handling duplicated data
    private int lastInputId = -1;

    private OutputWorker outputWorker;
    /**
     * Unbounded queue; write is its only producer and the output worker its only consumer.
     */
    private LinkedBlockingQueue<OutputTask> outputQueue = new LinkedBlockingQueue<>();

    private InputTimer inputTimer;

    private HandlerThread handlerThread;
    private Handler handler;

    private RetransmitCache retransmitCache;

    /**
     * Set false by close; the manager stops routing frames to a closed channel and schedules its
     * removal.
     */
    private boolean open;

    // for data order issue
    private boolean waitingRetransmit = false;
    // pauses the output worker while retransmitting
    private volatile boolean retransmitting = false;

    // cache IDs of data which has missed
    private List<Integer> pendingLostIds = new ArrayList<>();
    // cache data with orders for data which has missed
    private List<PacketCodec.Frame> pendingPackets = new ArrayList<>();

    // cache last id for checking remote synchronization
    private int remoteReceivedId;

    public UsbChannel(UsbChannelProvider provider, int sourceId, int targetId, int channelType) {
        String channelKey = sourceId + "-" + targetId + "-" + channelType;
        AppLog.debug(tag, "new channel, " + channelKey);
        tag = tag + " " + channelKey;
        this.provider = provider;
        // The provider must be non-null here, since its protocol version selects the codec.
        this.codec = new PacketCodec(provider.getUseVersion());
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.channelType = channelType;

        outputWorker = new OutputWorker();
        outputWorker.start();

        setupHandler();

        // Only type 0 channels get acks, gap detection and resending. Other types keep inputTimer
        // and retransmitCache null, and the code checks both for null before using them.
        if (channelType == 0) {
            inputTimer = new InputTimer();
            retransmitCache = new RetransmitCache();
        }
        open = true;
    }

    /**
     * Handle input by this channel
     *
     * @param packet packet for this channel
     */
    public void handleInput(PacketCodec.Frame packet) {
        // Dispatch by frame kind. Data frames with a non-zero type field are delivered at once
        // with no gap check, while type 0 data goes through loss and order handling. A retransmit
        // request resends the listed ids from the cache, and an ack reports how far the remote has
        // received. A disconnect only tells the state listener false and leaves this channel open.
        if (packet.isData()) {
            // Data frame
            if (packet.type != 0) {
                // supported channel type
                fireInput(packet);
            } else {
                // normal data, need to check missed data.
                handlePacket(packet);
            }
        } else if (packet.isRetransmitRequest()) {
            // retransmit request
            List<Integer> lostDataIds = packet.readPayloadIds();
            AppLog.warn(tag, "onUsbInput, isRetransmitRequest, lostDataIds=" + lostDataIds);
            retransmit(lostDataIds);
        } else if (packet.isAck()) {
            // remote receiving sync
            if (retransmitCache != null) {
                retransmitCache.onRemoteReceived(packet.dataId);
            }
        } else if (packet.isDisconnect()) {
            // close remote
            if (stateListener != null) {
                stateListener.onUsbChannelStateChange(false);
            }
        }
    }

    private void fireInput(PacketCodec.Frame packet) {
        // handlePacket's gap and duplicate checks compare against this id, including for frames
        // released from the pending list.
        lastInputId = packet.dataId;
        if (inputTimer != null) {
            // Restarting the timer here makes the eventual ack carry the newest delivered id.
            inputTimer.scheduleTimeout(lastInputId);
        }

        if (inputListener != null) {
            ByteUtils.logMessage(tag, "fire the input event: " + packet.getKey());
            inputListener.onUsbInput(packet.payload, packet.payload.length);
        }
    }

    public void write(byte[] data, int len) {
        if (data == null) {
            AppLog.debug(tag, "write, null buffer");
            return;
        }
        // Accepts len only in 1..data.length; for example, len 0, or len 10 with an 8-byte array,
        // is logged and dropped.
        if (len <= 0 || len > data.length) {
            AppLog.debug(tag, "write, invalid len: " + len);
            return;
        }

        // Encoding happens on the caller's thread, and the task's data id is read back from the
        // encoded bytes before queuing.
        OutputTask task = new OutputTask(data, len);
        try {
            // The queue has capacity Integer.MAX_VALUE, so put only waits when that many tasks are
            // queued; if it is interrupted, the payload is dropped with a warning.
            outputQueue.put(task);
        } catch (InterruptedException e) {
            AppLog.warn(tag, "write, add task error: " + e);
        }
    }

    public int getChannelType() {
        return channelType;
    }

    /////////////////////////////////////////////////
    //  Output
    /////////////////////////////////////////////////
    private class OutputTask {
        byte[] data;
        /**
         * Read back from an encoded data frame. It stays 0 for tasks built through the no-arg
         * constructor, which go out through sendTask and are never cached.
         */
        int dataId;

        OutputTask(byte[] data, int len) {
            this.data = codec.encodeData(channelType, sourceId, targetId, data, len);
            this.dataId = codec.readId(this.data);
        }

        /**
         * Filled by one build method and then passed to sendTask. These control frames bypass the
         * output queue and the cache.
         */
        OutputTask() {
        }

        void buildRetransmit(List<Integer> idList) {
            data = codec.encodeIdList(sourceId, targetId, idList);
        }

        void buildAck(int id) {
            data = codec.encodeAck(sourceId, targetId, id);
        }

        void buildDisconnect() {
            data = codec.encodeSimple(channelType, sourceId, targetId);
        }

        @Override
        public String toString() {
            return "OutputTask{" + "dataId=" + dataId + '}';
        }
    }

    /**
     * Writes each queued task and then caches it under the channel's monitor. Because retransmit
     * synchronizes on the same object, a resend cannot run between a write and its caching.
     */
    private class OutputWorker extends Thread {
        private AtomicBoolean running = new AtomicBoolean(true);

        void halt() {
            AppLog.debug(tag, "stopWork");
            running.set(false);
        }

        @Override
        public void run() {
            while (running.get()) {
                // While retransmit runs, the worker takes no new tasks, so queued data is not sent
                // ahead of the resent frames.
                if (retransmitting) {
                    // delay until retransmitting done
                    continue;
                }

                OutputTask task = null;
                try {
                    // The 100 ms timeout bounds how long an idle worker takes to notice halt().
                    task = outputQueue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only halt() does.
                    AppLog.debug(tag, "get output task error: " + e);
                }

                if (task != null) {
                    synchronized (UsbChannel.this) {
                        if (provider != null) {
                            provider.write(task.data, task.data.length);
                        }
                        if (retransmitCache != null) {
                            // Caching also sets lastSentDataId and restarts the 450 ms sync timer.
                            retransmitCache.cacheTask(task);
                        }
                    }
                }
            }
            AppLog.debug(tag, "OutputWorkerThread end");
        }
    }

    /////////////////////////////////////////////////
    //  Input
    /////////////////////////////////////////////////
    private class InputTimer {
        public InputTimer() {}

        /**
         * Debounces acks: each call drops the pending ack and schedules one for id 200 ms later.
         * With inputs 5, 6 and 7 arriving 50 ms apart, a single ack for 7 goes out 200 ms after 7
         * arrives.
         */
        void scheduleTimeout(int id) {
            if (waitingRetransmit) {
                // resolve lost issue is high priority
                return;
            }
            handler.removeMessages(MSG_WHAT_INPUT_TIMEOUT);
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_INPUT_TIMEOUT;
            msg.arg1 = id;
            handler.sendMessageDelayed(msg, INPUT_TIMEOUT);
        }

        void cancelTimeout() {
            handler.removeMessages(MSG_WHAT_INPUT_TIMEOUT);
        }
    }

    private void setupHandler() {
        // getSyncThread returns null until a provider has been set, and getLooper on null would
        // throw. Every channel's timers share this one thread.
        handlerThread = UsbChannelManager.getInstance().getSyncThread();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Ack timer fired: the last delivered input id is sent directly, bypassing the
                    // output queue.
                    case MSG_WHAT_INPUT_TIMEOUT:
                        int inputDataId = msg.arg1;
                        OutputTask task = new OutputTask();
                        task.buildAck(inputDataId);
                        sendTask(task);
                        break;
                    // Sync timer fired: no data was cached for 450 ms. arg1 holds the last sent id
                    // at scheduling time. The ids rangeIds gives between the remote's last acked
                    // id and arg1 are resent, then the timer is rearmed with the current
                    // lastSentDataId. Resending therefore repeats every 450 ms while rangeIds
                    // keeps returning ids.
                    case MSG_WHAT_RETRANSMIT_SYNC:
                        int lastReceivedId = msg.arg1;
                        List<Integer> retransmitIds = codec.rangeIds(remoteReceivedId, lastReceivedId);
                        if (retransmitIds != null && retransmitIds.size() > 0) {
                            AppLog.debug(tag, "remote sync timeout, get retransmit ids: " + retransmitIds);

                            retransmit(retransmitIds);

                            if (retransmitCache != null) {
                                retransmitCache.scheduleSyncTimeout(lastSentDataId);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Writes on the calling thread without the output queue or the channel lock; used for control
     * frames and for resends.
     */
    private void sendTask(OutputTask task) {
        if (task != null && provider != null) {
            provider.write(task.data, task.data.length);
        }
    }

    // cache for retransmit before or duing retransmitting
    private class RetransmitCache {
        /**
         * Oldest-first queue of recently sent data tasks. It is concurrent so the worker can add
         * entries while a retransmit searches it.
         */
        ConcurrentLinkedQueue<OutputTask> cachedTasks = new ConcurrentLinkedQueue<>();

        void cacheTask(OutputTask task) {
            lastSentDataId = task.dataId;
            scheduleSyncTimeout(lastSentDataId);

            // At 20 entries the oldest is dropped before adding, so the cache never grows past 20.
            // For example, after ids 1 to 21 are sent, id 1 can no longer be resent.
            if (cachedTasks.size() >= RETRANSMIT_CACHE_SIZE) {
                cachedTasks.poll();
            }
            cachedTasks.offer(task);
        }

        /**
         * Linear search returning the first cached task with this id, or null if that id was
         * evicted or never sent.
         */
        OutputTask findCachedTask(int dataId) {
            OutputTask matched = null;
            for (OutputTask task :cachedTasks) {
                if (task.dataId == dataId) {
                    matched = task;
                    break;
                }
            }
            if (matched == null) {
                AppLog.debug(tag, "get no cached task " + dataId);
                AppLog.debug(tag, "mCachedTasks = " + cachedTasks);
            } else {
                AppLog.debug(tag, "get cached task " + dataId + " for request " + dataId);
            }
            return matched;
        }

        /**
         * Replaces any pending sync check, so the check fires only 450 ms after the latest call.
         */
        void scheduleSyncTimeout(int id) {
            handler.removeMessages(MSG_WHAT_RETRANSMIT_SYNC);

            Message msg = Message.obtain();
            msg.what = MSG_WHAT_RETRANSMIT_SYNC;
            msg.arg1 = id;
            handler.sendMessageDelayed(msg, RETRANSMIT_SYNC_DURATION);
        }

        /**
         * Handles an ack. It stores the remote's id for the sync timer, and when compareIds ranks
         * lastSentDataId above it, resends right away. For example, last sent 10 with remote ack 7
         * resends whatever rangeIds(7, 10) returns.
         */
        void onRemoteReceived(int remoteLastId) {
            // check latest dataId of remote is matching locally sent id
            remoteReceivedId = remoteLastId;
            if (codec.compareIds(lastSentDataId, remoteLastId) > 0) {
                // remote not all received, re-transmit lost data
                AppLog.debug(tag, "checkRemoteLastDataId, need retransmit, mLastSentDataId=" + lastSentDataId
                        + ", remote recevied: " + remoteLastId);

                List<Integer> retransmitIds = codec.rangeIds(remoteLastId, lastSentDataId);
                if (retransmitIds != null && retransmitIds.size() > 0) {
                    AppLog.debug(tag, "checkRemoteLastDataId, get retransmit ids: " + retransmitIds);

                    retransmit(retransmitIds);
                } else {
                    AppLog.warn(tag, "checkRemoteLastDataId, got no retransmit ids");
                }
            }
        }

        public void clearCache() {
            cachedTasks.clear();
            // Removing the sync message stops any resend from firing after close.
            handler.removeMessages(MSG_WHAT_RETRANSMIT_SYNC);
        }
    }
    /////////////////////////////////////////////////
    //  Retransmitting
    /////////////////////////////////////////////////

    // retransmit due to lost input data
    private void requestRetransmit() {
        // Setting the flag first makes handlePacket hold incoming data and keeps new acks from
        // being scheduled until the gap closes.
        waitingRetransmit = true;
        OutputTask task = new OutputTask();
        task.buildRetransmit(pendingLostIds);
        sendTask(task);
    }

    /**
     * Shares the worker's lock, and the retransmitting flag stops the worker from taking new
     * tasks, so resent frames go out before newer queued data. Ids no longer cached are skipped
     * with a log line. The list it receives is cleared afterwards.
     */
    private synchronized void retransmit(List<Integer> lostDataIds) {
        if (retransmitCache == null) {
            AppLog.warn(tag, "Not support re-transmit, channel type is: " + channelType);
            return;
        }
        retransmitting = true;
        // re-transmit
        for (Integer lostId : lostDataIds) {
            // Checked on each pass because close sets the cache to null without taking this lock.
            if (retransmitCache == null) {
                break;
            }
            OutputTask task = retransmitCache.findCachedTask(lostId);
            if (task != null) {
                AppLog.warn(tag, "retransmit: " + task.dataId);
                sendTask(task);
            }
        }
        retransmitting = false;
        lostDataIds.clear();
    }

    private void handlePacket(PacketCodec.Frame packet) {
        if (waitingRetransmit) {
            // during waiting retransmit, pending all data until got all data.
            if (pendingPackets == null) {
                pendingPackets = new ArrayList<>();
            }
            pendingPackets.add(packet);

            // On the 21st held frame, the channel sends a disconnect frame and closes itself.
            if (pendingPackets.size() > MAX_PENDING_ITEMS) {
                AppLog.debug(tag, "The pending list exceeds the cache size. Close the channel!");
                sendDisconnect();
                return;
            }

            if (pendingLostIds.contains(packet.dataId)) {
                // The cast selects remove(Object); remove(int) would treat the id as a list index.
                pendingLostIds.remove((Integer)packet.dataId);
            }
            if (pendingLostIds.size() == 0) {
                // Sorts by Frame's natural ordering, so held frames are checked and released in
                // that order rather than in arrival order.
                Collections.sort(pendingPackets);
                // check order issue
                List<Integer> lostIds = codec.findMissingIds(pendingPackets);
                // Once every requested id has arrived, a non-null result from findMissingIds
                // starts a new request and holding continues.
                if (lostIds != null) {
                    // found lost data, need resend.
                    pendingLostIds = lostIds;
                    AppLog.warn(tag, "Lost data found in pending list.");
                    requestRetransmit();
                    return;
                }

                AppLog.debug(tag, "All data is transmitted. Fire input event.");
                // The flag is cleared before firing, so each released frame restarts the ack timer
                // in fireInput.
                waitingRetransmit = false;
                for (PacketCodec.Frame pendingPacket : pendingPackets) {
                    fireInput(pendingPacket);
                }

                pendingPackets.clear();
            } else {
                AppLog.warn(tag, "pending state. Do not fire input event.");
            }

        } else {
            // normal input data
            List<Integer> lostIds = null;
            // The first frame on a channel is accepted whatever its id; gap checks start only
            // after something has been delivered.
            if (lastInputId != -1) {
                lostIds = codec.findLostIds(lastInputId, packet.dataId);
            }
            if (lostIds != null && lostIds.size() != 0) {
                // lose data found.
                AppLog.warn(tag, "Found lost data: " + lostIds);
                // The frame that revealed the gap is held as the first pending packet and released
                // with the resent ones after sorting.
                pendingLostIds = lostIds;
                pendingPackets.add(packet);
                requestRetransmit();
            } else {
                // no lost data, check duplicated data
                if (lastInputId == -1 || lastInputId == packet.previousId()) {
                    // Delivered only if its previous id equals the last delivered id. A frame that
                    // fails this match while findLostIds reports no gap is logged as already seen
                    // and dropped.
                    fireInput(packet);
                } else {
                    // might duplicated data or something else.
                    AppLog.debug(tag, "This data is recevied before! " + packet.getKey());
                }
            }
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The worker is halted first so it stops after its current poll. Timers are then cancelled,
     * and the cache and timer are set to null, which turns later acks and retransmit calls into
     * no-ops. Finally the queue and retransmit bookkeeping are emptied.
     */
    public void close() {
        AppLog.debug(tag, "clear");
        open = false;
        outputWorker.halt();
        if (stateListener != null) {
            stateListener.onUsbChannelStateChange(false);
        }
        if (retransmitCache != null) {
            retransmitCache.clearCache();
            retransmitCache = null;
        }
        if (inputTimer != null) {
            inputTimer.cancelTimeout();
            inputTimer = null;
        }
        outputQueue.clear();
        // for re-transmit
        pendingLostIds.clear();
        pendingPackets.clear();
    }

    public void setInputListener(UsbInputListener inputListener) {
        this.inputListener = inputListener;
    }

    private UsbChannelStateListener stateListener;
    public void setStateListener(UsbChannelStateListener listener) {
        this.stateListener = listener;
    }

    public void sendDisconnect() {
        // The disconnect frame is written directly before close, because close halts the worker
        // and clears the output queue.
        OutputTask task = new OutputTask();
        task.buildDisconnect();
        sendTask(task);
        close();
    }
}
