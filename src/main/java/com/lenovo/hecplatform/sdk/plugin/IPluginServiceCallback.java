/*
 * Defines the reverse channel from a plugin back to the agent, with the same Stub and Proxy split
 * as the plugin binder. The agent extends Stub and passes it in through registerCallback, and the
 * plugin calls it through a Proxy. sendMessage carries a destination, a payload and a plugin id
 * string, and notify carries one event. Each is a synchronous transaction that blocks the plugin's
 * calling thread until the agent's method returns.
 */
package com.lenovo.hecplatform.sdk.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination;
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload;
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent;

/**
 * Callback the agent registers on a plugin service; the plugin sends messages and events through it.
 */
public interface IPluginServiceCallback extends IInterface {
    /**
     * Token checked on every incoming call; it differs from the plugin binder's token, so a parcel
     * meant for one interface is rejected by the other.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.plugin.IPluginServiceCallback";

    void sendMessage(MessageDestination messageDestination, MessagePayload messagePayload, String pluginId) throws RemoteException;

    void notify(PluginEvent pluginEvent) throws RemoteException;

    abstract class Stub extends Binder implements IPluginServiceCallback {
        public Stub() {
            // Lets asInterface return this object directly when caller and callback share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local Stub is returned itself, and any other binder is
         * wrapped in a Proxy.
         */
        public static IPluginServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IPluginServiceCallback) {
                return (IPluginServiceCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only two codes are handled, FIRST_CALL_TRANSACTION for sendMessage and the next one
            // for notify; everything else goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Arguments are read in write order: destination flag and parcelable, payload
                    // flag and parcelable, then the plugin id string, which may be null.
                    this.sendMessage(data.readInt() != 0 ? MessageDestination.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? MessagePayload.CREATOR.createFromParcel(data) : null, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // A zero flag delivers a null event to the implementation.
                    this.notify(data.readInt() != 0 ? PluginEvent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPluginServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMessage(MessageDestination messageDestination, MessagePayload messagePayload, String pluginId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (messageDestination != null) {
                        _data.writeInt(1);
                        messageDestination.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (messagePayload != null) {
                        _data.writeInt(1);
                        messagePayload.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // pluginId goes last, after both parcelables; writeString accepts null and the
                    // Stub's readString returns it as null.
                    _data.writeString(pluginId);
                    // Synchronous call: a dead agent process shows up here as RemoteException, and
                    // an exception the agent reports is rethrown by readException.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notify(PluginEvent pluginEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pluginEvent != null) {
                        _data.writeInt(1);
                        pluginEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
