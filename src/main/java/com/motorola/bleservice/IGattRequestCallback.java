/*
 * Binder glue for one one-way callback that reports the outcome of a GATT request as a single int.
 * The Proxy writes the interface token and the result as transaction code 1, and Stub.onTransact
 * checks the token, reads the int and calls onGattRequestResult. Both sides must agree on this
 * two-value layout.
 */
package com.motorola.bleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of IMotoBleService (one-way binder interface, code 1).
 */
public interface IGattRequestCallback extends IInterface {

    abstract class Stub extends Binder implements IGattRequestCallback {
        private static final String DESCRIPTOR = "com.motorola.bleservice.IGattRequestCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGattRequestCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGattRequestCallback) {
                // A local match returns the Stub itself; otherwise calls are parcelled through a
                // Proxy.
                return (IGattRequestCallback) local;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                // A token mismatch throws SecurityException before the int is read.
                data.enforceInterface(DESCRIPTOR);
                onGattRequestResult(data.readInt());
                return true;
            }
            // Other codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGattRequestCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onGattRequestResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    // Fire-and-forget: with FLAG_ONEWAY and no reply parcel, nothing comes back
                    // from the receiver.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel is returned even on failure.
                    data.recycle();
                }
            }
        }
    }

    void onGattRequestResult(int result) throws RemoteException;
}
