/*
 * Delivers Wi-Fi Direct connection details across Binder to a ConnectionInfoListenerStub subclass.
 * The sender writes the interface token, then an int flag, and then the parcelled WifiP2pInfo only
 * when the flag is nonzero. The stub reads these in that same order and passes the object, or
 * null, to onConnectionInfoAvailable.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionInfoListener extends IInterface {
    public void onConnectionInfoAvailable(WifiP2pInfo connectionInfo);

    public abstract static class ConnectionInfoListenerStub extends Binder implements IConnectionInfoListener {
        private static final int TRANSACTION_onConnectionInfoAvailable = 1;

        public ConnectionInfoListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onConnectionInfoAvailable:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener");
                    WifiP2pInfo thisConnectInfo;
                    // A nonzero flag means an object follows. A flag of 0 means the sender had
                    // null and no object bytes follow, so reading a WifiP2pInfo anyway would
                    // misread the parcel.
                    int testBit = data.readInt();
                    if (testBit != 0) {
                        thisConnectInfo = WifiP2pInfo.CREATOR.createFromParcel(data);
                    } else {
                        thisConnectInfo = null;
                    }

                    // writeNoException runs only after the callback returns, so a synchronous
                    // sender also waits for the listener's work, and an exception thrown here
                    // skips the reply write.
                    this.onConnectionInfoAvailable(thisConnectInfo);
                    reply.writeNoException();
                    return true;
                // Descriptor queries are answered without a token check, using the same string
                // that attachInterface registered.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IConnectionInfoListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link ConnectionInfoListenerStub}. */
    abstract class Stub extends ConnectionInfoListenerStub {
    }
}
