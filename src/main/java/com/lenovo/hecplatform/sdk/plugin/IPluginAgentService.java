/*
 * Defines a Binder service with seven request methods. Each takes a Parcelable request and a
 * callback interface and returns void, so results reach the caller only through that callback. The
 * Proxy writes the interface token, a presence int, the request and the callback's binder. It then
 * transacts under FIRST_CALL_TRANSACTION plus the method's index, from 0 for getX509Certificate to
 * 6 for getDeviceName. Stub.onTransact reads the same fields in the same order, turns the binder
 * into a typed callback with that callback's own asInterface, and calls the implementation.
 * Declaration order, case numbers and Proxy offsets must stay aligned.
 */
package com.lenovo.hecplatform.sdk.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.plugin.messages.AddTrustedPublicKeyPINRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceIDRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.GetDeviceNameRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.GetPublicKeyPINRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.InvalidatePublicKeyPINRequest;
import com.lenovo.hecplatform.sdk.plugin.messages.ValidatePublicKeyPINRequest;

/**
 * Service of the agent app (PluginIpcAgentService) that the plugin SDK binds; each request answers once through its callback.
 */
public interface IPluginAgentService extends IInterface {
    /**
     * The Proxy writes this as the interface token and the Stub enforces it, so both processes
     * must carry the same string.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.plugin.IPluginAgentService";

    /**
     * Index 0. The order of the methods here matches the switch cases and the Proxy offsets, so
     * inserting a method in the middle shifts every later code.
     */
    void getX509Certificate(GetX509CertificateRequest request, IGetX509CertificateCallback callback) throws RemoteException;

    void validatePublicKeyPIN(ValidatePublicKeyPINRequest request, IValidatePublicKeyPINCallback callback) throws RemoteException;

    void invalidatePublicKeyPIN(InvalidatePublicKeyPINRequest request, IInvalidatePublicKeyPINCallback callback) throws RemoteException;

    void getPublicKeyPIN(GetPublicKeyPINRequest request, IGetPublicKeyPINCallback callback) throws RemoteException;

    void addTrustedPublicKeyPIN(AddTrustedPublicKeyPINRequest request, IAddTrustedPublicKeyPINCallback callback) throws RemoteException;

    void getDeviceID(GetDeviceIDRequest request, IGetDeviceIDCallback callback) throws RemoteException;

    void getDeviceName(GetDeviceNameRequest request, IGetDeviceNameCallback callback) throws RemoteException;

    /**
     * Extended by the service implementation, which supplies the seven methods, while this class
     * does the unmarshalling and dispatch.
     */
    abstract class Stub extends Binder implements IPluginAgentService {
        public Stub() {
            // Lets asInterface return this Stub directly when the client runs in the service's own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a same-process Stub is returned as is, and any other binder
         * gets a new Proxy on each call.
         */
        public static IPluginAgentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IPluginAgentService) {
                return (IPluginAgentService) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies to the framework's descriptor query without reading any payload.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // With FIRST_CALL_TRANSACTION equal to 1, the accepted codes are 1 to 7; for example,
            // code 5 becomes index 4 below and calls addTrustedPublicKeyPIN.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            // Refuses, with SecurityException, a Parcel whose leading token is not this
            // DESCRIPTOR, before the request is touched.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Reads the request first and the callback binder second, the order the Proxy
                    // wrote them. A null callback written by the Proxy comes back as null from
                    // asInterface, so the implementation can receive null for either argument.
                    this.getX509Certificate(data.readInt() != 0 ? GetX509CertificateRequest.CREATOR.createFromParcel(data) : null, IGetX509CertificateCallback.Stub.asInterface(data.readStrongBinder()));
                    // Reached only if the implementation returned normally; the caller's
                    // readException then returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // Index 1, code 2, with the same layout as index 0 but the validate request
                    // and its callback type.
                    this.validatePublicKeyPIN(data.readInt() != 0 ? ValidatePublicKeyPINRequest.CREATOR.createFromParcel(data) : null, IValidatePublicKeyPINCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // Indexes 2 through 6 repeat the same read order; only the request CREATOR and
                    // the callback type change.
                    this.invalidatePublicKeyPIN(data.readInt() != 0 ? InvalidatePublicKeyPINRequest.CREATOR.createFromParcel(data) : null, IInvalidatePublicKeyPINCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    this.getPublicKeyPIN(data.readInt() != 0 ? GetPublicKeyPINRequest.CREATOR.createFromParcel(data) : null, IGetPublicKeyPINCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    this.addTrustedPublicKeyPIN(data.readInt() != 0 ? AddTrustedPublicKeyPINRequest.CREATOR.createFromParcel(data) : null, IAddTrustedPublicKeyPINCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    // Index 5, code 6: the device ID request with its callback.
                    this.getDeviceID(data.readInt() != 0 ? GetDeviceIDRequest.CREATOR.createFromParcel(data) : null, IGetDeviceIDCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    this.getDeviceName(data.readInt() != 0 ? GetDeviceNameRequest.CREATOR.createFromParcel(data) : null, IGetDeviceNameCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that holds only the remote binder and builds fresh Parcels
         * for every call, so it keeps no per-request state.
         */
        private static class Proxy implements IPluginAgentService {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getX509Certificate(GetX509CertificateRequest request, IGetX509CertificateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact enforces it before reading anything
                    // else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 1 means a request body follows and 0 means null; the Stub reads this int to
                    // decide which.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback as a live binder rather than copied data, so the service
                    // can call back into this process through it; null is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 1, index 0. Flags 0 make the call block until the service's
                    // getX509Certificate returns; the response itself arrives through the
                    // callback.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // Rethrows here any exception the Stub side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels return to the pool on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void validatePublicKeyPIN(ValidatePublicKeyPINRequest request, IValidatePublicKeyPINCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2, matching case 1 in onTransact.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void invalidatePublicKeyPIN(InvalidatePublicKeyPINRequest request, IInvalidatePublicKeyPINCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 3, matching case 2.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getPublicKeyPIN(GetPublicKeyPINRequest request, IGetPublicKeyPINCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 4, matching case 3; changing these offsets without changing the switch
                    // would route a request to the wrong method.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addTrustedPublicKeyPIN(AddTrustedPublicKeyPINRequest request, IAddTrustedPublicKeyPINCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 5, matching case 4.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceID(GetDeviceIDRequest request, IGetDeviceIDCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 6, matching case 5.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getDeviceName(GetDeviceNameRequest request, IGetDeviceNameCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 7, matching case 6, the highest code that the range check in onTransact
                    // accepts.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 6, _data, _reply, 0);
                    // Exceptions from the service surface here as thrown exceptions.
                    _reply.readException();
                } finally {
                    // Recycled in finally, as in every other Proxy method.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
