/*
 * Process-wide store that exposes the latest RemoteClient for each client id as LiveData;
 * postClient creates the holder on first use and apply just delegates to it.
 */
package app.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import java.util.HashMap;
import java.util.Map;

public class RemoteClientRepository {
    private Map<Integer, MutableLiveData<RemoteClient>> liveClients = new HashMap<>();

    private static class SingletonHolder {
        /**
         * Built lazily on the first getInstance call through class initialization, which the JVM
         * runs once.
         */
        private static final RemoteClientRepository instance = new RemoteClientRepository();
    }

    public static RemoteClientRepository getInstance() {
        return SingletonHolder.instance;
    }

    private RemoteClientRepository() {
    }

    public LiveData<RemoteClient> observeClient(int clientId) {
        // Returns null for an id that has never been passed to postClient.
        return this.liveClients.get(Integer.valueOf(clientId));
    }

    public void postClient(int clientId, RemoteClient client) {
        MutableLiveData<RemoteClient> liveClient = this.liveClients.get(Integer.valueOf(clientId));
        if (liveClient == null) {
            liveClient = new MutableLiveData<>();
            this.liveClients.put(Integer.valueOf(clientId), liveClient);
        }
        // postValue delivers on the main thread later; if several posts come before delivery,
        // observers see only the last.
        liveClient.postValue(client);
    }

    public void apply(int clientId, RemoteClient client) {
        postClient(clientId, client);
    }
}
