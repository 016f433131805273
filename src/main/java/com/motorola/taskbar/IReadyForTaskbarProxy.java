package com.motorola.taskbar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of the taskbar app, handed to TrackpadService (AIDL com.motorola.taskbar.IReadyForTaskbarProxy).
 */
public interface IReadyForTaskbarProxy extends IInterface {
    int aidlVersion() throws RemoteException;

    void onDisplayModeSelected(String displayId, int mode) throws RemoteException;

    void onModeChooserAnimationStateChanged(String displayId, int taskId, boolean isEnd) throws RemoteException;

    void onModeChooserShowingStateChanged(int taskId, boolean isShowing) throws RemoteException;

    abstract class Stub extends Binder implements IReadyForTaskbarProxy {
        static final String DESCRIPTOR = "com.motorola.taskbar.IReadyForTaskbarProxy";
        static final int TRANSACTION_aidlVersion = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDisplayModeSelected = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onModeChooserAnimationStateChanged = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onModeChooserShowingStateChanged = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IReadyForTaskbarProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IReadyForTaskbarProxy ? (IReadyForTaskbarProxy) local : new Proxy(obj);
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
                case TRANSACTION_aidlVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = aidlVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_onDisplayModeSelected:
                    data.enforceInterface(DESCRIPTOR);
                    onDisplayModeSelected(data.readString(), data.readInt());
                    break;
                case TRANSACTION_onModeChooserAnimationStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onModeChooserAnimationStateChanged(data.readString(), data.readInt(), data.readInt() != 0);
                    break;
                case TRANSACTION_onModeChooserShowingStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onModeChooserShowingStateChanged(data.readInt(), data.readInt() != 0);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IReadyForTaskbarProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int aidlVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_aidlVersion, request());
                int version = reply.readInt();
                reply.recycle();
                return version;
            }

            @Override
            public void onDisplayModeSelected(String displayId, int mode) throws RemoteException {
                Parcel data = request();
                data.writeString(displayId);
                data.writeInt(mode);
                call(TRANSACTION_onDisplayModeSelected, data).recycle();
            }

            @Override
            public void onModeChooserAnimationStateChanged(String displayId, int taskId, boolean isEnd) throws RemoteException {
                Parcel data = request();
                data.writeString(displayId);
                data.writeInt(taskId);
                data.writeInt(isEnd ? 1 : 0);
                call(TRANSACTION_onModeChooserAnimationStateChanged, data).recycle();
            }

            @Override
            public void onModeChooserShowingStateChanged(int taskId, boolean isShowing) throws RemoteException {
                Parcel data = request();
                data.writeInt(taskId);
                data.writeInt(isShowing ? 1 : 0);
                call(TRANSACTION_onModeChooserShowingStateChanged, data).recycle();
            }
        }
    }
}
