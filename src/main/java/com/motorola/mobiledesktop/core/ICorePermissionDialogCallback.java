/*
 * Declares a Binder callback for the three buttons of a permission dialog, with a stub that maps
 * each transaction code to one of them. Each case checks the interface token, calls the matching
 * method and writes an empty success reply. None of the calls carries arguments.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICorePermissionDialogCallback extends IInterface {
    void onClickAllow();
    void onClickDenied();
    void onClickCancel();

    abstract class CorePermissionDialogCallbackStub extends Binder implements ICorePermissionDialogCallback {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.ICorePermissionDialogCallback";
        /**
         * The codes run allow, cancel, denied, which is not the order the methods are declared in.
         * The sender must use these same values, or a click is reported as the wrong button.
         */
        static final int TRANSACTION_onClickAllow = 1;
        static final int TRANSACTION_onClickCancel = 2;
        static final int TRANSACTION_onClickDenied = 3;

        public CorePermissionDialogCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unrecognized codes fall through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onClickAllow:
                    data.enforceInterface(DESCRIPTOR);
                    this.onClickAllow();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onClickCancel:
                    data.enforceInterface(DESCRIPTOR);
                    this.onClickCancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onClickDenied:
                    data.enforceInterface(DESCRIPTOR);
                    this.onClickDenied();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
