/*
 * Defines the cross-process contract the agent uses to drive a plugin, split into a Stub that the
 * plugin side extends and a Proxy that a caller gets back from asInterface. Each Proxy method
 * writes the interface token and its arguments into a pooled Parcel, sends a synchronous
 * transaction with a fixed code, then reads the remote status and any result. Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the matching method and writes
 * the reply. Both processes must agree on every transaction code and on argument order, or calls
 * land on the wrong method or read the wrong bytes. registerCallback passes a binder so the plugin
 * can call back through IPluginServiceCallback.
 */
package com.lenovo.hecplatform.sdk.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.plugin.messages.MessageOrigin;
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload;
import com.lenovo.hecplatform.sdk.plugin.types.PluginCommand;

/**
 * Binder a plugin service returns from onBind; the agent drives the plugin through it.
 */
public interface IPluginServiceBinder extends IInterface {
    /**
     * Interface token written first into every request and checked by the Stub; it is also the
     * answer to the interface-query transaction.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.plugin.IPluginServiceBinder";

    void start() throws RemoteException;

    boolean stop() throws RemoteException;

    void handleMessage(MessageOrigin messageOrigin, MessagePayload messagePayload) throws RemoteException;

    void registerCallback(IPluginServiceCallback pluginCallback) throws RemoteException;

    void unregisterCallback(IPluginServiceCallback pluginCallback) throws RemoteException;

    boolean isHealthy() throws RemoteException;

    boolean canExecuteLocalPluginCommand(PluginCommand pluginCommand) throws RemoteException;

    boolean executeLocalPluginCommand(PluginCommand pluginCommand) throws RemoteException;

    boolean executeConnectWithPluginCommand(PluginCommand pluginCommand) throws RemoteException;

    boolean executeDisconnectFromPluginCommand(PluginCommand pluginCommand) throws RemoteException;

    /**
     * Base class for the implementing side; a subclass supplies the methods and is handed out as
     * the binder itself.
     */
    abstract class Stub extends Binder implements IPluginServiceBinder {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a received binder into a usable interface: null stays null, a local Stub is
         * returned as is so calls are plain Java calls, and any other binder is wrapped in a Proxy
         * that marshals each call.
         */
        public static IPluginServiceBinder asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IPluginServiceBinder) {
                return (IPluginServiceBinder) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming transaction; returning true tells Binder that the code was
         * handled and the reply is filled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface-query transaction is answered with the descriptor and needs no token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 9, ten in all,
            // map to methods; other codes go to Binder's default handling, which answers framework
            // requests and returns false for unknown ones.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 9) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, so a parcel
            // built for another interface is never parsed as arguments here.
            data.enforceInterface(DESCRIPTOR);
            // Subtracting the base gives the method index: FIRST_CALL_TRANSACTION is 1, so code 7
            // becomes 6 and runs canExecuteLocalPluginCommand.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    this.start();
                    // Even void calls write a status, so the caller's readException can tell
                    // success from a remote exception.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    boolean _result = this.stop();
                    reply.writeNoException();
                    // The status goes before the result; booleans travel as int 1 or 0, and the
                    // Proxy treats any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    // Each nullable argument is preceded by an int flag: nonzero means a
                    // parcelable follows and is rebuilt by its CREATOR, zero means null. The
                    // origin is read before the payload because Java evaluates arguments left to
                    // right, which matches the Proxy's write order.
                    this.handleMessage(data.readInt() != 0 ? MessageOrigin.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? MessagePayload.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    // The agent's callback arrives as a binder; asInterface wraps it in a Proxy
                    // when it lives in another process, and a null binder yields a null callback.
                    this.registerCallback(IPluginServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // Unregistering rebuilds the callback the same way, and for a remote callback
                    // this makes a new Proxy each time, so two calls with the same callback give
                    // unequal wrappers over the same binder.
                    this.unregisterCallback(IPluginServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    boolean _result = this.isHealthy();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 6: {
                    // Same flag scheme as handleMessage; a zero flag hands the implementation a
                    // null command.
                    boolean _result = this.canExecuteLocalPluginCommand(data.readInt() != 0 ? PluginCommand.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 7: {
                    boolean _result = this.executeLocalPluginCommand(data.readInt() != 0 ? PluginCommand.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 8: {
                    boolean _result = this.executeConnectWithPluginCommand(data.readInt() != 0 ? PluginCommand.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 9: {
                    boolean _result = this.executeDisconnectFromPluginCommand(data.readInt() != 0 ? PluginCommand.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPluginServiceBinder {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy onward sends the
                // original binder and not a new object.
                return mRemote;
            }

            @Override
            public void start() throws RemoteException {
                // Both parcels come from the framework pool and are recycled in finally, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the caller's thread blocks until the
                    // plugin's method returns, and transact throws RemoteException, such as
                    // DeadObjectException, if the plugin process has died.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // Rethrows an exception the plugin side reported in the reply instead of
                    // returning normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the reply holds the status first and
                    // the boolean second.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleMessage(MessageOrigin messageOrigin, MessagePayload messagePayload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the parcelable, or flag 0 for null; origin must go
                    // before payload to match the Stub's reads.
                    if (messageOrigin != null) {
                        _data.writeInt(1);
                        messageOrigin.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (messagePayload != null) {
                        _data.writeInt(1);
                        messagePayload.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IPluginServiceCallback pluginCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder(pluginCallback != null ? pluginCallback.asBinder() : null);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IPluginServiceCallback pluginCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(pluginCallback != null ? pluginCallback.asBinder() : null);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isHealthy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean canExecuteLocalPluginCommand(PluginCommand pluginCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag scheme as handleMessage; the Stub rebuilds the command with
                    // PluginCommand.CREATOR.
                    if (pluginCommand != null) {
                        _data.writeInt(1);
                        pluginCommand.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + 6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean executeLocalPluginCommand(PluginCommand pluginCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pluginCommand != null) {
                        _data.writeInt(1);
                        pluginCommand.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Offset 7 must match case 7 in onTransact; the other command methods use 6, 8
                    // and 9 the same way.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean executeConnectWithPluginCommand(PluginCommand pluginCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pluginCommand != null) {
                        _data.writeInt(1);
                        pluginCommand.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + 8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean executeDisconnectFromPluginCommand(PluginCommand pluginCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pluginCommand != null) {
                        _data.writeInt(1);
                        pluginCommand.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(FIRST_CALL_TRANSACTION + 9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
