/*
 * Passes an int discovery state across Binder to a DiscoveryStateListenerStub subclass. For code 1
 * the stub checks the interface token, reads one int and calls onDiscoveryStateAvailable.
 * Descriptor queries get the interface name, and every other code is left to Binder.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDiscoveryStateListener extends IInterface {
    public abstract void onDiscoveryStateAvailable(int state);

    public abstract class DiscoveryStateListenerStub extends Binder implements IDiscoveryStateListener {
        /**
         * Code 1 routes to onDiscoveryStateAvailable; only this number, not the constant's name,
         * has to agree with what a sender transmits.
         */
        private static final int TRANSACTION_onDiscoveryStateChanged = 1;

        public DiscoveryStateListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onDiscoveryStateChanged:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener");
                    // The int is forwarded unchecked, so any value the sender writes reaches the
                    // listener as it is.
                    this.onDiscoveryStateAvailable(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IDiscoveryStateListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link DiscoveryStateListenerStub}. */
    abstract class Stub extends DiscoveryStateListenerStub {
    }
}
