/*
 * Reports discovered Wi-Fi Direct peers across Binder to a PeerListListenerStub subclass. A
 * transaction with code 1 must start with the interface token, followed by an int flag and, when
 * that flag is nonzero, a WifiP2pDeviceList. The stub decodes these in that order and calls
 * onPeersAvailable with the list or null.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPeerListListener extends IInterface {

    void onPeersAvailable(WifiP2pDeviceList peers);

    public abstract static class PeerListListenerStub extends Binder implements IPeerListListener {
        private static final int TRANSACTION_onPeersAvailable = 1;

        public PeerListListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IPeerListListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onPeersAvailable:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IPeerListListener");
                    WifiP2pDeviceList peers;
                    // A nonzero flag means a peer list was parcelled after it. Example: a flag of
                    // 1 leads to createFromParcel reading the list, while a flag of 0 gives peers
                    // = null.
                    int testBit = data.readInt();
                    if (testBit != 0) {
                        peers = WifiP2pDeviceList.CREATOR.createFromParcel(data);
                    } else {
                        peers = null;
                    }
                    // The callback runs before the reply is written, so an exception here
                    // propagates out of onTransact and writeNoException is never reached.
                    onPeersAvailable(peers);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IPeerListListener");
                    return true;
                default:
                    // Codes other than 1 and the descriptor query fall to Binder's default, which
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link PeerListListenerStub}. */
    abstract class Stub extends PeerListListenerStub {
    }
}
