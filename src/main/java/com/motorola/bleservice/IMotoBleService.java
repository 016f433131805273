/*
 * Defines a Binder IPC contract of thirteen operations: advertising, scanning, capability keys, a
 * device id, and GATT notifications, requests and connection checks. Stub is the service-side base
 * class. A service subclasses it and implements the abstract methods, and onTransact unpacks each
 * incoming Parcel by transaction code and calls them. Proxy2 is the client side, which asInterface
 * wraps around a remote IBinder. Each proxy method writes the interface token and its arguments in
 * exactly the order the matching onTransact case reads them, then reads the exception header and
 * any result. Codes 1 to 13 and the argument order must stay identical on both sides.
 */
package com.motorola.bleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The abstract methods at the end form the contract that both Stub subclasses and Proxy2
 * implement, and each one is bound to one fixed transaction code.
 */
public interface IMotoBleService extends IInterface {

    /**
     * Left abstract so that a service supplies all thirteen operations. Its constructor registers
     * the object under DESCRIPTOR, which lets asInterface in the same process return it directly
     * instead of a proxy.
     */
    abstract class Stub extends Binder implements IMotoBleService {
        /**
         * Interface token that every proxy call writes first and every onTransact case checks with
         * enforceInterface, which throws a SecurityException on mismatch. It is also the key for
         * queryLocalInterface and the reply to INTERFACE_TRANSACTION, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.motorola.bleservice.IMotoBleService";

        /**
         * A null binder gives null. A binder owned by a Stub in this process gives that Stub
         * itself, so calls skip marshalling. Any other binder gets a new Proxy2 on each call.
         */
        public static IMotoBleService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check sends a local object registered under this descriptor but of
            // another type down the proxy path instead of a failing cast.
            if (localInterface == null || !(localInterface instanceof IMotoBleService)) {
                return new Proxy2(binder);
            }
            return (IMotoBleService) localInterface;
        }

