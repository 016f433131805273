/*
 * Passes a ListDevicesInGroupResponse from one process to a listener in another over Binder.
 * Callers obtain the interface through Stub.asInterface, which returns the local Stub subclass
 * when one is attached to the binder and otherwise a Proxy. The Proxy writes the interface token,
 * a null flag and the response into a Parcel and issues transaction 1; Stub.onTransact on the far
 * side verifies the token, reads the same fields in the same order and calls
 * onListDevicesInGroupResponse. If the remote binder does not handle that code, a single static
 * default implementation, when set, is called in its place.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.ListDevicesInGroupResponse;

public interface IListDevicesInGroupCallback extends IInterface {
    /**
     * Token written by the Proxy and checked by onTransact; every copy of this string in the file
     * has to match.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback";

    void onListDevicesInGroupResponse(ListDevicesInGroupResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IListDevicesInGroupCallback {
        /**
         * Shared by both directions of the call; changing it on one side only would leave
         * transaction 1 unhandled.
         */
        static final int TRANSACTION_onListDevicesInGroupResponse = 1;

        public Stub() {
            // Attaching under the descriptor is what lets asInterface find this object through
            // queryLocalInterface inside the same process.
            this.attachInterface(this, "com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback");
        }

        public static IListDevicesInGroupCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback");
            // Without a matching local object the binder is treated as remote and wrapped in a new
            // Proxy on each call to asInterface.
            if (iInterface == null || !(iInterface instanceof IListDevicesInGroupCallback)) {
                return new Proxy(iBinder);
            }
            return ((IListDevicesInGroupCallback) iInterface);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query so clients can learn which interface
                    // this binder serves.
                    reply.writeString("com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback");
                    // Reads the 0/1 presence flag first; only a non-zero flag causes the CREATOR
                    // to read a response, otherwise the listener gets null.
                    this.onListDevicesInGroupResponse(data.readInt() != 0 ? ListDevicesInGroupResponse.CREATOR.createFromParcel(data) : null);
                    // Marks success in the reply so the sender's readException has nothing to
                    // rethrow.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IListDevicesInGroupCallback {
            /**
             * One static slot for every Proxy of this interface, filled through
             * Stub.setDefaultImpl.
             */
            public static IListDevicesInGroupCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback";
            }

            public void onListDevicesInGroupResponse(ListDevicesInGroupResponse listDevicesInGroupResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IListDevicesInGroupCallback");
                    if (listDevicesInGroupResponse != null) {
                        // Written as a flag before the body to match the read order in onTransact;
                        // a null response is sent as flag 0 with no body.
                        _data.writeInt(1);
                        listDevicesInGroupResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 mean the caller blocks until the reply arrives. A false result means
                    // the remote did not handle code 1; the registered default, if any, then
                    // receives the response and the reply is skipped.
                    if (!mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onListDevicesInGroupResponse(listDevicesInGroupResponse);
                        return;
                    }
                    // Rethrows an exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool whatever path the call
                    // takes.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IListDevicesInGroupCallback impl) {
            // Can be set only once per process; a second call throws, and a null argument returns
            // false without storing anything.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IListDevicesInGroupCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Empty implementation that ignores responses and has no binder, since asBinder returns null.
     */
    class Default implements IListDevicesInGroupCallback {
        @Override
        public void onListDevicesInGroupResponse(ListDevicesInGroupResponse response) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
