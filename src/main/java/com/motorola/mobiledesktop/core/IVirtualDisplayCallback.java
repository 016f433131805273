/*
 * Binder stub for a display callback interface that declares no methods of its own. It answers
 * only the descriptor query, and all other transaction codes go to Binder.onTransact.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtualDisplayCallback extends IInterface {
    public abstract class VirtualDisplayCallbackStub extends Binder implements IVirtualDisplayCallback {
        public VirtualDisplayCallbackStub () {
            attachInterface(this, "com.motorola.mobiledesktop.core.IVirtualDisplayCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // No numbered transactions are handled here, so anything other than the descriptor
                // query is left to the base class.
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.motorola.mobiledesktop.core.IVirtualDisplayCallback");
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
