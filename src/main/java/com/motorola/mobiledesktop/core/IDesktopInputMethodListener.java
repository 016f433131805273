/*
 * Declares a Binder callback reporting whether the input method has focus on a given display, plus
 * a stub that unmarshals it. onTransact reads the display id as an int, then a focus int where
 * non-zero means true, and passes both to onImeFocusStateChanged.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDesktopInputMethodListener extends IInterface {
    void onImeFocusStateChanged(int displayId, boolean isImeFocus);

    abstract class DesktopInputMethodListenerStub extends Binder implements IDesktopInputMethodListener {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IDesktopInputMethodListener";
        static final int TRANSACTION_onImeFocusStateChanged = 1;

        /**
         * Registers this object under the descriptor, so a same-process lookup gets it directly
         * instead of a proxy.
         */
        public DesktopInputMethodListenerStub() {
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
                case TRANSACTION_onImeFocusStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int displayId = data.readInt();
                    // The read order must match the sender's write order.
                    boolean isImeFocus = 0 != data.readInt();
                    this.onImeFocusStateChanged(displayId, isImeFocus);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
