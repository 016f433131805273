package com.motorola.mobiledesktop.service;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import app.remote.RemoteClientRepository;

/**
 * Where the service helpers publish the client connected to a service (null when it goes): the
 * per-service LiveData of app.remote.RemoteClientRepository, observed by R4Apis and
 * ConnectionConfirmViewModel. The helpers call it under three names.
 */
public final class RdpConnectionStore {
    private RdpConnectionStore() {
    }

    public static void putClient(int serviceId, RemoteClient client) {
        RemoteClientRepository.getInstance().postClient(serviceId, client);
    }

    public static void saveClient(int serviceId, RemoteClient client) {
        putClient(serviceId, client);
    }

    public static void storeClient(int serviceId, RemoteClient client) {
        putClient(serviceId, client);
    }
}
