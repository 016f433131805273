/*
 * Carries send-status and connection-state callbacks to an app over a binder. The sending side
 * calls a Proxy, which writes the token and arguments and transacts one-way. The app's
 * Stub.onTransact reads the arguments back and runs its implementation. Because both calls are
 * one-way, the sender does not wait for the app, gets no exception from the app's implementation,
 * and the stub writes no reply.
 */
package com.motorola.mobiledesktop;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that apps register with RemoteFilesService (IFileOperation) for send status and
 * connection state.
 */
public interface IFileOperationCallback extends IInterface {

    void onSendFileStatus(int status, Bundle extras) throws RemoteException;

    void onConnectionStateChange(int state) throws RemoteException;

    abstract class Stub extends Binder implements IFileOperationCallback {
        static final String DESCRIPTOR = "com.motorola.mobiledesktop.IFileOperationCallback";
        /**
         * Codes are FIRST_CALL_TRANSACTION (1) for onSendFileStatus and 2 for
         * onConnectionStateChange; the sending and receiving sides must agree on them.
         */
        static final int TRANSACTION_onSendFileStatus = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onConnectionStateChange = FIRST_CALL_TRANSACTION + 1;

        /**
         * Registering under DESCRIPTOR lets asInterface return this object directly when the
         * callback lives in the same process as its caller.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the callback itself within one process, and otherwise a
         * new Proxy that forwards each call one-way.
         */
        public static IFileOperationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFileOperationCallback) {
                return (IFileOperationCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // No writeNoException or result follows, because the Proxy sends this code with
                // FLAG_ONEWAY and no reply Parcel.
                case TRANSACTION_onSendFileStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    // The status int comes first, then the 1/0 presence flag and, if set, the
                    // Bundle, the order the Proxy writes them.
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onSendFileStatus(status, extras);
                    return true;
                case TRANSACTION_onConnectionStateChange:
                    data.enforceInterface(DESCRIPTOR);
                    // The state is the only argument; nothing is written back.
                    onConnectionStateChange(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileOperationCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSendFileStatus(int status, Bundle extras) throws RemoteException {
                // Only a data Parcel is needed, because a one-way call has no reply; it is
                // recycled in finally even if transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Same presence-flag scheme the stub reads: 1 followed by the Bundle, or 0
                    // alone for null extras.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the app to run onSendFileStatus, so
                    // a slow callback cannot hold up the sender.
                    remote.transact(TRANSACTION_onSendFileStatus, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onConnectionStateChange(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // Also one-way, so the sender learns nothing about whether the app handled the
                    // state change.
                    remote.transact(TRANSACTION_onConnectionStateChange, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
