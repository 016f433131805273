/*
 * Carries a NetworkInfo snapshot from another process into an INetworkInfoListener.
 * NetworkInfoListenerStub checks the interface token, reads an int flag and, when the flag is
 * nonzero, rebuilds the NetworkInfo with its CREATOR. It then calls onNetworkInfoAvailable with
 * that object or null and writes an empty reply.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkInfoListener extends IInterface {
    public void onNetworkInfoAvailable(NetworkInfo networkInfo);

    /**
     * Unlike most listeners here, this interface declares no nested Stub class, so subclasses must
     * extend NetworkInfoListenerStub by name.
     */
    public abstract static class NetworkInfoListenerStub extends Binder implements INetworkInfoListener {
        private static final int TRANSACTION_onNetworkInfoAvailable = 1;

        public NetworkInfoListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onNetworkInfoAvailable:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener");
                    NetworkInfo thisNetworkInfo;
                    // The int flag tells the stub whether a NetworkInfo follows; 0 yields null and
                    // leaves the rest of the parcel unread.
                    int testBit = data.readInt();
                    if (testBit != 0) {
                        thisNetworkInfo = NetworkInfo.CREATOR.createFromParcel(data);
                    } else {
                        thisNetworkInfo = null;
                    }

                    this.onNetworkInfoAvailable(thisNetworkInfo);
                    reply.writeNoException();
                    // Returning true tells Binder the code was handled, and the reply then holds
                    // only the no-exception marker.
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.INetworkInfoListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
