/*
 * An access-ordered LinkedHashMap that keeps at most maxSize entries, dropping the least recently
 * used one after any insertion that exceeds the limit. An evicted BleGattClient value is
 * disconnected first.
 */
package util;

import com.motorola.bleservice.gatt.BleGattClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruCache(int maxSize) {
        // The capacity maxSize / 0.75 rounded up plus one fits maxSize entries under the 0.75 load
        // factor, e.g. maxSize 6 gives 9; true selects access order.
        super((int) Math.ceil(maxSize / 0.75) + 1, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > maxSize && eldest.getValue() instanceof BleGattClient) {
            ((BleGattClient) eldest.getValue()).disconnect(true);
        }
        return size() > maxSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each entry is printed as key:value and a space, in access order.
        for (Map.Entry<K, V> entry : entrySet()) {
            sb.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }
}
