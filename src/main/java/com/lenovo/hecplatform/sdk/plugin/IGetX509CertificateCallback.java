/*
 * Transfers a GetX509CertificateResponse over Binder to the party waiting for it. That party
 * subclasses Stub and implements onGetX509CertificateCallback. The party holding the result calls
 * the method on the object from Stub.asInterface. This avoids marshalling when both sides share a
 * process, and otherwise goes through a Proxy and back into onTransact.
 */
package com.lenovo.hecplatform.sdk.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse;

/**
 * Binder contract returning a GetX509CertificateResponse from the agent app.
 */
public interface IGetX509CertificateCallback extends IInterface {
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.plugin.IGetX509CertificateCallback";

    void onGetX509CertificateCallback(GetX509CertificateResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IGetX509CertificateCallback {
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface detect a same-process Stub and return
            // it unchanged.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetX509CertificateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // An in-process object of another interface type fails the instanceof check and falls
            // through to a Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IGetX509CertificateCallback) {
                return (IGetX509CertificateCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The handled range is the single code FIRST_CALL_TRANSACTION, equal to 1, so index 0
            // is the only case reached.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException on a token mismatch; nothing is read or called in that
            // case.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // The read order mirrors the Proxy: the presence int first, then the response
                    // fields only when that int is nonzero.
                    this.onGetX509CertificateCallback(data.readInt() != 0 ? GetX509CertificateResponse.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGetX509CertificateCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onGetX509CertificateCallback(GetX509CertificateResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 mean a two-way call, so the caller's thread waits for the reply
                    // Parcel.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The finally block recycles both Parcels on success and on any thrown
                    // exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
