/*
 * Delivers one health-check reply, an IsHealthyResponse, to a listener that may sit in another
 * process. Stub.asInterface turns an IBinder into this interface: in the same process it returns
 * the Stub subclass itself, otherwise a Proxy that writes the response into a Parcel and sends it
 * as transaction 1. On the receiving side Stub.onTransact checks the interface token, rebuilds the
 * response and calls the subclass's onIsHealthyResponse. A process-wide default implementation,
 * registered at most once, takes the call when the remote binder does not handle the transaction.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.IsHealthyResponse;

public interface IIsHealthyCallback extends IInterface {
    /**
     * Interface token that both sides compare; the literal repeated in the methods below must stay
     * equal to it or enforceInterface will reject the call.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IIsHealthyCallback";

    void onIsHealthyResponse(IsHealthyResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IIsHealthyCallback {
        /**
         * Must match the code the Proxy passes to transact and the case handled in onTransact.
         */
        static final int TRANSACTION_onIsHealthyResponse = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // hand back this instance directly when caller and callee share a process.
            this.attachInterface(this, "com.lenovo.hecplatform.sdk.app.IIsHealthyCallback");
        }

        public static IIsHealthyCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.lenovo.hecplatform.sdk.app.IIsHealthyCallback");
            // A null or differently typed local interface means the binder lives elsewhere, so
            // calls are wrapped in a Proxy; a null binder already returned null above.
            if (iInterface == null || !(iInterface instanceof IIsHealthyCallback)) {
                return new Proxy(iBinder);
            }
            return ((IIsHealthyCallback) iInterface);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lenovo.hecplatform.sdk.app.IIsHealthyCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IIsHealthyCallback");
                    // The leading int is a presence flag: 0 means the sender passed null, any
                    // other value means a parcelled response follows.
                    this.onIsHealthyResponse(data.readInt() != 0 ? IsHealthyResponse.CREATOR.createFromParcel(data) : null);
                    // Writing the no-exception marker lets the Proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIsHealthyCallback {
            /**
             * Static, so one fallback is shared by every Proxy of this interface.
             */
            public static IIsHealthyCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.hecplatform.sdk.app.IIsHealthyCallback";
            }

            public void onIsHealthyResponse(IsHealthyResponse isHealthyResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IIsHealthyCallback");
                    if (isHealthyResponse != null) {
                        // The flag must come before the body because onTransact reads it first to
                        // decide whether to unparcel anything.
                        _data.writeInt(1);
                        isHealthyResponse.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make a blocking call that waits for the reply. If transact reports
                    // the code was not handled and a default is registered, the call is passed to
                    // it locally and the reply is not read.
                    if (!mRemote.transact(1, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().onIsHealthyResponse(isHealthyResponse);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IIsHealthyCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                // Only one default may ever be registered; passing null leaves it unset and
                // returns false.
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IIsHealthyCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: responses are dropped and asBinder returns null, so it has no binder
     * to send to another process.
     */
    class Default implements IIsHealthyCallback {
        @Override
        public void onIsHealthyResponse(IsHealthyResponse response) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
