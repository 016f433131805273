package com.motorola.mobiledesktop.db;

import java.util.List;

import app.device.entity.ConnectedDevice;

/**
 * Table connected_device: the last device connected per service; implemented by
 * ConnectedDeviceRoomDao.
 */
public interface ConnectedDeviceDao {
    void insert(ConnectedDevice device);

    void update(ConnectedDevice device);

    ConnectedDevice findBySnAndServiceId(String sn, int serviceId);

    ConnectedDevice getLastConnectedDeviceIdByServiceId(int serviceId);

    List<ConnectedDevice> getConnectedDevices();
}
