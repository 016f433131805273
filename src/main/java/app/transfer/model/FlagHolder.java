/*
 * Serializable holder for one boolean flag, fixed at construction and read through isEnabled.
 */
package app.transfer.model;

import java.io.Serializable;

public class FlagHolder implements Serializable {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
