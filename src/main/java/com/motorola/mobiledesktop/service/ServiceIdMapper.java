/*
 * A singleton that holds service-id mappings: a flat table keyed by the service id as a string,
 * and per-device tables keyed by device id. The flat table starts with fixed entries and can be
 * read or changed through getMapping and setMapping. lookup consults only the per-device tables
 * and falls back to 1 when there is no matching entry.
 */
package com.motorola.mobiledesktop.service;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceIdMapper {

    /**
     * Keys are service ids turned into strings, so callers must use String.valueOf(id) when
     * reading the map.
     */
    private Map<String, Integer> idMapping = new HashMap<String, Integer>() {{
        put(String.valueOf(1), 5);
        put(String.valueOf(3), 1);
        put(String.valueOf(13), 1);
        put(String.valueOf(9), 2);
        put(String.valueOf(15), 7);
        put(String.valueOf(2), 3);
        put(String.valueOf(18), 1);
        put(String.valueOf(20), 1);
        put(String.valueOf(16), 2);
        put(String.valueOf(5), 1);
    }};
    /**
     * Outer key is a device id, and each inner map uses the same string keys as idMapping.
     */
    private final Map<String, Map<String, Integer>> nestedMappings = new HashMap<>();

    private static class SingletonHolder {
        private static final ServiceIdMapper instance = new ServiceIdMapper();
    }

    public static ServiceIdMapper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the live map, so changes made by callers also change what later callers see.
     */
    public Map<String, Integer> getMapping() {
        return idMapping;
    }

    private ServiceIdMapper() {
    }

    /**
     * Overwrites any existing entry for residentService.
     */
    public void setMapping(int residentService, int publicService) {
        idMapping.put(String.valueOf(residentService), publicService);
    }

    public void putNestedMapping(String deviceId, Map<String, Integer> map) {
        nestedMappings.put(deviceId, map);
    }

    /**
     * Example: after putNestedMapping("d1", {"5": 3}), lookup(5, "d1") returns 3, while lookup(5,
     * "d2") and lookup(7, "d1") both return 1.
     */
    public int lookup(int serviceId, String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && nestedMappings.containsKey(deviceId)) {
            Map<String, Integer> deviceMappings = nestedMappings.get(deviceId);
            if (deviceMappings != null && deviceMappings.containsKey(String.valueOf(serviceId))) {
                return deviceMappings.get(String.valueOf(serviceId));
            }
        }

        // idMapping is never consulted here, so the default is always 1.
        return 1;
    }
}
