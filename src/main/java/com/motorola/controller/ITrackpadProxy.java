/*
 * Binder interface for calls into the taskbar app. Stub is the receiving side: its onTransact
 * unpacks each call from a Parcel and invokes the matching abstract method. Proxy is the sending
 * side: it packs the same call and transacts it on a remote binder. Both sides must agree on the
 * transaction codes and the argument order, and booleans travel as int 1 or 0. asInterface picks
 * between the two, returning the object itself when the binder lives in this process.
 */
package com.motorola.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder of the taskbar app, handed to TrackpadService (AIDL com.motorola.controller.ITrackpadProxy).
 */
public interface ITrackpadProxy extends IInterface {
    void requestShowDesktopSplashScreen() throws RemoteException;

    void requestNavTrackpadGuide(boolean visible) throws RemoteException;

    void requestBackToHome() throws RemoteException;

    void onTrackpadStateChanged(boolean shown) throws RemoteException;

    void handleGesture(int flag) throws RemoteException;

    int aidlVersion() throws RemoteException;

    abstract class Stub extends Binder implements ITrackpadProxy {
        static final String DESCRIPTOR = "com.motorola.controller.ITrackpadProxy";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION; the range check and default branch
         * in onTransact depend on aidlVersion staying the highest.
         */
        static final int TRANSACTION_requestShowDesktopSplashScreen = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestNavTrackpadGuide = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestBackToHome = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTrackpadStateChanged = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_handleGesture = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_aidlVersion = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrackpadProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields its own object, so its calls skip parcelling; any other
            // binder is wrapped in a Proxy.
            return local instanceof ITrackpadProxy ? (ITrackpadProxy) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range fall back to Binder's own handling.
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_aidlVersion) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller wrote a different interface token, so a parcel meant for
            // another interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_requestShowDesktopSplashScreen:
                    requestShowDesktopSplashScreen();
                    break;
                case TRANSACTION_requestNavTrackpadGuide:
                    requestNavTrackpadGuide(data.readInt() != 0);
                    break;
                case TRANSACTION_requestBackToHome:
                    requestBackToHome();
                    break;
                case TRANSACTION_onTrackpadStateChanged:
                    onTrackpadStateChanged(data.readInt() != 0);
                    break;
                case TRANSACTION_handleGesture:
                    handleGesture(data.readInt());
                    break;
                // Only aidlVersion is left inside the range, so the default branch answers it and
                // writes its int after the no-exception marker.
                default:
                    int version = aidlVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
            }
            // Each void call still writes the no-exception marker, which readException on the
            // Proxy side expects.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITrackpadProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared sender: hasArg decides whether one int follows the token, and only
             * aidlVersion reads an int back; other codes return 0, which their callers ignore.
             * Flags 0 makes each call block until the remote side returns.
             */
            private int call(int code, int arg, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    reply.readException();
                    return code == TRANSACTION_aidlVersion ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestShowDesktopSplashScreen() throws RemoteException {
                call(TRANSACTION_requestShowDesktopSplashScreen, 0, false);
            }

            @Override
            public void requestNavTrackpadGuide(boolean visible) throws RemoteException {
                // true is sent as 1 and false as 0; Stub reads any nonzero int as true.
                call(TRANSACTION_requestNavTrackpadGuide, visible ? 1 : 0, true);
            }

            @Override
            public void requestBackToHome() throws RemoteException {
                call(TRANSACTION_requestBackToHome, 0, false);
            }

            @Override
            public void onTrackpadStateChanged(boolean shown) throws RemoteException {
                call(TRANSACTION_onTrackpadStateChanged, shown ? 1 : 0, true);
            }

            @Override
            public void handleGesture(int flag) throws RemoteException {
                call(TRANSACTION_handleGesture, flag, true);
            }

            @Override
            public int aidlVersion() throws RemoteException {
                return call(TRANSACTION_aidlVersion, 0, false);
            }
        }
    }
}
