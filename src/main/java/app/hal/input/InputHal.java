/*
 * Client-side binding to a hardware input service over HwBinder that extends the IMotInput
 * interface with setFlags, setProperty and setAbsInfo. asInterface turns a binder into an
 * InputHal: it prefers an in-process implementation, and otherwise wraps the binder in Proxy2 once
 * the remote's interface chain confirms the 1.1 descriptor. getService looks the service up by
 * name and passes the result through asInterface. Proxy2 writes each call into an HwParcel headed
 * by the descriptor of the interface that declares the method, sends it as a numbered transaction
 * and reads the reply. Failures surface through sneakyThrow as the original throwable, including
 * checked RemoteException, even though no method declares it.
 */
package app.hal.input;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.NativeHandle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Objects;

import android.hidl.base.V1_0.DebugInfo;
import motorola.hardware.input.V1_0.IClientToken;
import motorola.hardware.input.V1_0.IMotInput;
import motorola.hardware.input.V1_0.InputEvent;
import motorola.hardware.input.V1_0.InputSetup;

public interface InputHal extends IMotInput {
    /**
     * Returns null for a null binder, or for a remote whose chain lacks the 1.1 descriptor, so
     * callers must check the result before use.
     */
    static InputHal asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        }
        // A local object registered under the 1.1 descriptor is used directly, without parcel
        // round trips, but only if it also implements this interface.
        android.os.IHwInterface iIntf = binder.queryLocalInterface("motorola.hardware.input@1.1::IMotInput");
        if ((iIntf != null) && (iIntf instanceof InputHal)) {
            return (InputHal)iIntf;
        }
        // The proxy is built before the check because the interface chain can only be queried
        // through it; it is dropped if the check fails.
        InputHal proxy = new Proxy2(binder);
        try {
            // interfaceChain() can throw RemoteException without declaring it
            if (false) {
                // Never executes; it exists because Java rejects a catch of a checked exception
                // that the try body cannot visibly throw.
                throw (RemoteException) null;
            }
            // The remote is accepted as soon as any entry in its chain equals the 1.1 descriptor,
            // so a chain that lists other descriptors as well still qualifies.
            for (String descriptor : proxy.interfaceChain()) {
                if (descriptor.equals("motorola.hardware.input@1.1::IMotInput")) {
                    return proxy;
                }
            }
        } catch (RemoteException e) {
        }
        // Reached when no descriptor matched or the chain query threw RemoteException; any other
        // throwable from the query propagates.
        return null;
    }
    /**
     * retry is passed straight to HwBinder.getService. Any throwable from the lookup, including a
     * checked RemoteException, is rethrown unchanged through sneakyThrow rather than wrapped.
     */
    static InputHal getService(String serviceName, boolean retry) {
        try {
            return asInterface(HwBinder.getService("motorola.hardware.input@1.1::IMotInput", serviceName, retry));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Looks up the instance registered under the name default.
     */
    static InputHal getService(boolean retry) {
        return getService("default", retry);
    }

    /**
     * The methods added at 1.1; Proxy2 sends setAbsInfo, setFlags and setProperty as transactions
     * 6, 7 and 8 under the 1.1 descriptor.
     */
    boolean setFlags(int deviceId, int flags, int val);
    boolean setProperty(int deviceId, int property, String val);
    boolean setAbsInfo(int deviceId, InputAbsInfo absInfo);

    /**
     * Redeclared without a throws clause, which is why callers use the dead-throw pattern before
     * catching RemoteException.
     */
    @Override
    ArrayList<String> interfaceChain();

    // rethrows any throwable, checked or not, without declaring it
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is and the
        // method never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), which satisfies Java's definite-return rule.
        throw (T) thrown;
    }

    /**
     * Remote proxy: each interface method becomes one transaction on mRemote, either two-way or
     * one-way, and mRemote is its only state.
     */
    final class Proxy2 implements InputHal {
        private IHwBinder mRemote;
        public Proxy2(IHwBinder remote) {
            // Fails fast with NullPointerException on a null binder; asInterface never passes null
            // because it returns early.
            mRemote = Objects.requireNonNull(remote);
        }

        /**
         * Shows the pattern every two-way call below follows. It writes the declaring interface's
         * descriptor token, then the arguments in declared order, and transacts with flags 0 so
         * the call waits for the reply. It then checks the reply status, frees the request storage
         * and reads the outputs in order. The reply parcel is released in finally even when
         * transact or verifySuccess throws.
         */
        @Override
        public boolean setAbsInfo(int deviceId, InputAbsInfo absInfo) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                // The token must name the interface that declares the method: here 1.1, while the
                // 1.0 and base methods below use their own descriptors.
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.1::IMotInput");

                _hidl_request.writeInt32(deviceId);
                // Appends absInfo as its 28-byte buffer; a null absInfo throws
                // NullPointerException here, before anything is sent.
                absInfo.writeToParcel(_hidl_request);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(6 /* setAbsInfo */, _hidl_request, _hidl_reply, 0 /* flags */);
                    // Throws if the remote reported an error status, so no result is read from a
                    // failed reply.
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_ret = _hidl_reply.readBool();
                    return _hidl_out_ret;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        @Override
        public IHwBinder asBinder() {
            // Returns the binder given to the constructor; equals and hashCode rest on it.
            return mRemote;
        }
        /**
         * Sends transaction 4 under the 1.0 descriptor with the device id and the serialized setup
         * record, and returns the remote's boolean status.
         */
        @Override
        public boolean create(int deviceId, InputSetup setup) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.0::IMotInput");

                _hidl_request.writeInt32(deviceId);
                setup.writeToParcel(_hidl_request);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(4 /* create */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Base-interface call carrying a native handle and a list of option strings; it returns
         * nothing but still waits for the reply and checks it.
         */
        @Override
        public void debug(NativeHandle fd, ArrayList<String> options) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                _hidl_request.writeNativeHandle(fd);
                _hidl_request.writeStringVector(options);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256131655 /* debug */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Transaction 2 under the 1.0 descriptor with a single int; returns the remote's status
         * flag.
         */
        @Override
        public boolean deviceClose(int handle) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.0::IMotInput");

                _hidl_request.writeInt32(handle);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(2 /* deviceClose */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * A null token is sent as a null binder rather than rejected; the returned int is whatever
         * the remote wrote into the reply.
         */
        @Override
        public int deviceOpen(IClientToken token) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.0::IMotInput");

                _hidl_request.writeStrongBinder(token == null ? null : token.asBinder());
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(1 /* deviceOpen */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    int _hidl_out_handle = _hidl_reply.readInt32();
                    return _hidl_out_handle;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Transaction 5; InputEvent.writeVectorToParcel serializes the whole event list in one
         * piece after the handle.
         */
        @Override
        public boolean emit(int handle, ArrayList<InputEvent> event) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.0::IMotInput");

                _hidl_request.writeInt32(handle);
                InputEvent.writeVectorToParcel(_hidl_request, event);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(5 /* emit */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Transaction 3; type is written as a 16-bit value, followed by the codes as a 16-bit
         * vector.
         */
        @Override
        public boolean enable(int handle, short type, ArrayList<Short> codes) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.0::IMotInput");

                _hidl_request.writeInt32(handle);
                _hidl_request.writeInt16(type);
                _hidl_request.writeInt16Vector(codes);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(3 /* enable */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Delegates to HidlSupport.interfacesEqual, which pairs with hashCode below so that
         * equality and hashing both follow the binder.
         */
        @Override
        public final boolean equals(Object other) {
            return android.os.HidlSupport.interfacesEqual(this, other);
        }

        /**
         * Reads the reply into a new DebugInfo, which is returned only after verifySuccess passes.
         */
        @Override
        public DebugInfo getDebugInfo() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(257049926 /* getDebugInfo */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    DebugInfo _hidl_out_info = new DebugInfo();
                    _hidl_out_info.readFromParcel(_hidl_reply);
                    return _hidl_out_info;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Reads a vector of fixed 32-byte arrays by hand: first a 16-byte vector header, then the
         * element buffer embedded in the reply.
         */
        @Override
        public ArrayList<byte[/* 32 */]> getHashChain() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256398152 /* getHashChain */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    ArrayList<byte[/* 32 */]> _hidl_out_hashchain = new ArrayList<byte[/* 32 */]>();
                    {
                        android.os.HwBlob _hidl_blob = _hidl_reply.readBuffer(16 /* size */);
                        {
                            // The element count sits at offset 8 of the header, and the buffer
                            // reference at offset 0, as the inline notes mark.
                            int _hidl_vec_size = _hidl_blob.getInt32(0 /*offset*/ + 8 /* offsetof(hidl_vec<T>, mSize) */);
                            // The child buffer holds count × 32 bytes; for 3 entries that is 96
                            // bytes. It is read as nullable.
                            android.os.HwBlob childBlob = _hidl_reply.readEmbeddedBuffer(
                                    (_hidl_vec_size * 32),_hidl_blob.handle(),
                                    0 /*offset*/ + 0 /* offsetof(hidl_vec<T>, mBuffer) */,true /* nullable */);

                            _hidl_out_hashchain.clear();
                            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
                                byte[/* 32 */] _hidl_vec_element = new byte[32];
                                {
                                    // Element i starts at i × 32, so the third entry (i = 2) is
                                    // copied from bytes 64 to 95; the product is computed as an
                                    // int before widening to long.
                                    long _hidl_array_offset_1 = _hidl_index_0 * 32;
                                    childBlob.copyToInt8Array(_hidl_array_offset_1, _hidl_vec_element, 32 /* size */);
                                }
                                _hidl_out_hashchain.add(_hidl_vec_element);
                            }
                        }
                    }
                    return _hidl_out_hashchain;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Uses the binder's hash, so two proxies over the same binder hash alike.
         */
        @Override
        public final int hashCode() {
            return this.asBinder().hashCode();
        }
        /**
         * Asks the remote for its descriptor chain; asInterface relies on this call to accept or
         * reject a binder.
         */
        @Override
        public ArrayList<String> interfaceChain() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256067662 /* interfaceChain */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    ArrayList<String> _hidl_out_descriptors = _hidl_reply.readStringVector();
                    return _hidl_out_descriptors;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Two-way query for the remote's own descriptor; toString calls it, so printing a proxy
         * costs a round trip.
         */
        @Override
        public String interfaceDescriptor() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256136003 /* interfaceDescriptor */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    String _hidl_out_descriptor = _hidl_reply.readString();
                    return _hidl_out_descriptor;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Delegates straight to the binder; no transaction is sent.
         */
        @Override
        public  boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            return this.mRemote.linkToDeath(recipient, cookie);
        }
        /**
         * Sent with FLAG_ONEWAY, so transact returns without waiting. There is no reply status to
         * verify or read, and only the unused reply parcel is released.
         */
        @Override
        public void notifySyspropsChanged() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(257120595 /* notifySyspropsChanged */, _hidl_request, _hidl_reply, android.os.IBinder.FLAG_ONEWAY /* flags */);
                    _hidl_request.releaseTemporaryStorage();
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Two-way with nothing to read; it returns normally only if the reply carries a success
         * status, so it works as a liveness check.
         */
        @Override
        public void ping() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256921159 /* ping */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Also one-way, so no status comes back and failures on the remote side are not reported
         * to the caller.
         */
        @Override
        public void setHALInstrumentation() {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");

                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(256462420 /* setHALInstrumentation */, _hidl_request, _hidl_reply, android.os.IBinder.FLAG_ONEWAY /* flags */);
                    _hidl_request.releaseTemporaryStorage();
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Falls back to a fixed label when the descriptor query throws RemoteException; other
         * throwables still propagate.
         */
        @Override
        public String toString() {
            try {
                // interfaceDescriptor() can throw RemoteException without declaring it
                if (false) {
                    // Never executes; it lets the catch of the checked RemoteException below be
                    // accepted.
                    throw (RemoteException) null;
                }
                return this.interfaceDescriptor() + "@Proxy";
            } catch (RemoteException ex) {
                /* ignored; handled below */
            }
            return "[class or subclass of motorola.hardware.input@1.1::IMotInput]@Proxy";
        }
        @Override
        public  boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return this.mRemote.unlinkToDeath(recipient);
        }
        /**
         * Transaction 7 under the 1.1 descriptor, with three ints written in parameter order;
         * returns the remote's status.
         */
        @Override
        public boolean setFlags(int deviceId, int type, int flags) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.1::IMotInput");

                _hidl_request.writeInt32(deviceId);
                _hidl_request.writeInt32(type);
                _hidl_request.writeInt32(flags);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(7 /* setFlags */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * Transaction 8 under the 1.1 descriptor; value is written as a string after the two ints.
         */
        @Override
        public boolean setProperty(int deviceId, int flags, String value) {
            try {
                android.os.HwParcel _hidl_request = new android.os.HwParcel();
                _hidl_request.writeInterfaceToken("motorola.hardware.input@1.1::IMotInput");

                _hidl_request.writeInt32(deviceId);
                _hidl_request.writeInt32(flags);
                _hidl_request.writeString(value);
                android.os.HwParcel _hidl_reply = new android.os.HwParcel();
                try {
                    mRemote.transact(8 /* setProperty */, _hidl_request, _hidl_reply, 0 /* flags */);
                    _hidl_reply.verifySuccess();
                    _hidl_request.releaseTemporaryStorage();
                    boolean _hidl_out_status = _hidl_reply.readBool();
                    return _hidl_out_status;
                } finally {
                    _hidl_reply.release();
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Same rethrow helper as the interface's own, kept private to the proxy.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
