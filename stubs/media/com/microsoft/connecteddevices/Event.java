// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event<TSender, TArgs> {
    private final CopyOnWriteArrayList<EventListener<TSender, TArgs>> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(EventListener<TSender, TArgs> listener) {
        listeners.add(listener);
    }

    public void raise(TSender sender, TArgs args) {
        for (EventListener<TSender, TArgs> l : listeners) l.onEvent(sender, args);
    }
}
