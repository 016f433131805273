/*
 * Declares a Binder callback for three pointer state changes: the icon type, the display the
 * pointer is on, and a position reset. The stub dispatches on transaction codes 1 to 3 and checks
 * the interface token. It then reads the int arguments in the sender's order, calls the matching
 * method and writes an empty success reply.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPointerStateChangedListener extends IInterface {

    void onPointerIconTypeChanged(int pointerIconType);
    void onPointerDisplayChanged(int displayId);
    void onPointerPositionReset(int x, int y);

    abstract class PointerStateChangedListenerStub extends Binder implements IPointerStateChangedListener{
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IPointerStateChangedListener";
        /**
         * These codes must equal the ones the sending side uses; they follow the order in which
         * the methods are declared.
         */
        static final int TRANSACTION_onPointerIconTypeChanged = 1;
        static final int TRANSACTION_onPointerDisplayChanged = 2;
        static final int TRANSACTION_onPointerPositionReset = 3;

        public PointerStateChangedListenerStub() {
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
                case TRANSACTION_onPointerIconTypeChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    onPointerIconTypeChanged(type);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPointerDisplayChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int displayId = data.readInt();
                    onPointerDisplayChanged(displayId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPointerPositionReset:
                    data.enforceInterface(DESCRIPTOR);
                    // x is read before y, and swapping the reads would swap the coordinates.
                    int x = data.readInt();
                    int y = data.readInt();
                    onPointerPositionReset(x, y);
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes, including unknown ones, go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
