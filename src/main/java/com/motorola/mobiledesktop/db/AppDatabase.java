package com.motorola.mobiledesktop.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database of devices: paired PCs, remote devices, the last device connected per
 * service and Wi-Fi display sinks. Its implementation is AppDatabase_Impl, written in the form
 * Room generates, over the DAO implementations checked in under app.device.entity.
 */
public abstract class AppDatabase extends RoomDatabase {
    static final String DB_NAME = "mobile_desktop.db";
    static final int VERSION = 1;
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract PairedDeviceDao pairedDeviceDao();

    public abstract RemoteDeviceDao remoteDeviceDao();

    public abstract ConnectedDeviceDao connectedDeviceDao();

    public abstract WfdConnectedDeviceDao wfdConnectedDeviceDao();
}
