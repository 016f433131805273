/*
 * Declares the remote-device table operations: insert, update, deletion by sn or by real device
 * id, listing, and lookup of sn by real device id.
 */
package com.motorola.mobiledesktop.db;

import java.util.List;

import app.device.entity.RemoteDevice;

/**
 * Table remote_device; implemented by app.device.entity.RemoteDeviceRoomDao.
 */
public interface RemoteDeviceDao {
    void insert(RemoteDevice device);

    void update(RemoteDevice device);

    void deleteBySn(String sn);

    void deleteByRealDeviceId(String realDeviceId);

    List<RemoteDevice> getDevices();

    String getSn(String realDeviceId);
}
