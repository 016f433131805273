/*
 * Hands a RefreshDeviceListResponse to a listener in another process through Binder.
 * Stub.asInterface gives callers either the local Stub subclass, when the binder was created in
 * this process, or a Proxy that parcels the call. The Proxy writes the interface token, a presence
 * flag and the response, then issues transaction 1; on the far side Stub.onTransact verifies the
 * token, reads the fields in the same order and calls onRefreshDeviceListResponse. If the remote
 * binder does not handle code 1, a default implementation registered once per process receives the
 * call instead.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.RefreshDeviceListResponse;

public interface IRefreshDeviceListCallback extends IInterface {
    /**
     * Interface token matched by enforceInterface; the literal used throughout this file has to
     * equal it.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback";

    void onRefreshDeviceListResponse(RefreshDeviceListResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IRefreshDeviceListCallback {
        /**
         * The same value is used for the switch case in onTransact and the Proxy's transact;
         * changing only one breaks delivery.
         */
        static final int TRANSACTION_onRefreshDeviceListResponse = 1;

        public Stub() {
            // Attaching under the descriptor allows asInterface to return this object directly
            // inside the same process.
            this.attachInterface(this, "com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback");
        }

        public static IRefreshDeviceListCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback");
            // No matching local interface means the binder is remote, so a new Proxy wraps it; a
            // null binder returns null above.
            if (iInterface == null || !(iInterface instanceof IRefreshDeviceListCallback)) {
                return new Proxy(iBinder);
            }
            return ((IRefreshDeviceListCallback) iInterface);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Standard descriptor query, answered with this interface's name.
                    reply.writeString("com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback");
                    // Reads the presence flag, then unparcels the response only when it is
                    // non-zero; flag 0 delivers null to the listener.
                    this.onRefreshDeviceListResponse((data.readInt() != 0) ? RefreshDeviceListResponse.CREATOR.createFromParcel(data) : null);
                    // The no-exception marker lets the sender's readException return without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRefreshDeviceListCallback {
            /**
             * Static, so one fallback serves every Proxy of this interface.
             */
            public static IRefreshDeviceListCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback";
            }

            public void onRefreshDeviceListResponse(RefreshDeviceListResponse refreshDeviceListResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IRefreshDeviceListCallback");
                    if (refreshDeviceListResponse != null) {
                        // Flag 1 precedes the parcelled body and flag 0 stands for null, mirroring
                        // the read order in onTransact.
                        _data.writeInt(1);
                        refreshDeviceListResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call wait for the reply. When the remote returns false for
                    // code 1, the registered default, if any, gets the response locally and the
                    // reply is not read.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRefreshDeviceListResponse(refreshDeviceListResponse);
                        return;
                    }
                    // Rethrows any exception the remote side recorded.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IRefreshDeviceListCallback impl) {
            // A second registration throws; passing null stores nothing and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IRefreshDeviceListCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op listener whose asBinder returns null, so it has no binder to pass across processes.
     */
    class Default implements IRefreshDeviceListCallback {
        @Override
        public void onRefreshDeviceListResponse(RefreshDeviceListResponse response) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
