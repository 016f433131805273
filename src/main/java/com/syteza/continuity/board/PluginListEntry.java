/*
 * Record of one plugin's id, name, version and install flag; every field is set only in the
 * constructor and exposed through getters, with no setters.
 */
package com.syteza.continuity.board;

public class PluginListEntry {

    private String pluginId;
    private String pluginName;
    private String pluginVersion;
    private boolean installed;

    /**
     * Values are stored exactly as passed, nulls included.
     */
    public PluginListEntry(String pluginId, String pluginName, String pluginVersion, boolean installed) {
        this.pluginId = pluginId;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
        this.installed = installed;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }
}
