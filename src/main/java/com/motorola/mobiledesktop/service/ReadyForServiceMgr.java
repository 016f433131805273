/*
 * Keeps a single shared record of which remote devices use which service ids. addService and
 * removeService run on a single-thread executor, so the client list is only changed on that
 * thread. That thread also switches service capabilities off and on, and sends check-in online or
 * offline messages as the number of clients in use changes. State changes go through a second
 * executor, which keeps the set of active services and replays it to each listener that registers
 * later.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import app.util.AppLog;
import app.util.DeviceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ReadyForServiceMgr {
    private static volatile ReadyForServiceMgr instance = null;

    private Context context;
    private List<RemoteClient> clients;
    private DeviceHelper deviceMatcher;
    private ExecutorService executor;
    private ExecutorService notifyExecutor;

    /**
     * Both sets are only read or changed on notifyExecutor.
     */
    private HashSet<R4ServiceStateListener> listeners = new HashSet<R4ServiceStateListener>();
    private HashSet<ServiceEntry> activeServices = new HashSet<ServiceEntry>();

    public interface R4ServiceStateListener {
        public void onR4ServiceStateChanged(String deviceId, int serviceId, boolean connected, RemoteClient client);
    }

    /**
     * Equality uses the device id and service id and ignores the client, so removing a newly built
     * entry drops the entry stored when the service was added.
     */
    private static class ServiceEntry {
        public final String deviceId;
        public final int serviceId;
        public final RemoteClient client;

        public ServiceEntry(String devId, int servId, RemoteClient remoteClient) {
            deviceId = devId;
            serviceId = servId;
            client = remoteClient;
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof ServiceEntry) && TextUtils.equals(deviceId, ((ServiceEntry) other).deviceId)
                    && serviceId == ((ServiceEntry) other).serviceId;
        }

        @Override
        public int hashCode() {
            return deviceId.hashCode() + serviceId;
        }
    }

    public ReadyForServiceMgr(Context context) {
        this.context = context.getApplicationContext();

        this.deviceMatcher = DeviceHelper.getInstance();
        this.clients = new ArrayList<RemoteClient>();

        this.executor = Executors.newSingleThreadExecutor();
        this.notifyExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Lazily creates the shared instance with double-checked locking on a volatile field.
     */
    public static ReadyForServiceMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (RdpServiceHelper.class) {
                if (instance == null) {
                    instance = new ReadyForServiceMgr(context);
                }
            }
        }
        return instance;
    }

    /**
     * Devices are matched with isSameDevice rather than by object. A client is dropped once none
     * of its services is in use. The loop stops right after that removal, so the list is never
     * changed while it is still being iterated.
     */
    public void removeService(final RemoteClient client, final int serviceId) {
        executor.execute(() -> {
            AppLog.debug("ReadyForServiceMgr", "removeInUseService serviceId:" + serviceId + ", client:" + client);

            if (client == null) {
                AppLog.error("ReadyForServiceMgr", "removeInUseService client is null!");
                return;
            }

            for (RemoteClient clientInSet : clients) {
                boolean isSame = deviceMatcher.isSameDevice(context,
                        clientInSet.getDeviceId(),
                        client.getDeviceId());
                if (isSame) {
                    AppLog.debug("ReadyForServiceMgr", "removeInUseService existClient:" + clientInSet);
                    clientInSet.removeFromUsingServiceSet(serviceId);
                    if (!clientInSet.isServiceUsing()) {
                        clients.remove(clientInSet);
                        AppLog.debug("ReadyForServiceMgr", "No service using");
                    }
                    break;
                }
            }

            int servicesCount = 0;
            for (RemoteClient clientInSet : clients) {
                if (clientInSet.isServiceUsing()) {
                    servicesCount++;
                }
            }
            // Offline is sent on every removal that leaves no client in use.
            if (servicesCount == 0) {
                CheckinManager.getInstance(context).sendOffline();
            }

            notifyStateChanged(client.getDeviceId(), serviceId, false, client);

            // Service 1 regains its capability only when the connect type is 0; every other
            // service always regains it.
            if (serviceId == 1) {
                if (ConnectStateManager.getInstance(context).getConnectType() == 0) {
                    ReadyForCapabilityManager.getInstance(context).setCapability(serviceId, true);
                }
            } else {
                ReadyForCapabilityManager.getInstance(context).setCapability(serviceId, true);
            }
        });
    }

    /**
     * A matching device gets the service added to its existing entry. Otherwise the passed client
     * object itself, not a copy, is marked and stored.
     */
    public void addService(final RemoteClient client, final int serviceId) {
        executor.execute(() -> {
            AppLog.debug("ReadyForServiceMgr", "addInUseService serviceId:" + serviceId + ", client:" + client);
            boolean exist = false;
            for (RemoteClient clientInSet : clients) {
                boolean isSame = deviceMatcher.isSameDevice(context,
                        clientInSet.getDeviceId(),
                        client.getDeviceId());
                if (isSame) {
                    exist = true;
                    AppLog.debug("ReadyForServiceMgr", "addInUseService existClient:" + clientInSet);
                    clientInSet.addToUsingServiceSet(serviceId);
                    break;
                }
            }
            AppLog.debug("ReadyForServiceMgr", "addInUseService exist:" + exist);
            if (!exist) {
                RemoteClient newClient = client;
                newClient.addToUsingServiceSet(serviceId);
                clients.add(newClient);
            }
            notifyStateChanged(client.getDeviceId(), serviceId, true, client);

            // Service 15 is the only one whose capability is left unchanged when added.
            if (serviceId != 15) {
                ReadyForCapabilityManager.getInstance(context).setCapability(serviceId, false);
            }

            int servicesCount = 0;
            for (RemoteClient clientInSet : clients) {
                if (clientInSet.isServiceUsing()) {
                    servicesCount++;
                }
            }
            // Online is sent whenever exactly one client is in use after the add, including when
            // another service is added to that same client.
            if (servicesCount == 1) {
                CheckinManager.getInstance(context).sendOnline();
            }
        });
    }

    /**
     * Copies the list on the executor thread and waits up to one second. If the wait times out,
     * the result holds whatever clones were added by then, which may be none. The local list is
     * locked because the executor may still fill it after the wait ends.
     */
    public List<RemoteClient> getClients() {
        final List<RemoteClient> clients = new ArrayList<RemoteClient>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        executor.execute(() -> {
            final List<RemoteClient> copy = new ArrayList<RemoteClient>();
            for (int i = 0; i < this.clients.size(); i++) {
                copy.add(this.clients.get(i).clone());
            }
            synchronized (clients) {
                clients.addAll(copy);
            }
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLog.error("ReadyForServiceMgr", "getServiceInUseClientList error", e);
        }
        synchronized (clients) {
            return new ArrayList<RemoteClient>(clients);
        }
    }

    /**
     * Runs on the notify thread, so it sees a consistent set; the new listener at once gets a
     * connected event for each service already active. Null is ignored.
     */
    public void addStateListener(R4ServiceStateListener listener) {
        notifyExecutor.execute(() -> {
            if (listener != null) {
                listeners.add(listener);

                for (ServiceEntry entry : activeServices) {
                    listener.onR4ServiceStateChanged(entry.deviceId, entry.serviceId, true, entry.client);
                }
            }
        });
    }

    /**
     * The set is updated before listeners are called, so a listener registering during this step
     * gets a replay that already includes the change.
     */
    private void notifyStateChanged(String deviceId, int serviceId, boolean connected, RemoteClient client) {
        notifyExecutor.execute(() -> {

            if (connected) {
                activeServices.add(new ServiceEntry(deviceId, serviceId, client));
            } else {
                activeServices.remove(new ServiceEntry(deviceId, serviceId, client));
            }

            for (R4ServiceStateListener listener : listeners) {
                listener.onR4ServiceStateChanged(deviceId, serviceId, connected, client);
            }
        });
    }
}
