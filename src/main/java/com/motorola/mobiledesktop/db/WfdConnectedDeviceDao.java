/*
 * Declares the Wi-Fi display sink table operations: insert, update, delete, lookup by address, the
 * last connected and the connecting sink, and the full list.
 */
package com.motorola.mobiledesktop.db;

import java.util.List;

import app.device.entity.WfdConnectedDevice;

/**
 * Table wfd_connected_device; implemented by app.device.entity.WfdConnectedDeviceDaoImpl.
 */
public interface WfdConnectedDeviceDao {
    void insert(WfdConnectedDevice device);

    void update(WfdConnectedDevice device);

    void delete(WfdConnectedDevice device);

    WfdConnectedDevice findByDeviceAddr(String addr);

    WfdConnectedDevice getLastConnectedDevice();

    WfdConnectedDevice getConnectingdDevice();

    List<WfdConnectedDevice> getConnectedDeviceList();
}
