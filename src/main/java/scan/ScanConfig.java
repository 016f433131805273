/*
 * Holds scan settings defaulting to no filters, disabled, not scanning and a 10000 ms timeout;
 * only enabled is exposed.
 */
package scan;

import java.util.UUID;

public class ScanConfig {
    private UUID[] serviceUuids = null;
    private String[] names = null;
    private String address = null;
    private boolean enabled = false;
    private boolean scanning = false;
    private long timeoutMillis = 10000;

    public boolean isEnabled() {
        return enabled;
    }
}
