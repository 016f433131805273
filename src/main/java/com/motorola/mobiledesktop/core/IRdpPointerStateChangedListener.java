/*
 * Receives remote-desktop pointer events over Binder. Stub.onTransact checks the interface token
 * for codes 1 to 3, reads the int arguments in the order the sender wrote them, and calls the
 * matching callback. It then writes an empty reply with no exception. INTERFACE_TRANSACTION is
 * answered with the descriptor, and any other code goes to Binder's default handling. An
 * implementation subclasses Stub and supplies the three callbacks.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Pointer state of the remote-desktop pointer. Codes 1 to 3 map to the callbacks in declaration
 * order, like IPointerStateChangedListener.
 */
public interface IRdpPointerStateChangedListener extends IInterface {

    void onRdpPointerIconTypeChanged(int type);

    void onRdpPointerDisplayChanged(int displayId);

    void onRdpPointerPositionReset(int x, int y);

    abstract class Stub extends Binder implements IRdpPointerStateChangedListener {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IRdpPointerStateChangedListener";

        public Stub() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface with
            // that descriptor returns this object directly instead of a proxy.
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
                case 1:
                    // enforceInterface throws SecurityException if the parcel's interface token is
                    // not DESCRIPTOR, so a mismatched caller never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    onRdpPointerIconTypeChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onRdpPointerDisplayChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // x is read before y, so the sender must write x first; swapping the two
                    // writes would swap the coordinates silently.
                    int x = data.readInt();
                    int y = data.readInt();
                    onRdpPointerPositionReset(x, y);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
