/*
 * Holds a fixed set of three integer type codes, filled once at class load.
 */
package devicecache;

import java.util.HashSet;
import java.util.Set;

public class DeviceTypes {
    public static final Set<Integer> TYPES = new HashSet<>();
    static {
        TYPES.add(3);
        TYPES.add(501);
        TYPES.add(2);
    }
}
