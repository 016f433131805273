/*
 * Binder glue for one one-way callback that delivers a scan result code and an optional
 * BleDeviceScanResult. The Proxy packs a call on the sending side, and Stub.onTransact unpacks
 * transaction code 1 into onScanningResult on the receiving side. The parcel holds the interface
 * token, then the result code, then a presence int (1 or 0) that is followed by the result only
 * when it is 1. Both sides must keep this exact order.
 */
package com.motorola.bleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.bleservice.device.discovery.BleDeviceScanResult;

/**
 * Callback of IMotoBleService (one-way binder interface, code 1).
 */
public interface IBleScanCallback extends IInterface {

    abstract class Stub extends Binder implements IBleScanCallback {
        private static final String DESCRIPTOR = "com.motorola.bleservice.IBleScanCallback";

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it for
            // in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself for an in-process binder, so calls skip parceling. A remote
         * binder is wrapped in a Proxy, and a null binder gives null.
         */
        public static IBleScanCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBleScanCallback) {
                return (IBleScanCallback) local;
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
                // enforceInterface throws SecurityException when the caller's token does not match
                // this descriptor.
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                // A nonzero flag means a parcelled result follows; zero yields a null result.
                onScanningResult(resultCode, data.readInt() != 0 ? BleDeviceScanResult.CREATOR.createFromParcel(data) : null);
                return true;
            }
            // Other codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBleScanCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onScanningResult(int resultCode, BleDeviceScanResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns without waiting, and exceptions thrown
                    // by the receiver do not come back.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even if writing or
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }

    void onScanningResult(int resultCode, BleDeviceScanResult result) throws RemoteException;
}
