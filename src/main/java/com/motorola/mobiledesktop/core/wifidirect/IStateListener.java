/*
 * Forwards an int Wi-Fi Direct state from another process to a StateListenerStub subclass. For
 * code 1 the stub enforces the interface token, reads exactly one int and calls
 * onP2pStateAvailable. It then writes an empty success reply.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStateListener extends IInterface {
    public abstract void onP2pStateAvailable(int state);

    abstract class StateListenerStub extends Binder implements IStateListener {
        /**
         * Code 1 leads to onP2pStateAvailable; a sender must use this number, regardless of the
         * constant's name.
         */
        private static final int TRANSACTION_onP2pStateChanged = 1;

        public StateListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IStateListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onP2pStateChanged:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IStateListener");
                    // The state value is read straight from the parcel without a range check, so
                    // the listener sees whatever int was sent.
                    this.onP2pStateAvailable(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // A descriptor query is answered with the same string used in attachInterface
                    // and enforceInterface, so all three must stay identical.
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IStateListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link StateListenerStub}. */
    abstract class Stub extends StateListenerStub {
    }
}
