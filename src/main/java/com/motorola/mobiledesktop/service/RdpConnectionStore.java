package com.motorola.mobiledesktop.service;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

import app.remote.RemoteClientRepository;

/**
 * Where the service helpers publish the client connected to a service (null when it goes): the
 * per-service LiveData of app.remote.RemoteClientRepository, observed by R4Apis and
 * ConnectionConfirmViewModel.
 */
public final class RdpConnectionStore {
    private RdpConnectionStore() {
    }

    public static void putClient(int serviceId, RemoteClient client) {
        RemoteClientRepository.getInstance().postClient(serviceId, client);
    }
}
