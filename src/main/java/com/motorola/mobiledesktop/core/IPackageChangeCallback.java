/*
 * Declares a Binder callback for package changes, with a stub that unmarshals an optional Intent,
 * calls onPackageChange and then writes an empty success reply.
 */
package com.motorola.mobiledesktop.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageChangeCallback extends IInterface {

    void onPackageChange(Intent intent);

    abstract class PackageChangeCallbackStub extends Binder implements IPackageChangeCallback {
        private static final String DESCRIPTOR = "com.motorola.mobiledesktop.core.IPackageChangeCallback";
        static final int TRANSACTION_onPackageChange = 1;

        public PackageChangeCallbackStub() {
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
                case TRANSACTION_onPackageChange:
                    data.enforceInterface(DESCRIPTOR);
                    // The sender writes a presence int first. An Intent follows only when that int
                    // is non-zero; otherwise the callback receives null.
                    Intent intent = null;
                    if (0 != data.readInt()) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    this.onPackageChange(intent);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
