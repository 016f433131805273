/*
 * Mutable holder for one feature's display state: a service type fixed at construction, an enable
 * flag, a connection state, title and picture resource ids, and a feature-enable flag. Plain
 * setters and getters share these fields with no checks, and isFeatureEnabled and
 * setFeatureEnabled only forward to isFeatureEnable and setFeatureEnable.
 */
package app.feature;

public class FeatureStateItem {
    private boolean enable;
    private int connectState;
    private int serviceType;
    private int titleRes;
    private int picRes;
    /**
     * Starts true, unlike enable, which starts false, so a new item counts as feature-enabled
     * until told otherwise.
     */
    private boolean isFeatureEnable = true;

    /**
     * reqCode becomes serviceType, which has no setter, so it stays constant for the item's life.
     */
    public FeatureStateItem(int reqCode) {
        this.serviceType = reqCode;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFeatureEnable(boolean enable) {
        isFeatureEnable = enable;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isFeatureEnable() {
        return isFeatureEnable;
    }

    @Override
    public String toString() {
        return "FeatureStateItem{" +
                "serviceType=" + serviceType +
                ", isEnable=" + enable +
                ", connectState=" + connectState +
                ", titleRes=" + titleRes +
                ", picRes=" + picRes +
                ", isFeatureEnable=" + isFeatureEnable +
                '}';
    }

    public void setConnectState(int state) {
        connectState = state;
    }

    public void setPicRes(int res) {
        picRes = res;
    }

    public int getPicRes() {
        return picRes;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setTitleRes(int res) {
        titleRes = res;
    }

    public boolean isFeatureEnabled() {
        return isFeatureEnable();
    }

    public void setFeatureEnabled(boolean enable) {
        setFeatureEnable(enable);
    }
}
