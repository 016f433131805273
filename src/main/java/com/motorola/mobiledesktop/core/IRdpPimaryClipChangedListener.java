/*
 * Declares a Binder callback with no arguments that signals a primary clip change. Its stub checks
 * the interface token, calls onRdpPrimaryClipChanged and writes an empty success reply.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRdpPimaryClipChangedListener extends IInterface {

    void onRdpPrimaryClipChanged();

    abstract class RdpPrimaryClipChangedListenerStub extends Binder implements IRdpPimaryClipChangedListener {
        /**
         * The sender's interface token must equal this string character for character, or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IRdpPimaryClipChangedListener";
        static final int TRANSACTION_onRdpPrimaryClipChanged = 1;

        /**
         * attachInterface makes a same-process queryLocalInterface return this object directly.
         */
        public RdpPrimaryClipChangedListenerStub() {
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
                case TRANSACTION_onRdpPrimaryClipChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRdpPrimaryClipChanged();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
