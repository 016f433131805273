/*
 * Hands a WifiP2pDevice received over Binder to a DeviceInfoListenerStub subclass. For the single
 * transaction code, the stub verifies the interface token and reads an int presence flag. It then
 * rebuilds the device through its CREATOR only when that flag is nonzero, so the listener can
 * receive null.
 */
package com.motorola.mobiledesktop.core.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceInfoListener extends IInterface {
    public abstract void onDeviceInfoAvailable(WifiP2pDevice device);

    public abstract class DeviceInfoListenerStub extends Binder implements IDeviceInfoListener {
        private static final int TRANSACTION_onDeviceInfoAvailable = 1;

        public DeviceInfoListenerStub() {
            this.attachInterface(this, "com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onDeviceInfoAvailable:
                    data.enforceInterface("com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener");
                    WifiP2pDevice thisDeviceInfo;
                    // The flag lets null cross the process boundary. Example: a sender with no
                    // device writes 0, and onDeviceInfoAvailable(null) is called without reading
                    // any device bytes.
                    int testBit = data.readInt();
                    if (testBit != 0) {
                        // createFromParcel consumes the device fields from data's current
                        // position, which is why the flag must be read first.
                        thisDeviceInfo = WifiP2pDevice.CREATOR.createFromParcel(data);
                    } else {
                        thisDeviceInfo = null;
                    }

                    this.onDeviceInfoAvailable(thisDeviceInfo);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.motorola.mobiledesktop.core.wifidirect.IDeviceInfoListener");
                    return true;
                default:
                    // Unrecognised codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and returns false for any others.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Other-version name of {@link DeviceInfoListenerStub}. */
    abstract class Stub extends DeviceInfoListenerStub {
    }
}
