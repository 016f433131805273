/*
 * Declares the paired-device table operations: insert, update, delete by device id, update of key
 * and sn, a row count, listing, secret-key lookup and lookup by sn.
 */
package com.motorola.mobiledesktop.db;

import java.util.List;

import app.device.entity.PairedDevice;

/**
 * Table paired_device; implemented by app.device.entity.PairedDeviceRoomDao.
 */
public interface PairedDeviceDao {
    void insert(PairedDevice device);

    void update(PairedDevice device);

    void delete(String deviceId);

    void updateBySn(String deviceId, String secretKey, String sn);

    int getPairedDeviceCount();

    List<PairedDevice> getPairedDevices();

    String getSecretKey(String deviceId);

    PairedDevice getPairedDeviceBySn(String sn);
}
