/*
 * A MutableLiveData that hands each setValue to a registered observer once. setValue raises an
 * atomic flag, and each wrapping observer forwards only if it can clear that flag first. As a
 * result, a re-activated or newly added observer gets no replay, and with several observers only
 * the first one called sees the value.
 */
package com.motorola.mobiledesktop;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

        private final AtomicBoolean pendingDelivery = new AtomicBoolean(false);

        @Override
        public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

            if (hasActiveObservers()) {
                Log.d("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
            }

            super.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T t) {
                    // compareAndSet clears the flag and forwards in one step. The other observers
                    // find it already false and skip the value.
                    if (pendingDelivery.compareAndSet(true, false)) {
                        observer.onChanged(t);
                    }
                }
            });
        }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pendingDelivery.set(true);
        super.setValue(t);
    }
    }
