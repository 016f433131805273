// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

import java.util.concurrent.Executor;

/** A completed-or-pending result; listeners run once the result is set. */
public class AsyncOperation<T> {
    public interface ResultBiConsumer<T, U> {
        void accept(T t, U u) throws Throwable;
    }

    private boolean done;
    private T result;
    private Throwable error;
    private final java.util.List<Runnable> pending = new java.util.ArrayList<>();

    public static <T> AsyncOperation<T> completedFuture(T value) {
        AsyncOperation<T> op = new AsyncOperation<>();
        op.complete(value, null);
        return op;
    }

    public synchronized void complete(T value, Throwable t) {
        if (done) return;
        done = true;
        result = value;
        error = t;
        for (Runnable r : pending) r.run();
        pending.clear();
    }

    public AsyncOperation<T> whenComplete(ResultBiConsumer<? super T, ? super Throwable> action) {
        return whenCompleteAsync(action, Runnable::run);
    }

    public synchronized AsyncOperation<T> whenCompleteAsync(ResultBiConsumer<? super T, ? super Throwable> action, Executor executor) {
        Runnable r = () -> executor.execute(() -> {
            try {
                action.accept(result, error);
            } catch (Throwable ignored) {
            }
        });
        if (done) r.run(); else pending.add(r);
        return this;
    }
}
