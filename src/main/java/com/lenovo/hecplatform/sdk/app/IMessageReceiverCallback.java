/*
 * Carries three kinds of incoming messages to a receiver over Binder: a system event with its
 * topic, a topic with a text message, and a NotifyEvent. Each method has its own transaction code,
 * 1 for handleEvent, 2 for handleTopic and 3 for notify, and the Proxy writes each call's
 * arguments in a fixed order that Stub.onTransact reads back in the same order before calling the
 * subclass. Stub.asInterface picks between the local Stub subclass and a Proxy depending on
 * whether the binder belongs to this process. A process-wide default implementation, set at most
 * once, handles any call the remote binder does not recognise.
 */
package com.lenovo.hecplatform.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;
import com.lenovo.hecplatform.sdk.app.messages.SystemEventData;

public interface IMessageReceiverCallback extends IInterface {
    /**
     * Interface token checked by enforceInterface in each transaction; all copies of the literal
     * below must match it.
     */
    String DESCRIPTOR = "com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback";

    void handleEvent(String eventTopic, SystemEventData event) throws RemoteException;

    void handleTopic(String topic, String message) throws RemoteException;

    void notify(NotifyEvent event) throws RemoteException;

    public abstract static class Stub extends Binder implements IMessageReceiverCallback {
        /**
         * These three codes must match both the switch cases in onTransact and the codes the Proxy
         * passes to transact; reusing a value would send one method's arguments to another.
         */
        static final int TRANSACTION_handleEvent = 1;
        static final int TRANSACTION_handleTopic = 2;
        static final int TRANSACTION_notify = 3;

        public Stub() {
            // Makes queryLocalInterface return this object for the descriptor, so same-process
            // callers skip parcelling entirely.
            this.attachInterface(this, "com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
        }

        public static IMessageReceiverCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
            // A binder with no matching local interface is remote, so asInterface returns a new
            // Proxy around it; a null binder gives null.
            if (iInterface == null || !(iInterface instanceof IMessageReceiverCallback)) {
                return new Proxy(iBinder);
            }
            return ((IMessageReceiverCallback) iInterface);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query used to check which interface a binder
                    // serves.
                    reply.writeString("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    // Arguments are read in the order the Proxy wrote them: the topic string, then
                    // a 0/1 presence flag, then the event only when the flag is non-zero, so a
                    // null event on the sender arrives as null here.
                    this.handleEvent(data.readString(), data.readInt() != 0 ? SystemEventData.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    // Two strings in order, topic then message; swapping the reads would swap the
                    // two arguments.
                    this.handleTopic(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    // Same presence-flag scheme as handleEvent: flag 0 delivers null, any other
                    // value makes the CREATOR read a NotifyEvent.
                    this.notify(data.readInt() != 0 ? NotifyEvent.CREATOR.createFromParcel(data) : null);
                    // The no-exception marker lets the sender's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 3 and the descriptor query are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMessageReceiverCallback {
            /**
             * Static and shared by every Proxy of this interface; set through Stub.setDefaultImpl.
             */
            public static IMessageReceiverCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback";
            }

            public void handleEvent(String eventTopic, SystemEventData event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    // The topic goes first, before the flag and event, to match the read order in
                    // onTransact.
                    _data.writeString(eventTopic);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that waits for the reply. When the remote
                    // does not handle code 1 and a default is registered, the default receives the
                    // same arguments and the reply is not read.
                    if (!mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().handleEvent(eventTopic, event);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void handleTopic(String topic, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    _data.writeString(topic);
                    _data.writeString(message);
                    // Strings need no presence flag because writeString can encode null itself;
                    // code 2 routes to handleTopic on the far side.
                    if (!mRemote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().handleTopic(topic, message);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Takes a NotifyEvent, so it overloads rather than replaces Object's final no-argument
             * notify.
             */
            public void notify(NotifyEvent notifyEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lenovo.hecplatform.sdk.app.IMessageReceiverCallback");
                    if (notifyEvent != null) {
                        _data.writeInt(1);
                        notifyEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 3 selects the notify case; on an unhandled code the registered default,
                    // when present, is called locally with the same event.
                    if (!mRemote.transact(3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notify(notifyEvent);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IMessageReceiverCallback impl) {
            // Only one default per process; a second registration throws, and passing null stores
            // nothing and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IMessageReceiverCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op receiver: all three messages are discarded and asBinder returns null, so it cannot be
     * sent to another process.
     */
    class Default implements IMessageReceiverCallback {
        @Override
        public void handleEvent(String eventTopic, SystemEventData event) throws RemoteException {
        }

        @Override
        public void handleTopic(String topic, String message) throws RemoteException {
        }

        @Override
        public void notify(NotifyEvent event) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
