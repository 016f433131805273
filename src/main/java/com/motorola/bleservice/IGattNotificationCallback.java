/*
 * Binder glue for one one-way callback that delivers a GATT notification as a device address and a
 * byte array. The Proxy writes the interface token, the address and then the array as transaction
 * code 1. Stub.onTransact reads them back in that order and calls onGattNotificationResult. A null
 * array is recorded by writeByteArray and returned as null by createByteArray.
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
public interface IGattNotificationCallback extends IInterface {

    abstract class Stub extends Binder implements IGattNotificationCallback {
        private static final String DESCRIPTOR = "com.motorola.bleservice.IGattNotificationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGattNotificationCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In-process callers get the Stub directly; remote binders get a Proxy, and a null
            // binder gives null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGattNotificationCallback) {
                return (IGattNotificationCallback) local;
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
                // Rejects the call with SecurityException if the interface token does not match.
                data.enforceInterface(DESCRIPTOR);
                // The address is read into a local first, so the string is consumed before the
                // array, matching the write order.
                String address = data.readString();
                onGattNotificationResult(address, data.createByteArray());
                return true;
            }
            // Codes other than 1 and the interface query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGattNotificationCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onGattNotificationResult(String address, byte[] value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    data.writeByteArray(value);
                    // The one-way flag means this call does not wait for the receiver and gets no
                    // reply.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even when transact throws.
                    data.recycle();
                }
            }
        }
    }

    void onGattNotificationResult(String address, byte[] value) throws RemoteException;
}
