/*
 * Tracks which remote clients currently run one of the watched RDP or streaming services and
 * mirrors the first of them into the desktop tile. ReadyForServiceMgr state events add or remove
 * entries, and RdpServiceHelper failures remove them. Each change recomputes the tile through
 * notifyClientsChanged. Because the map is sorted by service id, the tile shows the client with
 * the lowest tracked service id.
 */
package app.rdp;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.BaseServiceHelper;
import com.motorola.mobiledesktop.service.IServiceStatusListener;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.mobiledesktop.service.ReadyForServiceMgr;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TileManager implements IServiceStatusListener, ReadyForServiceMgr.R4ServiceStateListener {

    private final String tag = "TileManager";

    private static volatile TileManager instance;
    private final MotoDesktopCoreManager motoCoreManager;
    private final BaseServiceHelper rdpServiceHelper;
    private final ReadyForServiceMgr readyForServiceMgr;
    /**
     * State events for any service id outside this list are ignored.
     */
    private final List<Integer> serviceIds = Arrays.asList(1, 3, 13, 15, 20);
    // Keys are the device id followed by a 4-digit service id; entries are ordered by service id.
    private final Map<String, RemoteClient> clients = new TreeMap<>((k1, k2) -> {
        int id1 = parseServiceId(k1);
        int id2 = parseServiceId(k2);

        int cmp = Integer.compare(id1, id2);
        // Ties on service id fall back to comparing whole keys, so two devices running the same
        // service keep separate entries.
        return cmp != 0 ? cmp : k1.compareTo(k2);
    });

    private TileManager(Context context) {
        motoCoreManager = MotoDesktopCoreManager.getInstance(context.getApplicationContext());
        rdpServiceHelper = RdpServiceHelper.getInstance(context.getApplicationContext());
        rdpServiceHelper.addServiceStatusListener(this);
        readyForServiceMgr = ReadyForServiceMgr.getInstance(context.getApplicationContext());
        readyForServiceMgr.addStateListener(this);
    }

    private int parseServiceId(String key) {
        int ret = -1;
        if (TextUtils.isEmpty(key)) {
            return ret;
        }

        // Takes the last four characters, which hold the zero-padded id added by clientKey:
        // "dev0013" gives 13.
        key = key.substring(key.length() - 4);
        ret = Integer.parseInt(key);

        return ret;
    }

    @Override
    public void onConnect(RemoteClient remoteClient) {

    }

    @Override
    public void onStart(RemoteClient remoteClient) {

    }

    @Override
    public void onStop(RemoteClient remoteClient) {

    }

    @Override
    public void onFailure(RemoteClient remoteClient, int code, String msg) {
        if (remoteClient == null) return;

        // Uses the same key as the state listener, so a failure removes the entry that listener
        // added.
        String keyName = clientKey(remoteClient);
        RemoteClient removeClient = clients.remove(keyName);
        if (removeClient != null) {
            notifyClientsChanged();
        }
    }

    @Override
    public void onR4ServiceStateChanged(String serviceName, int serviceId, boolean running, RemoteClient remoteClient) {
        if (remoteClient == null) return;
        if (!serviceIds.contains(serviceId)) return;

        if (running) {
            // put replaces an entry for the same device and service, and the tile is refreshed
            // even when nothing new was added.
            clients.put(clientKey(remoteClient), remoteClient);
            notifyClientsChanged();
        } else {
            if (clients.remove(clientKey(remoteClient)) != null) {
                notifyClientsChanged();
            }
        }
    }

    public static TileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TileManager.class) {
                if (instance == null) {
                    instance = new TileManager(context);
                }
            }
        }

        return instance;
    }

    private void notifyClientsChanged() {
        String clientName = "";
        boolean appStreaming = false;
        boolean rdpRemoteClient = false;
        // Only the first entry in sorted order is read, so service id 1 wins over the streaming
        // ids. With entries for ids 3 and 1, the tile shows the id 1 client with rdp true and
        // streaming false.
        for (String key : clients.keySet()) {
            RemoteClient remoteClient = clients.get(key);
            if (remoteClient == null) {
                continue;
            }

            clientName = remoteClient.getDeviceName();
            int serviceId = remoteClient.getServiceId();
            if (serviceId == 1) {
                rdpRemoteClient = true;
            } else {
                appStreaming = true;
            }
            break;
        }

        // An empty map sends false, false and an empty name, which clears the tile.
        motoCoreManager.updateTileState(rdpRemoteClient, appStreaming, clientName);
    }

    private String clientKey(RemoteClient remoteClient) {
        if (remoteClient != null) {
            // Device id "abc" with service 13 gives the key "abc0013".
            return remoteClient.getDeviceId() + String.format("%04d", remoteClient.getServiceId());
        }

        return null;
    }
}
