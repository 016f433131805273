/*
 * Declares a Binder callback for call state changes, with a local stub that turns incoming
 * transactions into calls of onCallStateChanged. onTransact answers the interface query with the
 * descriptor and checks the interface token. It then reads an int status followed by a string
 * number, in that order, and writes an empty success reply. Unknown codes go to Binder's default
 * handling.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback class that receives call state changes.
 */
public interface ICallStateListener extends IInterface {
    void onCallStateChanged(int callStatus, String phoneNumber);

    abstract class CallStateListenerStub extends Binder implements ICallStateListener {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.ICallStateListener";
        /**
         * Must match the code the sending side uses for this call.
         */
        static final int TRANSACTION_onCallStateChanged = 1;

        public CallStateListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCallStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int callStatus = data.readInt();
                    String phoneNumber = data.readString();
                    this.onCallStateChanged(callStatus, phoneNumber);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
