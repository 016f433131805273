/*
 * Composite key made of a client id and a service id, meant for hash-based lookups. equals and
 * hashCode both use the two fields, and a null client id compares safely through Objects.equals.
 */
package com.motorola.mobiledesktop.connectivity.bean;

import java.util.Objects;

public class ClientServiceKey {
    private String clientId;
    private int serviceId;

    public ClientServiceKey(String clientId, int serviceId) {
        this.clientId = clientId;
        this.serviceId = serviceId;
    }

    /**
     * Requires the exact same class, so an instance of a subclass is never equal to a base
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClientServiceKey that = (ClientServiceKey) o;
        return serviceId == that.serviceId && Objects.equals(clientId, that.clientId);
    }

    public String getClientId() {
        return clientId;
    }

    public int getServiceId() {
        return serviceId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientId, serviceId);
    }

    /**
     * Both fields feed hashCode, so changing them while the key sits in a HashMap or HashSet makes
     * it impossible to find.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        return "ClientServiceKey{" +
                "clientId='" + clientId + '\'' +
                ", serviceId=" + serviceId +
                '}';
    }
}
