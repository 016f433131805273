/*
 * Binder interface a client uses to call TrackpadService: it hands over two callback binders, asks
 * whether the external-mode chooser shows on a display, reports IME visibility and asks for the
 * desktop splash screen. Stub turns each incoming transaction back into a method call, and Proxy
 * packs calls into Parcels for a remote binder. asInterface returns the local object for a
 * same-process binder and a Proxy otherwise. Both sides must keep the same codes and argument
 * order.
 */
package com.motorola.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.taskbar.IReadyForTaskbarProxy;

/**
 * Binder of TrackpadService, bound by the taskbar app (AIDL com.motorola.controller.ITrackpadService).
 */
public interface ITrackpadService extends IInterface {
    void setTrackpadProxy(ITrackpadProxy proxy) throws RemoteException;

    void setReadyForTaskbarProxy(IReadyForTaskbarProxy proxy) throws RemoteException;

    boolean isExternalModeChooserShowing(int displayId) throws RemoteException;

    void updateImeVisible(int displayId, boolean visible) throws RemoteException;

    void requestShowDesktopSplashScreen() throws RemoteException;

    abstract class Stub extends Binder implements ITrackpadService {
        static final String DESCRIPTOR = "com.motorola.controller.ITrackpadService";
        /**
         * The two binder-carrying calls take the two lowest codes; Proxy.call relies on this order
         * to decide when to write a binder.
         */
        static final int TRANSACTION_setTrackpadProxy = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setReadyForTaskbarProxy = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isExternalModeChooserShowing = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateImeVisible = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_requestShowDesktopSplashScreen = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrackpadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITrackpadService ? (ITrackpadService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setTrackpadProxy:
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface returns null for a null binder, so the service receives null
                    // when the client clears its callback.
                    setTrackpadProxy(ITrackpadProxy.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_setReadyForTaskbarProxy:
                    data.enforceInterface(DESCRIPTOR);
                    setReadyForTaskbarProxy(IReadyForTaskbarProxy.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_isExternalModeChooserShowing:
                    data.enforceInterface(DESCRIPTOR);
                    // The display id is read, and the answer written as int 1 or 0 after the
                    // no-exception marker; this case returns at once because it has a result.
                    boolean showing = isExternalModeChooserShowing(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(showing ? 1 : 0);
                    return true;
                case TRANSACTION_updateImeVisible:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the display id is the first int
                    // and the visible flag the second, matching the Proxy's write order.
                    updateImeVisible(data.readInt(), data.readInt() != 0);
                    break;
                case TRANSACTION_requestShowDesktopSplashScreen:
                    data.enforceInterface(DESCRIPTOR);
                    requestShowDesktopSplashScreen();
                    break;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITrackpadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared sender: only the first two codes get a binder written after the interface
             * token, possibly null; then each int in args is written in order. Only
             * isExternalModeChooserShowing reads an int back, and other codes return 0. Flags 0
             * makes each call wait for the service.
             */
            private int call(int code, IBinder binder, int... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code <= TRANSACTION_setReadyForTaskbarProxy) {
                        data.writeStrongBinder(binder);
                    }
                    for (int arg : args) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // Example: with the chooser showing, the service writes 1, this returns 1, and
                    // isExternalModeChooserShowing gives true.
                    return code == TRANSACTION_isExternalModeChooserShowing ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTrackpadProxy(ITrackpadProxy proxy) throws RemoteException {
                // A null proxy is sent as a null binder, which the service receives as null.
                call(TRANSACTION_setTrackpadProxy, proxy != null ? proxy.asBinder() : null);
            }

            @Override
            public void setReadyForTaskbarProxy(IReadyForTaskbarProxy proxy) throws RemoteException {
                call(TRANSACTION_setReadyForTaskbarProxy, proxy != null ? proxy.asBinder() : null);
            }

            @Override
            public boolean isExternalModeChooserShowing(int displayId) throws RemoteException {
                return call(TRANSACTION_isExternalModeChooserShowing, null, displayId) != 0;
            }

            @Override
            public void updateImeVisible(int displayId, boolean visible) throws RemoteException {
                call(TRANSACTION_updateImeVisible, null, displayId, visible ? 1 : 0);
            }

            @Override
            public void requestShowDesktopSplashScreen() throws RemoteException {
                // No binder and no ints: only the interface token is sent.
                call(TRANSACTION_requestShowDesktopSplashScreen, null);
            }
        }
    }
}
