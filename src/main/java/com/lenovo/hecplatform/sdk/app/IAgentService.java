/*
 * Carries the agent service's calls between the app and the agent's process over binder.
 * Stub.asInterface wraps a remote binder in Proxy, whose methods write each call into a Parcel
 * under its own transaction code; on the service side, Stub.onTransact reads the same layout back
 * and calls the implementation. Each call that takes a request writes the interface token, an int
 * presence flag, the request when the flag is 1, then the callback binder, and both sides must
 * keep that order and the code numbering in step. transact returns once the service method has
 * returned; the answers travel separately through the callback binders.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.AddProvidedFunctionalityRequest;
import com.lenovo.hecplatform.sdk.app.messages.ExecutePluginCommandRequest;
import com.lenovo.hecplatform.sdk.app.messages.GetAvailablePluginsRequest;
import com.lenovo.hecplatform.sdk.app.messages.GetLoginUrlRequest;
import com.lenovo.hecplatform.sdk.app.messages.IsHealthyRequest;
import com.lenovo.hecplatform.sdk.app.messages.ListDevicesInGroupRequest;
import com.lenovo.hecplatform.sdk.app.messages.PublishMessageRequest;
import com.lenovo.hecplatform.sdk.app.messages.RefreshDeviceListRequest;
import com.lenovo.hecplatform.sdk.app.messages.RefreshFeatureCatalogRequest;
import com.lenovo.hecplatform.sdk.app.messages.RemoveDeviceFromGroupRequest;
import com.lenovo.hecplatform.sdk.app.messages.StartPluginRequest;
import com.lenovo.hecplatform.sdk.app.messages.StartUserSessionRequest;
import com.lenovo.hecplatform.sdk.app.messages.StopPluginRequest;
import com.lenovo.hecplatform.sdk.app.messages.StopUserSessionRequest;
import com.lenovo.hecplatform.sdk.app.messages.SubscribeToTopicRequest;
import com.lenovo.hecplatform.sdk.app.messages.UnsubscribeFromTopicRequest;
import com.lenovo.hecplatform.sdk.app.messages.UpdateDeviceNicknameRequest;
import com.lenovo.hecplatform.sdk.app.messages.UserLoggedInStateRequest;

/**
 * Service of the agent app (IpcAgentService) that the app SDK binds; each request answers once through its callback.
 */
public interface IAgentService extends IInterface {
    /**
     * The interface token is written first into every call parcel and checked by enforceInterface
     * on arrival. This process and the agent must use the same string, or every call is rejected.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IAgentService";

    /**
     * Transaction 0. The parcel holds only the receiver's binder and no request object, so the
     * agent can later call back into this process through it.
     */
    void registerMessageReceiver(IMessageReceiverCallback callback) throws RemoteException;

    void unregisterMessageReceiver(IMessageReceiverCallback callback) throws RemoteException;

    void getLoginUrl(GetLoginUrlRequest request, IGetLoginUrlCallback callback) throws RemoteException;

    void getUserLoggedInState(UserLoggedInStateRequest request, IUserLoggedInStateCallback callback) throws RemoteException;

    void startUserSession(StartUserSessionRequest request, IStartUserSessionCallback callback) throws RemoteException;

    void stopUserSession(StopUserSessionRequest request, IStopUserSessionCallback callback) throws RemoteException;

    /**
     * Uses the same request and callback types as stopUserSession; only the transaction code, 6
     * here against 5, tells the service which of the two was called.
     */
    void stopUserSessionAndResetUDSURICache(StopUserSessionRequest request, IStopUserSessionCallback callback) throws RemoteException;

    void listDevicesInGroup(ListDevicesInGroupRequest request, IListDevicesInGroupCallback callback) throws RemoteException;

    void removeDeviceFromGroup(RemoveDeviceFromGroupRequest request, IRemoveDeviceFromGroupCallback callback) throws RemoteException;

    void updateDeviceNickname(UpdateDeviceNicknameRequest request, IUpdateDeviceNicknameCallback callback) throws RemoteException;

    void addProvidedFunctionality(AddProvidedFunctionalityRequest request, IAddProvidedFunctionalityCallback callback) throws RemoteException;

    void refreshDeviceList(RefreshDeviceListRequest request, IRefreshDeviceListCallback callback) throws RemoteException;

    void publishMessage(PublishMessageRequest request, IPublishMessageCallback callback) throws RemoteException;

