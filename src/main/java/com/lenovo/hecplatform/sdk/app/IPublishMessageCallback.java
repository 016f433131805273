/*
 * Sends the result of a publish request, a PublishMessageResponse, to a listener over Binder.
 * Stub.asInterface returns the local Stub subclass when the binder was created in this process and
 * a Proxy otherwise. The Proxy writes the interface token, a presence flag and the response into a
 * Parcel and issues transaction 1; Stub.onTransact on the other side checks the token, reads the
 * flag and response back in the same order and calls onPublishMessageResponse. When the remote
 * binder does not handle that code, a single static default implementation, if registered, is
 * called instead.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.PublishMessageResponse;

public interface IPublishMessageCallback extends IInterface {
    /**
     * Token that the Proxy writes and onTransact enforces; the string literals in this file must
     * all stay equal to it.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IPublishMessageCallback";

    void onPublishMessageResponse(PublishMessageResponse publishMessageResponse) throws RemoteException;

    public static abstract class Stub extends Binder implements IPublishMessageCallback {
        /**
         * Must agree with the case in onTransact and the code the Proxy sends.
         */
        static final int TRANSACTION_onPublishMessageResponse = 1;

        public Stub() {
            // Binding this object to the descriptor lets queryLocalInterface return it to
            // same-process callers.
            this.attachInterface(this, "com.lenovo.hecplatform.sdk.app.IPublishMessageCallback");
        }

        public static IPublishMessageCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.lenovo.hecplatform.sdk.app.IPublishMessageCallback");
            // Any binder without a matching local object is treated as remote and wrapped in a
            // Proxy.
            if (iInterface == null || !(iInterface instanceof IPublishMessageCallback)) {
                return new Proxy(iBinder);
            }
            return ((IPublishMessageCallback) iInterface);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies to the standard descriptor query with this interface's name.
                    reply.writeString("com.lenovo.hecplatform.sdk.app.IPublishMessageCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IPublishMessageCallback");
                    // A zero flag means the sender passed null, and the listener then gets null;
                    // otherwise the CREATOR reads the response that follows.
                    this.onPublishMessageResponse((data.readInt() != 0) ? PublishMessageResponse.CREATOR.createFromParcel(data) : null);
                    // Signals success so the Proxy's readException does not throw.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this class does not know are passed to Binder's own onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPublishMessageCallback {
            /**
             * Static fallback shared by every Proxy of this interface.
             */
            public static IPublishMessageCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.hecplatform.sdk.app.IPublishMessageCallback";
            }

            public void onPublishMessageResponse(PublishMessageResponse publishMessageResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IPublishMessageCallback");
                    if (publishMessageResponse != null) {
                        // The flag precedes the body because onTransact reads it first; a null
                        // response is sent as flag 0 alone.
                        _data.writeInt(1);
                        publishMessageResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 block until the reply arrives. A false result means the remote did
                    // not handle code 1, and the registered default, when set, gets the response
                    // locally with no reply read.
                    if (!mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPublishMessageResponse(publishMessageResponse);
                        return;
                    }
                    // Rethrows an exception written by the remote side.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IPublishMessageCallback impl) {
            // The default can be set once; a second call throws, and a null argument leaves it
            // unset and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IPublishMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Does nothing with the response, and asBinder returns null because there is no binder behind
     * it.
     */
    class Default implements IPublishMessageCallback {
        @Override
        public void onPublishMessageResponse(PublishMessageResponse publishMessageResponse) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
