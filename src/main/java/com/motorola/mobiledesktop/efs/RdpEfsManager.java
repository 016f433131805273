/*
 * Process-wide singleton that bridges Java callers to native file-system routines: each public
 * file method normalizes the relative path and forwards it, with the device id, to a native
 * method. The constructor calls nativeInit when the holder class first loads, which happens on the
 * first getInstance call. onDeviceAnnounced records file-system devices by id and notifies the
 * registered disk listeners with the new device.
 */
package com.motorola.mobiledesktop.efs;

import android.text.TextUtils;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RdpEfsManager {
    /**
     * Announced devices keyed by id, so a repeated id replaces the earlier entry; access
     * synchronizes on the map itself.
     */
    private HashMap<Integer, EfsDevice> devices = new HashMap<Integer, EfsDevice>();
    private HashSet<EfsDiskListener> diskListeners = new HashSet<EfsDiskListener>();

    /**
     * Class initialization by the JVM creates the instance lazily and exactly once, without
     * explicit locking.
     */
    private static final class InstanceHolder
    {
        private static final RdpEfsManager INSTANCE = new RdpEfsManager();
    }

    public static RdpEfsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The listener callbacks run on the caller's thread while the set's monitor is held.
     */
    private void notifyDiskAdded(List<EfsFileSystemDevice> devices) {
        synchronized (diskListeners) {
            for (EfsDiskListener l : diskListeners) {
                l.onDiskAdded(devices);
            }
        }
    }

    /**
     * Only the file-system type builds a device; other types are logged and then dropped, neither
     * stored nor reported. Each file-system announcement notifies the listeners with a one-element
     * list.
     */
    private void onDeviceAnnounced(int deviceType, int deviceId, String deviceName) {
        AppLog.debug("RdpEfsManager", "onDeviceAnnounced deviceId: " + deviceId + " deviceName: " + deviceName);
        EfsDevice device;
        switch (deviceType) {
            case EfsDevice.RDPDR_DTYP_FILESYSTEM:
                device = new EfsFileSystemDevice(deviceId, deviceName);
                break;
            default:
                device = null;
        }

        if (device != null) {
            synchronized (devices) {
                devices.put(deviceId, device);
            }
        }

        switch (deviceType) {
            case EfsDevice.RDPDR_DTYP_FILESYSTEM:
                List<EfsFileSystemDevice> fileSystems = new ArrayList<EfsFileSystemDevice>();
                fileSystems.add((EfsFileSystemDevice) device);
                notifyDiskAdded(fileSystems);
                break;
        }
    }

    /**
     * Adds a leading '/' to a non-empty path that does not start with '/' or '.'; "docs/a.txt"
     * becomes "/docs/a.txt", while "./a" and the empty device-root path pass through unchanged.
     */
    private static String toNativePath(String path) {
        if (!TextUtils.isEmpty(path)
                && !path.startsWith("/") && !path.startsWith(".")) {
            path = "/" + path;
        }
        return path;
    }

    public int openFile(int deviceId, String path, boolean writable) {
        return nativeOpenFile(deviceId, toNativePath(path), writable);
    }

    public boolean closeFile(int deviceId, int fileId) {
        return nativeCloseFile(deviceId, fileId);
    }

    /**
     * The native method takes length before offset, the reverse of this method's parameter order.
     */
    public byte[] readFile(int deviceId, int fileId, long position, int length) {
        return nativeReadFile(deviceId, fileId, length, position);
    }

    public int writeFile(int deviceId, int fileId, byte[] data, int offset, long position, int length) {
        return nativeWriteFile(deviceId, fileId, data, offset, position, length);
    }

    public int createFile(int deviceId, String path) {
        return nativeCreateFile(deviceId, toNativePath(path));
    }

    public int deleteFile(int deviceId, String path) {
        return nativeDelete(deviceId, toNativePath(path));
    }

    public int renameFile(int deviceId, String oldPath, String newPath) {
        return nativeRenameFile(deviceId, toNativePath(oldPath), toNativePath(newPath));
    }

    public int createDirectory(int deviceId, String path) {
        return nativeCreateDirectory(deviceId, toNativePath(path));
    }

    public BasicInfo getBasicInfo(int deviceId, String path) {
        return nativeGetBasicInfo(deviceId, toNativePath(path));
    }

    public EfsFileStandardInfo getStandardInfo(int deviceId, String path) {
        return nativeGetStandardInfo(deviceId, toNativePath(path));
    }

    public EfsFile[] listFiles(int deviceId, String path) {
        return nativeListFiles(deviceId, toNativePath(path));
    }

    /**
     * Private, so the holder creates the only instance and native setup runs once.
     */
    private RdpEfsManager() {
        nativeInit();
    }

    private native void nativeInit();

    private native boolean nativeCloseFile(int deviceId, int fileId);
    private native byte[] nativeReadFile(int deviceId, int fileId, int length, long offset);
    private native int nativeWriteFile(int deviceId, int fileId, byte[] data, int offset, long position, int length);
    private native BasicInfo nativeGetBasicInfo(int deviceId, String path);
    private native EfsFileStandardInfo nativeGetStandardInfo(int deviceId, String path);
    private native int nativeRenameFile(int deviceId, String oldPath, String newPath);
    private native int nativeCreateFile(int deviceId, String path);
    private native int nativeDelete(int deviceId, String path);
    private native int nativeOpenFile(int deviceId, String path, boolean writable);
    private native int nativeCreateDirectory(int deviceId, String path);
    private native EfsFile[] nativeListFiles(int deviceId, String path);
}
