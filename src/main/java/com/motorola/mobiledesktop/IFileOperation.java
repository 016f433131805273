/*
 * Carries the four IFileOperation calls across a binder. asInterface gives a caller either the
 * service's own object or a Proxy. Each Proxy method writes the interface token and its arguments
 * into a Parcel and transacts synchronously. Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the implementation, and writes writeNoException followed by any result.
 * Bundles travel behind a 1/0 presence flag written by writeBundle, and callbacks cross as binders
 * that IFileOperationCallback.Stub.asInterface turns back into typed objects.
 */
package com.motorola.mobiledesktop;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of RemoteFilesService for other apps: query values, send files to the
 * connected PC and register for status callbacks.
 */
public interface IFileOperation extends IInterface {

    Bundle getValue(String key) throws RemoteException;

    boolean registerCallback(IFileOperationCallback callback) throws RemoteException;

    boolean unregisterCallback(IFileOperationCallback callback) throws RemoteException;

    void sendFile(List<Uri> filePaths, Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IFileOperation {
        /**
         * The token each Proxy writes first and each onTransact case checks with enforceInterface.
         * attachInterface also registers the stub under it, which is how asInterface finds a local
         * object.
         */
        static final String DESCRIPTOR = "com.motorola.mobiledesktop.IFileOperation";
        /**
         * Codes run from FIRST_CALL_TRANSACTION, which is 1, so getValue is 1 and sendFile is 4.
         * These numbers are what crosses the binder, so both ends must number the methods the same
         * way.
         */
        static final int TRANSACTION_getValue = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendFile = FIRST_CALL_TRANSACTION + 3;

        /**
         * Registering under DESCRIPTOR makes queryLocalInterface on this binder return the object
         * itself, so calls from the same process skip marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the implementation itself for a binder of this
         * process. Any other binder gets a new Proxy on every call; none is cached.
         */
        public static IFileOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFileOperation) {
                return (IFileOperation) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads its arguments in exactly the order the matching Proxy method writes
         * them. An exception from the implementation skips the reply writes that follow it.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers getInterfaceDescriptor from another process with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getValue: {
                    // enforceInterface rejects a Parcel whose leading token is not this
                    // descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the caller passed a null key, so the
                    // implementation must accept null.
                    Bundle result = getValue(data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                // Both codes carry the same single binder argument and a boolean result, so one
                // block reads them and picks the method by code.
                case TRANSACTION_registerCallback:
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A callback from another process comes back as a new IFileOperationCallback
                    // proxy on each call. unregisterCallback can therefore match a registered
                    // callback only by its binder, not by object identity.
                    IFileOperationCallback callback = IFileOperationCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = code == TRANSACTION_registerCallback
                            ? registerCallback(callback) : unregisterCallback(callback);
                    reply.writeNoException();
                    // A boolean crosses as an int, 1 for true and 0 for false; the Proxy treats
                    // any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendFile: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null list, written by writeTypedList as -1, arrives as null rather than as
                    // an empty list.
                    List<Uri> uris = data.createTypedArrayList(Uri.CREATOR);
                    // A 0 flag means the caller sent no Bundle; otherwise the Bundle's own parcel
                    // form follows the flag.
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    sendFile(uris, params);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes the 1/0 presence flag that both onTransact and the Proxy read before a Bundle, so
         * null Bundles can cross in both directions.
         */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        private static class Proxy implements IFileOperation {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends synchronously with flags 0 and rethrows any exception the service side
             * reported. The data Parcel is recycled in every case, but the reply only on failure:
             * a successful caller owns the reply and must recycle it, as each method below does.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                boolean ok = false;
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    ok = true;
                } finally {
                    data.recycle();
                    if (!ok) {
                        reply.recycle();
                    }
                }
                return reply;
            }

            /**
             * Every request starts with the interface token, because enforceInterface on the stub
             * side reads it before anything else.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public Bundle getValue(String key) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                Parcel reply = call(TRANSACTION_getValue, data);
                try {
                    // The presence flag decides between null and a Bundle read from the reply,
                    // mirroring writeBundle on the stub side.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean registerCallback(IFileOperationCallback callback) throws RemoteException {
                return callbackCall(TRANSACTION_registerCallback, callback);
            }

            @Override
            public boolean unregisterCallback(IFileOperationCallback callback) throws RemoteException {
                return callbackCall(TRANSACTION_unregisterCallback, callback);
            }

            private boolean callbackCall(int code, IFileOperationCallback callback) throws RemoteException {
                Parcel data = start();
                // A null callback crosses as a null binder, and the stub then passes null to the
                // implementation.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void sendFile(List<Uri> filePaths, Bundle params) throws RemoteException {
                Parcel data = start();
                // The list goes first and the Bundle second, the order onTransact reads them; the
                // empty reply is recycled at once.
                data.writeTypedList(filePaths);
                writeBundle(data, params);
                call(TRANSACTION_sendFile, data).recycle();
            }
        }
    }
}
