/*
 * Owns the USB provider, decodes each incoming buffer into frames, and routes every frame to a
 * UsbChannel found by its source and target ids. Setting a provider restarts the sync thread whose
 * looper each channel uses for its timers, and registers the manager for the provider's input.
 * Clearing the provider closes and forgets all channels. Bytes that fail to decode are kept and
 * retried with the next buffer, up to a size limit. Every setProvider call reports readiness to
 * the state listeners.
 */
package app.rennerix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util.AppLog;

import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelProvider;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelStateListener;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbInputListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UsbChannelManager implements UsbInputListener {
    private static final String TAG = "h";

    /**
     * Delay in ms before a closed channel's entry is removed, counted from the arrival of a frame
     * addressed to it.
     */
    private static final long IDLE_CHANNEL_CLOSE_DELAY = 1000;
    // upper bound of undecoded bytes kept between inputs
    private static final int MAX_PENDING_BYTES = 81920;

    private UsbChannelProvider provider;
    private HandlerThread syncThread;
    private Handler syncHandler;
    private PacketCodec codec;

    /**
     * Keyed by source and target without the type, so a later channel on the same ports replaces
     * the earlier entry.
     */
    private ConcurrentHashMap<String, UsbChannel> channels = new ConcurrentHashMap<>();
    private HashSet<UsbChannelStateListener> stateListeners = new HashSet<>();

    private boolean providerReady = false;

    private UsbChannelManager() {}

    private static volatile UsbChannelManager instance;
    /**
     * Double-checked locking; the volatile field makes the fully built manager visible to other
     * threads.
     */
    public static final UsbChannelManager getInstance() {
        if (instance == null) {
            synchronized (UsbChannelManager.class) {
                if (instance == null) {
                    instance = new UsbChannelManager();
                }
            }
        }
        return instance;
    }

    public void addStateListener(UsbChannelStateListener listener) {
        stateListeners.add(listener);
    }

    private void notifyStateChange(boolean isReady) {
        for (UsbChannelStateListener listener : stateListeners) {
            listener.onUsbChannelStateChange(isReady);
        }
    }

    /**
     * The handler only runs posted runnables, such as delayed channel removals; its handleMessage
     * adds nothing.
     */
    private void startSyncThread() {
        syncThread = new HandlerThread("UsbChannelStateSyncer");
        syncThread.start();
        syncHandler = new Handler(syncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    protected HandlerThread getSyncThread() {
        return syncThread;
    }

    public synchronized void setProvider(UsbChannelProvider provider) {
        AppLog.debug(TAG, "setUsbChannelProvider, provider=" + provider);
        if (provider == null) {

            this.provider = provider;
            providerReady = false;

            // Closing each channel also removes its timer messages before the sync thread is quit
            // below.
            for (UsbChannel usbChannel : channels.values()) {
                usbChannel.close();
            }
            channels.clear();

            stopSyncThread();
            pendingBytes = null;

        } else {

            this.provider = provider;
            codec = new PacketCodec(this.provider.getUseVersion());
            providerReady = true;

            stopSyncThread();
            // Any previous sync thread is quit before a new one starts, so there is at most one
            // live sync looper.
            startSyncThread();
            provider.observeInput(this);
        }
        notifyStateChange(providerReady);
    }

    private void stopSyncThread() {
        // quit thread
        if (syncThread != null) {
            // quitSafely still runs messages already due but drops those scheduled later, such as
            // pending delayed removals.
            syncThread.quitSafely();
        }
    }

    private byte[] pendingBytes;
    @Override
    public void onUsbInput(byte[] buffer, int len) {
        if (buffer == null || buffer.length == 0) {
            AppLog.debug(TAG, "onUsbInput! null buffer");
            return;
        }
        if (len <= 0 || len > buffer.length) {
            AppLog.debug(TAG, "onUsbInput! invalid buffer len: " + len);
            return;
        }

        // parseFrames receives the saved undecoded bytes from earlier calls along with the new
        // buffer.
        List<PacketCodec.Frame> packets = codec.parseFrames(buffer, len, pendingBytes);
        // When nothing decodes, the buffer is saved: copied on the first failure, appended after
        // that. For example, 100 saved bytes plus a 50-byte buffer give 150. If the saved bytes
        // already exceed 81920, both they and the new buffer are dropped.
        if (packets == null || packets.size() == 0) {
            AppLog.debug(TAG, "onUsbInput! decode failure, no data");
            if (pendingBytes == null) {
                pendingBytes = Arrays.copyOfRange(buffer, 0 , len);
            } else {
                if (pendingBytes.length > MAX_PENDING_BYTES) {
                    AppLog.warn(TAG, "too many data could not decoded.");
                    pendingBytes = null;
                } else {
                    byte[] joined = new byte[pendingBytes.length + len];
                    codec.copyBytes(pendingBytes, joined, 0);
                    codec.copyBytes(buffer, joined, pendingBytes.length, len);
                    pendingBytes = joined;
                }
            }
            return;
        } else {
            // Any successful decode discards the saved bytes.
            pendingBytes = null;
        }

        for (PacketCodec.Frame packet : packets) {
            String channelKey = channelKey(packet.sourceId, packet.targetId);
            UsbChannel usbChannel = channels.get(channelKey);

            if (usbChannel == null) {
                // The first frame for an unknown key creates a channel with that frame's type, and
                // its payload goes to a new UsbSocketBridge rather than to handleInput.
                usbChannel = createChannel(packet.sourceId, packet.targetId, packet.type);
                new UsbSocketBridge(usbChannel, packet.sourceId, packet.targetId, packet.payload, packet.payload.length);
            } else {
                if (usbChannel.isOpen()) {
                    usbChannel.handleInput(packet);
                } else {
                    // Frames for a closed channel are dropped and its entry is removed after
                    // IDLE_CHANNEL_CLOSE_DELAY; each such frame posts another removal.
                    syncHandler.postDelayed(() -> channels.remove(channelKey), IDLE_CHANNEL_CLOSE_DELAY);
                }
            }
        }
    }

    /**
     * Create and register a channel of type 0 for the given source and target port
     */
    public UsbChannel getChannel(int sourcePort, int targetPort) {
        // Replaces any channel already registered under the same ports.
        return createChannel(sourcePort, targetPort, 0);
    }

    public UsbChannel createChannel(int sourcePort, int targetId, int channelType) {
        // Needs a non-null provider and a started sync thread, since the channel reads the
        // provider's version and builds its Handler on that looper.
        UsbChannel usbChannel = new UsbChannel(provider, sourcePort, targetId, channelType);
        channels.put(channelKey(sourcePort, targetId), usbChannel);
        return usbChannel;
    }

    private String channelKey(int sourcePort, int targetPort) {
        return sourcePort + "-" + targetPort;
    }

}
