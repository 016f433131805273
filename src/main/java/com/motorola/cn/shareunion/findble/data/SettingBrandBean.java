/*
 * Serializable pair of a brand name and an int brand icon, set and read through plain accessors
 * with no validation.
 */
package com.motorola.cn.shareunion.findble.data;

import java.io.Serializable;

public class SettingBrandBean implements Serializable {
    /**
     * An int, so it reads as 0 until setBrandIcon is called.
     */
    private int brandIcon;
    private String brandName;

    public int getBrandIcon() {
        return brandIcon;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandIcon(int brandIcon) {
        this.brandIcon = brandIcon;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
