/*
 * Implements the connected_device DAO by hand. Inserts and updates run inside a database
 * transaction through Room adapters that bind an entity's five columns via bindDevice. Every
 * lookup binds its arguments into a pooled RoomSQLiteQuery and goes through query(), which maps
 * each cursor row to a ConnectedDevice and then closes the cursor and releases the statement. Rows
 * are identified by sn together with serviceId.
 */
package com.motorola.mobiledesktop.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.device.entity.ConnectedDevice;

/**
 * Implements ConnectedDeviceDao over connected_device, keyed by (sn, serviceId), in the manner of
 * the other Room DAOs of app.device.entity.
 */
public final class ConnectedDeviceRoomDao implements ConnectedDeviceDao {
    private final RoomDatabase __db;
    /**
     * A second row with an existing (sn, serviceId) aborts with a constraint error; callers
     * wanting upsert behaviour look the row up with findBySnAndServiceId first.
     */
    private final EntityInsertionAdapter<ConnectedDevice> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<ConnectedDevice> __updateAdapter;

    public ConnectedDeviceRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<ConnectedDevice>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `connected_device` (`deviceId`,`deviceName`,`sn`,`serviceId`,`time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ConnectedDevice entity) {
                bindDevice(statement, entity);
            }
        };
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<ConnectedDevice>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 to 5 take the new values and 6 to 7 take the key, all from the same
                // entity. The WHERE therefore matches the entity's own key: sn "A" and serviceId 2
                // updates only that row, and the key itself cannot be changed this way.
                return "UPDATE OR ABORT `connected_device` SET `deviceId` = ?,`deviceName` = ?,`sn` = ?,`serviceId` = ?,`time` = ? WHERE `sn` = ? AND `serviceId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ConnectedDevice entity) {
                bindDevice(statement, entity);
                bindString(statement, 6, entity.sn);
                statement.bindLong(7, entity.serviceId);
            }
        };
    }

    /**
     * The binding positions 1 to 5 follow the column order of both the INSERT and the UPDATE SET
     * clause.
     */
    private static void bindDevice(SupportSQLiteStatement statement, ConnectedDevice entity) {
        bindString(statement, 1, entity.deviceId);
        bindString(statement, 2, entity.deviceName);
        bindString(statement, 3, entity.sn);
        statement.bindLong(4, entity.serviceId);
        statement.bindLong(5, entity.time);
    }

    /**
     * A null string is bound as SQL NULL rather than passed to bindString.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insert(ConnectedDevice device) {
        // Throws if called from inside a suspending transaction, where this blocking call could
        // deadlock.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ConnectedDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the changed-row count, which is ignored; an entity with no matching
            // row changes nothing and raises no error.
            __updateAdapter.handle(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ConnectedDevice findBySnAndServiceId(String sn, int serviceId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM connected_device WHERE sn = ? AND serviceId = ? LIMIT 1", 2);
        // With a null sn the query tests sn = NULL, which is never true in SQL, so the result is
        // null.
        if (sn == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, sn);
        }
        statement.bindLong(2, serviceId);
        List<ConnectedDevice> devices = query(statement);
        // The result is null when no row matches; LIMIT 1 keeps at most one.
        return devices.isEmpty() ? null : devices.get(0);
    }

    @Override
    public ConnectedDevice getLastConnectedDeviceIdByServiceId(int serviceId) {
        // The newest time wins; rows at times 100 and 200 for service 3 return the one at 200. The
        // order of equal times is not fixed.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM connected_device WHERE serviceId = ? ORDER BY time DESC LIMIT 1", 1);
        statement.bindLong(1, serviceId);
        List<ConnectedDevice> devices = query(statement);
        return devices.isEmpty() ? null : devices.get(0);
    }

    @Override
    public List<ConnectedDevice> getConnectedDevices() {
        // Returns newest first, and an empty list when the table is empty.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM connected_device ORDER BY time DESC", 0));
    }

    private List<ConnectedDevice> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        // false means the result is not wrapped in a copy, and the null means there is no
        // cancellation signal.
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Throws IllegalArgumentException if a column is missing, which surfaces a schema
            // mismatch at once.
            int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
            int deviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
            int sn = CursorUtil.getColumnIndexOrThrow(cursor, "sn");
            int serviceId = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
            int time = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            // The list is presized to the row count.
            List<ConnectedDevice> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ConnectedDevice item = new ConnectedDevice();
                // The text columns are nullable, so isNull is checked first; serviceId and time
                // are NOT NULL and are read directly.
                item.deviceId = cursor.isNull(deviceId) ? null : cursor.getString(deviceId);
                item.deviceName = cursor.isNull(deviceName) ? null : cursor.getString(deviceName);
                item.sn = cursor.isNull(sn) ? null : cursor.getString(sn);
                item.serviceId = cursor.getInt(serviceId);
                item.time = cursor.getLong(time);
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed and the statement returned to RoomSQLiteQuery's pool even on
            // error; the statement must not be used after release.
            cursor.close();
            statement.release();
        }
    }
}
