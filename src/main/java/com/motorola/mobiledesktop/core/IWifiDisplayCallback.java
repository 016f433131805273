/*
 * Receives Wi-Fi display discovery and connection events over Binder and dispatches them to three
 * abstract callbacks. WifiDisplayCallbackStub.onTransact handles the descriptor query inside its
 * switch. For codes 1 to 3 it verifies the interface token, then calls the matching method and
 * writes an empty no-exception reply.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;

import java.util.List;

public interface IWifiDisplayCallback extends IInterface {
    void onCancelConnect();

    void onConnectError();

    void onRefreshDevices(List<MotoWifiDisplay> devices);

    public abstract class WifiDisplayCallbackStub extends Binder implements IWifiDisplayCallback {
        public WifiDisplayCallbackStub() {
            attachInterface(this, "com.motorola.mobiledesktop.core.IWifiDisplayCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction codes do not follow declaration order: 1 delivers the device list, 2 a
            // cancellation and 3 a connection error.
            switch (code) {
                case 1:
                    data.enforceInterface("com.motorola.mobiledesktop.core.IWifiDisplayCallback");
                    // A null list written by the sender arrives here as null rather than as an
                    // empty list.
                    onRefreshDevices(data.createTypedArrayList(MotoWifiDisplay.CREATOR));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.motorola.mobiledesktop.core.IWifiDisplayCallback");
                    onCancelConnect();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.motorola.mobiledesktop.core.IWifiDisplayCallback");
                    onConnectError();
                    reply.writeNoException();
                    return true;
                // The descriptor probe carries no interface token, so this case skips
                // enforceInterface.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.IWifiDisplayCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
