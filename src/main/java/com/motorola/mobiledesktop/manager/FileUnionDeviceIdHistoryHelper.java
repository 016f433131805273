/*
 * Links a file-transfer device id to the other ids the same device later appears under, so a
 * transfer can be matched back to the id it started with. startTracking opens a group seeded with
 * the given id and registers for discovery updates. Each update runs on a single background
 * thread, records id-to-MAC pairs for file-explorer-capable PCs and merges them into the groups.
 * Once no files are transferring, the listener unregisters itself and all state is cleared.
 */
package com.motorola.mobiledesktop.manager;

import app.runtime.ShareTransferManager;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.pc.DeviceBean;
import fileunion.util.DeviceInfo;

import app.util.AppLog;
import app.util.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUnionDeviceIdHistoryHelper {
    private static volatile FileUnionDeviceIdHistoryHelper instance;
    /**
     * Maps each discovered device id to its MAC address, so groups can be linked through a shared
     * id or MAC.
     */
    private final HashMap<String, String> deviceIdMap = new HashMap<>();
    /**
     * Runs discovery updates one at a time, off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Each set starts with the id passed to startTracking, and insertion order keeps that id
     * first.
     */
    private final List<Set<String>> deviceIdGroups = new ArrayList<>();

    private FileUnionDeviceIdHistoryHelper() {
    }

    public static FileUnionDeviceIdHistoryHelper getInstance() {
        if (instance == null) {
            synchronized (FileUnionDeviceIdHistoryHelper.class) {
                if (instance == null) {
                    instance = new FileUnionDeviceIdHistoryHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Adds both sides of any map entry whose id or MAC is already in a group; for example, group
     * {A} with entry A to M becomes {A, M}.
     */
    private void mergeGroups() {
        for (Set<String> group : deviceIdGroups) {
            for (Map.Entry<String, String> entry : deviceIdMap.entrySet()) {
                if (group.contains(entry.getKey()) || group.contains(entry.getValue())) {
                    group.add(entry.getKey());
                    group.add(entry.getValue());
                }
            }
        }
    }

    private MotoDiscoveryManager.DeviceListListener deviceListListener = new MotoDiscoveryManager.DeviceListListener() {
        @Override
        public void onDeviceListChanged(List<DeviceBean> deviceList) {
            executor.execute(() -> {
                // Takes the same monitor as startTracking, so the map and the groups change under
                // one lock.
                synchronized (FileUnionDeviceIdHistoryHelper.this) {
                List<DeviceBean> displayList = new ArrayList<>();
                List<DeviceBean> pcList = MotoDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext()).getDeviceListByServiceId(2);
                displayList.addAll(ShareTransferManager.filterDevices(DeviceInfo.getLocal(MobileDesktopApplication.getAppContext()), pcList));
                for (DeviceBean pc : displayList) {
                    if (pc.isFileEx()) {
                        deviceIdMap.put(pc.getId(), pc.getMacAddress());
                    }
                }
                mergeGroups();
                // Tracking ends at the first update after transfers finish; a later startTracking
                // registers the listener again.
                if (!ServiceUtils.isFilesTransferring(MobileDesktopApplication.getAppContext())) {
                    MotoDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext()).removeDeviceListListener(deviceListListener);
                    deviceIdMap.clear();
                    deviceIdGroups.clear();
                }
                }
            });
        }
    };

    public synchronized void startTracking(String deviceId) {
        AppLog.info("FileUnionDeviceIdHistoryHelper", "startTransferDeviceId deviceId : " + deviceId);
        Set<String> newGroup = new LinkedHashSet<>();
        newGroup.add(deviceId);
        deviceIdGroups.add(newGroup);
        mergeGroups();
        MotoDiscoveryManager.getInstance(MobileDesktopApplication.getAppContext()).addDeviceListListener(deviceListListener);
    }

    public String getOriginalDeviceId(String currentId) {
        for (Set<String> group : deviceIdGroups) {
            if (group.contains(currentId)) {
                // The first element is the id that started the group; when no group holds
                // currentId, an empty string is returned.
                String first = group.stream().findFirst().get();
                AppLog.debug("FileUnionDeviceIdHistoryHelper", "getOriginalDeviceId deviceId : " + currentId + " , original deviceId " + first);
                return first;
            }
        }
        return "";
    }
}
