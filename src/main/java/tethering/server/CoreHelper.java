/*
 * Keeps one process-wide helper that runs local-only USB tethering while the core service is
 * connected. When enabled, it finds the USB network interface and runs an IpServer on its own
 * HandlerThread. When that server reports it is up, the helper starts the core's tethering with
 * the server's DHCP ranges. setCoreConnected(true) must come before setUsbLocalOnly(true), because
 * only it creates the tethering manager the server is given. Disabling or disconnecting tears down
 * the server, its thread and the tethering.
 */
package tethering.server;

import android.content.Context;
import android.os.HandlerThread;

import app.util.AppLog;
import app.util.NetUtils;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.tethering.LinkProperties;

/**
 * Runs the local-only USB tethering of newer core services: an IpServer on the USB network
 * interface configures its address, and the core service's DHCP server is started with the
 * IpServer's ranges once the interface is up.
 */
public class CoreHelper {
    private static final String TAG = "CoreHelper";
    /**
     * Matches interface names such as ncm0, rndis1 or usb0.
     */
    private static final String USB_IFACE_REGEX = "ncm\\d|rndis\\d|usb\\d";
    private static CoreHelper instance;

    private final Context context;
    private final DeviceCapabilityManager addressAllocator = new DeviceCapabilityManager();
    private TetheringManagerWrapper tetheringManager;
    private HandlerThread thread;
    private IpServer ipServer;
    private boolean coreConnected;

    private CoreHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CoreHelper(context);
        }
        return instance;
    }

    public synchronized void setCoreConnected(boolean connected) {
        coreConnected = connected;
        if (connected) {
            // A new wrapper is made on each connect; an IpServer that is already running keeps the
            // one it was built with.
            tetheringManager = new TetheringManagerWrapper(MotoDesktopCoreManager.getInstance(context));
        } else {
            stopServer();
        }
    }

    public synchronized void setUsbLocalOnly(boolean enable) {
        AppLog.debug(TAG, "setUsbLocalOnly " + enable + ", core=" + coreConnected);
        if (!enable) {
            stopServer();
            return;
        }
        // Nothing happens before the core is connected, and enabling again while a server exists
        // is a no-op.
        if (!coreConnected || ipServer != null) {
            return;
        }
        String iface = NetUtils.getMatchingInterfaceName(USB_IFACE_REGEX);
        if (iface == null) {
            AppLog.error(TAG, "no USB network interface");
            return;
        }
        thread = new HandlerThread(TAG);
        thread.start();
        ipServer = new IpServer(iface, thread.getLooper(), tetheringManager, new IpServer.Callback() {
            @Override
            public void onStateChanged(IpServer who, int state, int errorCode) {
                AppLog.debug(TAG, "onStateChanged " + state + ", error " + errorCode);
                // 2: the interface is up as a local-only hotspot.
                if (state == 2 && errorCode == 0) {
                    // Any other state or a nonzero error only logs; the ranges come from the
                    // server that reported the change.
                    tetheringManager.startTethering(who.getDhcpRanges());
                }
            }

            @Override
            public void onLinkPropertiesChanged(IpServer who, LinkProperties lp) {
                AppLog.debug(TAG, "onLinkPropertiesChanged " + lp);
            }

            @Override
            public void onTetheringRestart(boolean intendLocalHotspot) {
                // who() takes the helper's lock, so this reads the current server; it is null
                // after stopServer, and a restart that arrives late is then ignored.
                IpServer server = who();
                if (intendLocalHotspot && server != null) {
                    server.sendMessage(IpServer.CMD_TETHER_REQUESTED);
                }
            }
        }, addressAllocator);
        ipServer.start();
        ipServer.sendMessage(IpServer.CMD_TETHER_REQUESTED);
    }

    private synchronized IpServer who() {
        return ipServer;
    }

    private void stopServer() {
        if (ipServer != null) {
            ipServer.sendMessage(IpServer.CMD_TETHER_UNREQUESTED);
            ipServer.quit();
            ipServer = null;
            // quitSafely still delivers messages already due, so the unrequest sent above can be
            // handled before the looper ends.
            thread.quitSafely();
            thread = null;
            if (tetheringManager != null) {
                tetheringManager.setTetheringEnabled(false);
            }
        }
    }
}
