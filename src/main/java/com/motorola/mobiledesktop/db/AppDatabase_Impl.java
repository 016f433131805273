/*
 * Builds the SQLite side of AppDatabase. createOpenHelper gives Room a delegate that creates all
 * four tables from CREATE and drops them by the names in TABLES. On open it stores the database
 * and starts invalidation tracking over the same table list. clearAllTables empties every table in
 * one transaction. Each DAO getter creates its DAO once per database on first use and shares it
 * afterwards.
 */
package com.motorola.mobiledesktop.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.device.entity.PairedDeviceRoomDao;
import app.device.entity.RemoteDeviceRoomDao;
import app.device.entity.WfdConnectedDeviceDaoImpl;

/**
 * Room's implementation of AppDatabase (found by Room.databaseBuilder under this name): the
 * schema of the four tables and the DAO instances.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * This order drives dropping, deleting and invalidation tracking. A table added to CREATE must
     * also be added here, or it is skipped by all three.
     */
    private static final String[] TABLES = {"paired_device", "remote_device", "connected_device", "wfd_connected_device"};
    /**
     * connected_device is keyed on the pair (sn, serviceId), so one device can have one row per
     * service. The other three tables use a single-column key.
     */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `paired_device` (`deviceId` TEXT NOT NULL, `secretKey` TEXT, `deviceName` TEXT, `time` INTEGER NOT NULL, `nonceDeviceId` TEXT, `sn` TEXT, PRIMARY KEY(`deviceId`))",
            "CREATE TABLE IF NOT EXISTS `remote_device` (`realDeviceId` TEXT NOT NULL, `sn` TEXT, `nonceDeviceId` TEXT, `deviceName` TEXT, `secretKey` TEXT, `time` INTEGER NOT NULL, `paired` INTEGER NOT NULL, `clipAutoShare` INTEGER NOT NULL, PRIMARY KEY(`realDeviceId`))",
            "CREATE TABLE IF NOT EXISTS `connected_device` (`deviceId` TEXT, `deviceName` TEXT, `sn` TEXT, `serviceId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`sn`, `serviceId`))",
            "CREATE TABLE IF NOT EXISTS `wfd_connected_device` (`deviceAddr` TEXT NOT NULL, `deviceName` TEXT, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`deviceAddr`))"};

    private volatile PairedDeviceDao pairedDeviceDao;
    private volatile RemoteDeviceDao remoteDeviceDao;
    private volatile ConnectedDeviceDao connectedDeviceDao;
    private volatile WfdConnectedDeviceDao wfdConnectedDeviceDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // VERSION is 1, and the delegate supplies no migration.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            // No extra setup runs after the tables are first created.
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // mDatabase must be set before the tracker starts, because the tracker works on
                // the opened database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, "mobile_desktop_v1", "mobile_desktop_v1"))
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; only the four names in TABLES are
        // tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs share one transaction, so the tables are emptied together or not at all.
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            // endTransaction in finally rolls everything back if an exception skipped
            // setTransactionSuccessful.
            endTransaction();
        }
    }

    @Override
    public PairedDeviceDao pairedDeviceDao() {
        // Double-checked creation under this. The volatile field lets other threads see a fully
        // built DAO, and the database keeps one instance per DAO.
        if (pairedDeviceDao == null) {
            synchronized (this) {
                if (pairedDeviceDao == null) {
                    pairedDeviceDao = new PairedDeviceRoomDao(this);
                }
            }
        }
        return pairedDeviceDao;
    }

    @Override
    public RemoteDeviceDao remoteDeviceDao() {
        if (remoteDeviceDao == null) {
            synchronized (this) {
                if (remoteDeviceDao == null) {
                    remoteDeviceDao = new RemoteDeviceRoomDao(this);
                }
            }
        }
        return remoteDeviceDao;
    }

    @Override
    public ConnectedDeviceDao connectedDeviceDao() {
        if (connectedDeviceDao == null) {
            synchronized (this) {
                if (connectedDeviceDao == null) {
                    connectedDeviceDao = new ConnectedDeviceRoomDao(this);
                }
            }
        }
        return connectedDeviceDao;
    }

    @Override
    public WfdConnectedDeviceDao wfdConnectedDeviceDao() {
        if (wfdConnectedDeviceDao == null) {
            synchronized (this) {
                if (wfdConnectedDeviceDao == null) {
                    wfdConnectedDeviceDao = new WfdConnectedDeviceDaoImpl(this);
                }
            }
        }
        return wfdConnectedDeviceDao;
    }
}