    void subscribeToTopic(SubscribeToTopicRequest request, ISubscribeToTopicCallback callback) throws RemoteException;

    void unsubscribeFromTopic(UnsubscribeFromTopicRequest request, IUnsubscribeFromTopicCallback callback) throws RemoteException;

    void getAvailablePlugins(GetAvailablePluginsRequest request, IGetAvailablePluginsCallback callback) throws RemoteException;

    void startPlugin(StartPluginRequest request, IStartPluginCallback callback) throws RemoteException;

    void isHealthy(IsHealthyRequest request, IIsHealthyCallback callback) throws RemoteException;

    void executePluginCommand(ExecutePluginCommandRequest request, IExecutePluginCommandCallback callback) throws RemoteException;

    void stopPlugin(StopPluginRequest request, IStopPluginCallback callback) throws RemoteException;

    void refreshFeatureCatalog(RefreshFeatureCatalogRequest request, IRefreshFeatureCatalogCallback callback) throws RemoteException;

    /**
     * Base for the service-side implementation. As a Binder it can be handed out as an IBinder,
     * and because it implements the interface, local callers can use it directly.
     */
    abstract class Stub extends Binder implements IAgentService {
        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface in
            // asInterface find it when the binder is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives back the Stub itself, so
         * calls skip parcels and run directly on the caller's thread. Any other binder is wrapped
         * in a new Proxy that sends each call across.
         */
        public static IAgentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns the object registered by attachInterface only for a local binder with a
            // matching descriptor; for a binder from another process it gives null.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IAgentService) {
                return (IAgentService) iInterface;
            }
            // A new Proxy is built on every call, so two asInterface results for the same binder
            // are different objects that share one asBinder().
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so passing it through a parcel sends this object's
            // identity to the other process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query that getInterfaceDescriptor sends to a remote binder.
            // The reply holds only the string, with no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 20 go to Binder's
            // own handling before any token check. Adding a method means raising this bound,
            // adding a case, and using the same code in Proxy.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 20) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token Proxy wrote first and throws SecurityException when it names another
            // interface, so a parcel built for a different interface never reaches the cases.
            data.enforceInterface(DESCRIPTOR);
            // The offset is the method's fixed position: Proxy.refreshFeatureCatalog sends
            // FIRST_CALL_TRANSACTION + 20 and lands in case 20. Reordering the cases or the Proxy
            // codes on one side only sends calls to the wrong method.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // readStrongBinder gives the binder the caller sent, and asInterface wraps it,
                    // so calling the receiver goes back to the caller's process. A null binder
                    // gives a null receiver.
                    this.registerMessageReceiver(IMessageReceiverCallback.Stub.asInterface(data.readStrongBinder()));
                    // This is the success header that Proxy's readException checks. It is written
                    // only after the implementation returns, so the caller stays blocked for the
                    // whole method.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // Because asInterface builds a new Proxy here, this receiver is not the same
                    // wrapper object that registerMessageReceiver was given; only their asBinder()
                    // values can match.
                    this.unregisterMessageReceiver(IMessageReceiverCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // Read order mirrors Proxy.getLoginUrl: a presence int, the request through
                    // its CREATOR only when the int is non-zero, then the callback binder. A 0
                    // flag hands the implementation a null request.
                    this.getLoginUrl(data.readInt() != 0 ? GetLoginUrlRequest.CREATOR.createFromParcel(data) : null, IGetLoginUrlCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    // As in each request-carrying case, a caller that passed null gives the
                    // implementation a null request, and a null callback binder arrives as a null
                    // callback.
                    this.getUserLoggedInState(data.readInt() != 0 ? UserLoggedInStateRequest.CREATOR.createFromParcel(data) : null, IUserLoggedInStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // The CREATOR must read exactly what StartUserSessionRequest.writeToParcel
                    // wrote. Reading more or less shifts the parcel position, and the callback
                    // binder after it is then read from the wrong place.
                    this.startUserSession(data.readInt() != 0 ? StartUserSessionRequest.CREATOR.createFromParcel(data) : null, IStartUserSessionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    this.stopUserSession(data.readInt() != 0 ? StopUserSessionRequest.CREATOR.createFromParcel(data) : null, IStopUserSessionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    // Same parcel layout as case 5; the code alone selects the cache-resetting
                    // variant.
                    this.stopUserSessionAndResetUDSURICache(data.readInt() != 0 ? StopUserSessionRequest.CREATOR.createFromParcel(data) : null, IStopUserSessionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    // The device list is not in this transaction's reply, which carries only the
                    // exception header; the implementation answers through the callback proxy
                    // built here.
                    this.listDevicesInGroup(data.readInt() != 0 ? ListDevicesInGroupRequest.CREATOR.createFromParcel(data) : null, IListDevicesInGroupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    this.removeDeviceFromGroup(data.readInt() != 0 ? RemoveDeviceFromGroupRequest.CREATOR.createFromParcel(data) : null, IRemoveDeviceFromGroupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    this.updateDeviceNickname(data.readInt() != 0 ? UpdateDeviceNicknameRequest.CREATOR.createFromParcel(data) : null, IUpdateDeviceNicknameCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    // The callback is wrapped as an IAddProvidedFunctionalityCallback, whose
                    // single transaction later carries the response back into the caller's
                    // process.
                    this.addProvidedFunctionality(data.readInt() != 0 ? AddProvidedFunctionalityRequest.CREATOR.createFromParcel(data) : null, IAddProvidedFunctionalityCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    this.refreshDeviceList(data.readInt() != 0 ? RefreshDeviceListRequest.CREATOR.createFromParcel(data) : null, IRefreshDeviceListCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    this.publishMessage(data.readInt() != 0 ? PublishMessageRequest.CREATOR.createFromParcel(data) : null, IPublishMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    // Codes 13 and 14 carry separate request types, so swapping their numbers on
                    // one side would make each CREATOR read the other's layout.
                    this.subscribeToTopic(data.readInt() != 0 ? SubscribeToTopicRequest.CREATOR.createFromParcel(data) : null, ISubscribeToTopicCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    this.unsubscribeFromTopic(data.readInt() != 0 ? UnsubscribeFromTopicRequest.CREATOR.createFromParcel(data) : null, IUnsubscribeFromTopicCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    this.getAvailablePlugins(data.readInt() != 0 ? GetAvailablePluginsRequest.CREATOR.createFromParcel(data) : null, IGetAvailablePluginsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    this.startPlugin(data.readInt() != 0 ? StartPluginRequest.CREATOR.createFromParcel(data) : null, IStartPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    this.isHealthy(data.readInt() != 0 ? IsHealthyRequest.CREATOR.createFromParcel(data) : null, IIsHealthyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    this.executePluginCommand(data.readInt() != 0 ? ExecutePluginCommandRequest.CREATOR.createFromParcel(data) : null, IExecutePluginCommandCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    this.stopPlugin(data.readInt() != 0 ? StopPluginRequest.CREATOR.createFromParcel(data) : null, IStopPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    // This is the highest code in use, and it must stay equal to the upper bound
                    // of the range check above.
                    this.refreshFeatureCatalog(data.readInt() != 0 ? RefreshFeatureCatalogRequest.CREATOR.createFromParcel(data) : null, IRefreshFeatureCatalogCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // With cases 0 to 20 all returning, this line is reached only if the range check and
            // the cases fall out of step. Binder's default handling returns false for a code it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a service in another process: each method packs its arguments into a
         * Parcel and sends them through mRemote.
         */
        private static class Proxy implements IAgentService {
            /**
             * Binder of the remote service. It is the Proxy's only state, and every call goes
             * through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so handing this Proxy on in another parcel sends the
                // service's own binder rather than a wrapper.
                return mRemote;
            }

            @Override
            public void registerMessageReceiver(IMessageReceiverCallback callback) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block; one holds the
                // arguments and the other the reply header.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading anything
                    // else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder and reaches the service as null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call blocking: the calling thread waits until the service's
                    // onTransact has returned.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // Rethrows an exception the service reported, such as SecurityException from a
                    // failed token check. Nothing else is read, since every method returns void.
                    _reply.readException();
                } finally {
                    // Runs even when transact throws, for example DeadObjectException after the
                    // agent's process has died, so both pooled parcels are returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterMessageReceiver(IMessageReceiverCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 1 is read by case 1 of onTransact, with the same binder-only layout as
                    // registerMessageReceiver.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getLoginUrl(GetLoginUrlRequest request, IGetLoginUrlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag: 1 means a request follows, and 0 means the caller passed null
                    // and nothing follows.
                    if (request != null) {
                        _data.writeInt(1);
                        // Write flag 0 marks the request as an argument, not as a return value.
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback goes after the request, matching the order in which case 2
                    // reads them.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2. This offset and the case number in onTransact must be equal.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getUserLoggedInState(UserLoggedInStateRequest request, IUserLoggedInStateCallback callback) throws RemoteException {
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
                    // Code 3 lands in case 3, getUserLoggedInState.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUserSession(StartUserSessionRequest request, IStartUserSessionCallback callback) throws RemoteException {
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
                    // Code 4 lands in case 4; the result of starting the session comes only
                    // through the callback, not through this reply.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopUserSession(StopUserSessionRequest request, IStopUserSessionCallback callback) throws RemoteException {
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
                    // Code 5 selects plain stopUserSession; the same request and callback sent
                    // with code 6 would run the cache-resetting variant instead.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopUserSessionAndResetUDSURICache(StopUserSessionRequest request, IStopUserSessionCallback callback) throws RemoteException {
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
                    // Code 6 is the only difference from the parcel stopUserSession sends.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void listDevicesInGroup(ListDevicesInGroupRequest request, IListDevicesInGroupCallback callback) throws RemoteException {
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
                    // Code 7 lands in case 7; the request above uses the same presence-flag layout
                    // as every request-carrying call.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeDeviceFromGroup(RemoveDeviceFromGroupRequest request, IRemoveDeviceFromGroupCallback callback) throws RemoteException {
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
                    // Code 8 lands in case 8, removeDeviceFromGroup.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateDeviceNickname(UpdateDeviceNicknameRequest request, IUpdateDeviceNicknameCallback callback) throws RemoteException {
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
                    // Code 9 lands in case 9, updateDeviceNickname.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addProvidedFunctionality(AddProvidedFunctionalityRequest request, IAddProvidedFunctionalityCallback callback) throws RemoteException {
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
                    // On the service side this binder is wrapped with
                    // IAddProvidedFunctionalityCallback.Stub.asInterface, and the answer comes
                    // back through its single transaction.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 10 lands in case 10, addProvidedFunctionality.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshDeviceList(RefreshDeviceListRequest request, IRefreshDeviceListCallback callback) throws RemoteException {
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
                    // Code 11 lands in case 11, refreshDeviceList.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void publishMessage(PublishMessageRequest request, IPublishMessageCallback callback) throws RemoteException {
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
                    // Code 12. The call returns once the service has taken the request, while the
                    // outcome comes through the callback.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribeToTopic(SubscribeToTopicRequest request, ISubscribeToTopicCallback callback) throws RemoteException {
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
                    // A null callback reaches the service as null, which leaves it no binder to
                    // answer this request through.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 13 is subscribe and 14 is unsubscribe; mixing them up sends one request
                    // type to the other's CREATOR.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unsubscribeFromTopic(UnsubscribeFromTopicRequest request, IUnsubscribeFromTopicCallback callback) throws RemoteException {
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
                    // Code 14 lands in case 14, unsubscribeFromTopic.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 14, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getAvailablePlugins(GetAvailablePluginsRequest request, IGetAvailablePluginsCallback callback) throws RemoteException {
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
                    // Code 15 lands in case 15, getAvailablePlugins.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 15, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPlugin(StartPluginRequest request, IStartPluginCallback callback) throws RemoteException {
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
                    // Code 16 lands in case 16, startPlugin.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 16, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void isHealthy(IsHealthyRequest request, IIsHealthyCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag as in every request-carrying call; the service's case 17
                    // checks it before reading the request.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 17 lands in case 17. If the agent's process has gone, this throws
                    // DeadObjectException instead of returning, and the finally block still
                    // recycles both parcels.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 17, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void executePluginCommand(ExecutePluginCommandRequest request, IExecutePluginCommandCallback callback) throws RemoteException {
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
                    // Code 18 lands in case 18, executePluginCommand.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 18, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPlugin(StopPluginRequest request, IStopPluginCallback callback) throws RemoteException {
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
                    // Code 19 lands in case 19, stopPlugin.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 19, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refreshFeatureCatalog(RefreshFeatureCatalogRequest request, IRefreshFeatureCatalogCallback callback) throws RemoteException {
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
                    // Code 20 is the highest in use; it must match both case 20 and the upper
                    // bound of the range check in onTransact.
                    mRemote.transact(FIRST_CALL_TRANSACTION + 20, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
