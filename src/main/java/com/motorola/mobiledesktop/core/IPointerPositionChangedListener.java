/*
 * Declares a Binder callback for pointer position updates, and a stub that reads x then y as ints
 * from each transaction, calls onPointerPositionChanged and writes an empty success reply.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPointerPositionChangedListener extends IInterface {

    void onPointerPositionChanged(int x, int y);

    abstract class PointerPositionChangedListenerStub extends Binder implements IPointerPositionChangedListener {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IPointerPositionChangedListener";
        static final int TRANSACTION_onPointerPositionChanged = 1;

        public PointerPositionChangedListenerStub() {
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
                case TRANSACTION_onPointerPositionChanged:
                    // enforceInterface rejects a parcel whose interface token does not match the
                    // descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int x = data.readInt();
                    int y = data.readInt();
                    this.onPointerPositionChanged(x, y);
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code is handed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
