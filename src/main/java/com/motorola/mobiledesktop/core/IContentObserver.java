/*
 * Declares a Binder content-change callback and a local stub that unmarshals each change
 * transaction and calls onChange. Arguments are read in a fixed order: a selfChange int where
 * non-zero means true, then a presence int followed by a Uri only when it is non-zero, then a
 * final int.
 */
package com.motorola.mobiledesktop.core;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContentObserver extends IInterface {
    void onChange(boolean selfChange, Uri uri, int flags);

    abstract class ContentObserverStub extends Binder implements IContentObserver {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IContentObserver";
        static final int TRANSACTION_onChange = 1;

        /**
         * attachInterface lets queryLocalInterface with this descriptor return the object itself
         * within the same process.
         */
        public ContentObserverStub() {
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
                case TRANSACTION_onChange:
                    data.enforceInterface(DESCRIPTOR);
                    boolean selfChange = 0 != data.readInt();
                    Uri uri;
                    // A zero presence flag means the sender wrote no Uri, so onChange receives
                    // null.
                    if (0 != data.readInt()) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }
                    // This third int is passed through as the flags argument of onChange.
                    int userId = data.readInt();
                    this.onChange(selfChange, uri, userId);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