        /**
         * Returns the fallback that proxy methods delegate to when transact reports the code was
         * not handled. It is null unless something assigns Proxy2.sDefaultImpl.
         */
        public static IMotoBleService getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * attachInterface must run here so that queryLocalInterface(DESCRIPTOR) on this binder
         * returns this object.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming call. INTERFACE_TRANSACTION is answered with
         * the descriptor, codes 1 to 13 each enforce the token, read their arguments, call the
         * implementation and write the reply, and any other code goes to Binder.onTransact.
         * Returning true tells the caller the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface(DESCRIPTOR);
                        boolean started = startAdvertise();
                        // The no-exception header must come before the result, because the proxy
                        // calls readException before readInt.
                        reply.writeNoException();
                        // Booleans cross as ints. The proxy treats any nonzero value as true, so 1
                        // reads back as true and 0 as false.
                        reply.writeInt(started ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        boolean stopped = stopAdvertise();
                        reply.writeNoException();
                        reply.writeInt(stopped ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read as the proxy wrote them: the int mode, then the
                        // callback binder. A null binder becomes a null callback through
                        // IBleScanCallback.Stub.asInterface.
                        startScanDevice(data.readInt(), IBleScanCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        stopScanDevice(IBleScanCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        String key = data.readString();
                        int capability = data.readInt();
                        // The proxy writes 1 for true and 0 for false. Any nonzero value counts as
                        // true here.
                        boolean enable = data.readInt() != 0;
                        changeCapability(key, capability, enable);
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        setCapability(data.readString(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        int result = queryCapability(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray returns null when the proxy wrote a null array, so
                        // implementations may receive null here.
                        changeDeviceId(data.createByteArray());
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface(DESCRIPTOR);
                        registerGattNotification(data.readInt(), IGattNotificationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 10:
                        data.enforceInterface(DESCRIPTOR);
                        unregisterGattNotification(data.readInt(), IGattNotificationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 11:
                        data.enforceInterface(DESCRIPTOR);
                        boolean disconnected = disconnectGattService(data.readString());
                        reply.writeNoException();
                        reply.writeInt(disconnected ? 1 : 0);
                        return true;
                    case 12:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads in proxy order: type, address, flag, payload, callback binder. A
                        // single swap on either side shifts every later value, for example turning
                        // the address string into the flag read.
                        int type = data.readInt();
                        String address = data.readString();
                        boolean flag = data.readInt() != 0;
                        byte[] payload = data.createByteArray();
                        sendGattRequest(type, address, flag, payload, IGattRequestCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 13:
                        data.enforceInterface(DESCRIPTOR);
                        boolean connected = isGattConnected(data.readString());
                        reply.writeNoException();
                        reply.writeInt(connected ? 1 : 0);
                        return true;
                    default:
                        // Unknown codes go to the Binder superclass, which typically returns
                        // false. Proxies see that as an unhandled call.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // The reply holds only the descriptor string, with no exception header.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client side of the interface. Each method marshals its arguments into a Parcel, sends
         * them with mRemote.transact under its fixed code, and unmarshals the reply. All calls use
         * flags 0, so each one blocks until the service replies.
         */
        private static class Proxy2 implements IMotoBleService {
            /**
             * Static field shared by every proxy instance. It is consulted only when transact
             * returns false and the field is non-null.
             */
            public static IMotoBleService sDefaultImpl;
            /**
             * Remote binder that every call goes through, and the value asBinder returns.
             */
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean startAdvertise() throws RemoteException {
                // Both Parcels come from the Parcel pool and are recycled in the finally block on
                // every exit path, including the fallback return and thrown exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean started = false;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Delegates to the default implementation only when the remote did not handle
                    // code 1 and a default exists. Otherwise the reply is read as usual.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startAdvertise();
                    }
                    // Rethrows any exception the service side wrote into the reply. Only when the
                    // reply holds no exception does the boolean int follow.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        started = true;
                    }
                    return started;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean stopAdvertise() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean stopped = false;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same as startAdvertise, but with code 2.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().stopAdvertise();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        stopped = true;
                    }
                    return stopped;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startScanDevice(int mode, IBleScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    // A null callback is sent as a null binder, which onTransact turns back into a
                    // null callback.
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Methods with no return value write the condition the other way round with
                    // the same meaning. They read the reply when the call was handled or no
                    // default exists, and delegate otherwise.
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().startScanDevice(mode, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopScanDevice(IBleScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is written inline as a null binder, the same as the explicit
                    // branch in startScanDevice.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopScanDevice(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void changeCapability(String key, int capability, boolean enable) throws RemoteException {
                // Becomes 1 only when enable is true, matching the readInt() != 0 decode in case
                // 5.
                int enableValue = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(capability);
                    if (enable) {
                        enableValue = 1;
                    }
                    data.writeInt(enableValue);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().changeCapability(key, capability, enable);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCapability(String key, int capability) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(capability);
                    // Key string first, then the capability int, matching case 6.
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCapability(key, capability);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int queryCapability(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    // The int result is read only after the exception header. The fallback path
                    // returns the default implementation's value instead.
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().queryCapability(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void changeDeviceId(byte[] deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeByteArray accepts null and marks it so that createByteArray on the
                    // service side returns null.
                    data.writeByteArray(deviceId);
                    if (this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().changeDeviceId(deviceId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerGattNotification(int type, IGattNotificationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The type int goes ahead of the callback binder, matching case 9.
                    data.writeInt(type);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerGattNotification(type, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterGattNotification(int type, IGattNotificationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same layout as registerGattNotification, but sent under code 10.
                    data.writeInt(type);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterGattNotification(type, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean disconnectGattService(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean disconnected = false;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(address);
                    // Delegates under code 11 only if the call went unhandled and a default
                    // exists. Otherwise the returned int is decoded, nonzero meaning true.
                    if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().disconnectGattService(address);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        disconnected = true;
                    }
                    return disconnected;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes type, address, flag as 1 or 0, payload and callback binder in that order,
             * matching the reads in case 12.
             */
            public void sendGattRequest(int type, String address, boolean flag, byte[] payload, IGattRequestCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(address);
                    data.writeInt(flag ? 1 : 0);
                    data.writeByteArray(payload);
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().sendGattRequest(type, address, flag, payload, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isGattConnected(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean connected = false;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(address);
                    // Same pattern as disconnectGattService, but with code 13.
                    if (!this.mRemote.transact(13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isGattConnected(address);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        connected = true;
                    }
                    return connected;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Code 5. Sends key, capability and enable, and returns nothing.
     */
    void changeCapability(String key, int capability, boolean enable) throws RemoteException;

    void changeDeviceId(byte[] deviceId) throws RemoteException;

    /**
     * Code 11. Returns the boolean decoded from the reply int.
     */
    boolean disconnectGattService(String address) throws RemoteException;

    boolean isGattConnected(String address) throws RemoteException;

    /**
     * Code 7. Returns the raw int written by the service.
     */
    int queryCapability(String key) throws RemoteException;

    void registerGattNotification(int type, IGattNotificationCallback callback) throws RemoteException;

    /**
     * Code 12. The callback binder is the last argument marshalled.
     */
    void sendGattRequest(int type, String address, boolean flag, byte[] payload, IGattRequestCallback callback) throws RemoteException;

    void setCapability(String key, int capability) throws RemoteException;

    /**
     * Code 1. The start and stop advertising calls take no arguments, only the interface token.
     */
    boolean startAdvertise() throws RemoteException;

    /**
     * Code 3. The scan callback travels as a strong binder.
     */
    void startScanDevice(int mode, IBleScanCallback callback) throws RemoteException;

    boolean stopAdvertise() throws RemoteException;

    void stopScanDevice(IBleScanCallback callback) throws RemoteException;

    void unregisterGattNotification(int type, IGattNotificationCallback callback) throws RemoteException;
}
