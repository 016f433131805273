// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

public interface EventListener<TSender, TArgs> {
    void onEvent(TSender sender, TArgs args);
}
