/*
 * Receives soft access point events over Binder and hands them to five abstract callbacks. A
 * remote sender transacts with a numbered code. SoftApCallbackStub.onTransact then checks the
 * interface token, reads the arguments from the Parcel in the order the sender wrote them, calls
 * the matching method and writes an empty no-exception reply. Subclasses supply the callback
 * bodies, and the stub holds no state of its own.
 */
package com.motorola.mobiledesktop.core;

import android.net.wifi.SoftApCapability;
import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISoftApCallback extends IInterface {
    void onBlockedClientConnecting(WifiClient wifiClient, int blockedReason);

    void onCapabilityChanged(SoftApCapability softApCapability);

    void onConnectedClientsChanged(List<WifiClient> clients);

    void onInfoChanged(SoftApInfo softApInfo);

    void onStateChanged(int state, int failureReason);

    public abstract class SoftApCallbackStub extends Binder implements ISoftApCallback {
        public SoftApCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // in-process callers, and it is the token enforceInterface compares against.
            attachInterface(this, "com.motorola.mobiledesktop.core.ISoftApCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The INTERFACE_TRANSACTION query carries no interface token, so it is answered before
            // any enforceInterface call.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    // Codes 1 to 5 are the wire contract with the sender, so renumbering a case
                    // breaks callers that still send the old number.
                    case 1:
                        data.enforceInterface("com.motorola.mobiledesktop.core.ISoftApCallback");
                        // The state is read before the failure reason, and swapping the two reads
                        // would mix up the ints.
                        onStateChanged(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.motorola.mobiledesktop.core.ISoftApCallback");
                        onConnectedClientsChanged(data.createTypedArrayList(WifiClient.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.motorola.mobiledesktop.core.ISoftApCallback");
                        // A leading int flags presence: 0 yields a null SoftApInfo, and any other
                        // value means the parcelable follows.
                        onInfoChanged(data.readInt() != 0 ? SoftApInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.motorola.mobiledesktop.core.ISoftApCallback");
                        onCapabilityChanged(data.readInt() != 0 ? SoftApCapability.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.motorola.mobiledesktop.core.ISoftApCallback");
                        // The blocked reason is read after the optional WifiClient, so it sits
                        // behind the client's bytes when a client is present.
                        onBlockedClientConnecting(data.readInt() != 0 ? WifiClient.CREATOR.createFromParcel(data) : null, data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes fall through to Binder.onTransact, which returns false for
                        // codes it does not handle.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.motorola.mobiledesktop.core.ISoftApCallback");
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
