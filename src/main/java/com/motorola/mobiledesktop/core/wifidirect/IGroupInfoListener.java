/*
 * Receives Wi-Fi Direct group details over Binder for a GroupInfoListenerStub subclass. A
 * transaction carries the interface token, an int presence flag and, when the flag is nonzero, a
 * parcelled WifiP2pGroup. The stub reads them in that order and passes the group, or null, to
 * onGroupInfoAvailable before writing an empty success reply.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGroupInfoListener extends IInterface {
    public void onGroupInfoAvailable(WifiP2pGroup group);

    public abstract static class GroupInfoListenerStub extends Binder implements IGroupInfoListener {
        private static final int TRANSACTION_onGroupInfoAvailable = 1;

        public GroupInfoListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onGroupInfoAvailable:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener");
                    WifiP2pGroup thisGroupInfo;
                    // Zero stands for a null group with nothing after it, and any nonzero value
                    // means a WifiP2pGroup follows, so the flag always has to be read before the
                    // group.
                    int testBit = data.readInt();
                    if (testBit != 0) {
                        thisGroupInfo = WifiP2pGroup.CREATOR.createFromParcel(data);
                    } else {
                        thisGroupInfo = null;
                    }

                    // A null group reaches the listener whenever the sender wrote 0, so
                    // implementations must accept null.
                    this.onGroupInfoAvailable(thisGroupInfo);
                    reply.writeNoException();
                    return true;
                // This case returns the descriptor so a remote caller can confirm which interface
                // the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IGroupInfoListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link GroupInfoListenerStub}. */
    abstract class Stub extends GroupInfoListenerStub {
    }
}
