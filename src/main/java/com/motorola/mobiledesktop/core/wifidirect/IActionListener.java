/*
 * Defines a Binder callback that reports either success or a failure with an int reason, and the
 * receiving side that turns incoming transactions back into method calls. A sender writes the
 * interface token, then any arguments, and sends a transaction code. ActionListenerStub checks the
 * token, reads the arguments in the same order and calls the abstract method that a subclass
 * supplies.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionListener extends IInterface {
    public void onSuccess();

    public void onFailure(int reason);

    abstract class ActionListenerStub extends Binder implements IActionListener {
        /**
         * The numbers 1 and 2 must match the codes a sender uses; if they were swapped, a failure
         * would arrive as onSuccess.
         */
        private static final int TRANSACTION_onSuccess = 1;
        private static final int TRANSACTION_onFailure = 2;

        public ActionListenerStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object directly to callers in the same process.
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IActionListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onSuccess:
                    // enforceInterface reads the token that a sender writes first and throws
                    // SecurityException on a mismatch, so it has to come before any argument is
                    // read.
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IActionListener");
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IActionListener");
                    this.onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IActionListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link ActionListenerStub}. */
    abstract class Stub extends ActionListenerStub {
    }
}
