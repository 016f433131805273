// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

import com.microsoft.connecteddevices.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory discovery: systems announced with {@link #announce} / {@link #withdraw} are reported
 * to every started watcher whose filters they pass.
 */
public class RemoteSystemWatcher {
    private static final List<RemoteSystem> NEARBY = new CopyOnWriteArrayList<>();
    private static final List<RemoteSystemWatcher> RUNNING = new CopyOnWriteArrayList<>();

    private final List<RemoteSystemFilter> filters = new ArrayList<>();
    private final Event<RemoteSystemWatcher, RemoteSystemAddedEventArgs> added = new Event<>();
    private final Event<RemoteSystemWatcher, RemoteSystemUpdatedEventArgs> updated = new Event<>();
    private final Event<RemoteSystemWatcher, RemoteSystemRemovedEventArgs> removed = new Event<>();
    private final Event<RemoteSystemWatcher, RemoteSystemWatcherErrorOccurredEventArgs> error = new Event<>();

    public RemoteSystemWatcher(List<RemoteSystemFilter> filters) {
        this.filters.addAll(filters);
    }

    public static void announce(RemoteSystem system) {
        boolean known = NEARBY.removeIf(r -> r.getId().equals(system.getId()));
        NEARBY.add(system);
        for (RemoteSystemWatcher w : RUNNING) {
            if (!w.passes(system)) continue;
            if (known) w.updated.raise(w, new RemoteSystemUpdatedEventArgs(system));
            else w.added.raise(w, new RemoteSystemAddedEventArgs(system));
        }
    }

    public static void withdraw(RemoteSystem system) {
        NEARBY.remove(system);
        for (RemoteSystemWatcher w : RUNNING) {
            if (w.passes(system)) w.removed.raise(w, new RemoteSystemRemovedEventArgs(system));
        }
    }

    private boolean passes(RemoteSystem system) {
        for (RemoteSystemFilter f : filters) {
            if (!f.matches(system)) return false;
        }
        return true;
    }

    public void start() {
        RUNNING.add(this);
        for (RemoteSystem r : NEARBY) {
            if (passes(r)) added.raise(this, new RemoteSystemAddedEventArgs(r));
        }
    }

    public void stop() {
        RUNNING.remove(this);
    }

    public Event<RemoteSystemWatcher, RemoteSystemAddedEventArgs> remoteSystemAdded() {
        return added;
    }

    public Event<RemoteSystemWatcher, RemoteSystemUpdatedEventArgs> remoteSystemUpdated() {
        return updated;
    }

    public Event<RemoteSystemWatcher, RemoteSystemRemovedEventArgs> remoteSystemRemoved() {
        return removed;
    }

    /**
     * Nothing in this stub raises this event, so its listeners are never called, whereas the SDK's
     * watcher reports discovery failures through it.
     */
    public Event<RemoteSystemWatcher, RemoteSystemWatcherErrorOccurredEventArgs> errorOccurred() {
        return error;
    }
}
