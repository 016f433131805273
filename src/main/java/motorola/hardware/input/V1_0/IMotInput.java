/*
 * Declares a remote input interface whose five calls open and close a device handle, enable a set
 * of codes, create from a setup record and emit batches of events, alongside the standard
 * base-interface calls. Proxy is the client side: each call writes the interface token and its
 * arguments into an HwParcel, sends it through one binder transaction tagged with a method code,
 * checks the reply status and reads the typed result. Stub is the server side: onTransact picks
 * the handler by the same code, reads the arguments in the order Proxy wrote them, calls the
 * implementation and writes a zero status followed by the result. asInterface, castFrom and
 * getService return the local Stub when it lives in the same process, and otherwise a Proxy whose
 * remote interface chain includes this descriptor.
 */
package motorola.hardware.input.V1_0;

import android.hidl.base.V1_0.IBase;
import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import android.hidl.base.V1_0.DebugInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public interface IMotInput extends IBase {
    /**
     * Descriptor that every Proxy request for codes 1 to 5 writes as its token, that Stub checks
     * with enforceInterface, that queryLocalInterface matches exactly and that asInterface looks
     * for in the remote interface chain.
     */
    public static final String kInterfaceName = "motorola.hardware.input@1.0::IMotInput";

    /**
     * Sent as transaction code 1; the token travels as a binder reference, and the reply carries a
     * single int32.
     */
    int deviceOpen(IClientToken iClientToken) throws RemoteException;

    /**
     * Code 2; the id goes out as one int32 and the reply is one bool.
     */
    boolean deviceClose(int deviceId) throws RemoteException;

    /**
     * Code 3; the arguments go out as int32, int16 and an int16 vector, in that order, and Stub
     * must read them back in that same order.
     */
    boolean enable(int id, short val, ArrayList<Short> codes) throws RemoteException;

    /**
     * Code 4; the setup record is serialized by its own writeToParcel, so Proxy needs a non-null
     * setup.
     */
    boolean create(int id, InputSetup setup) throws RemoteException;

    /**
     * Code 5; the event list is serialized by InputEvent.writeVectorToParcel as one vector of
     * 8-byte records.
     */
    boolean emit(int id, ArrayList<InputEvent> events) throws RemoteException;

    @Override // android.hidl.base@1.0.IBase
    IHwBinder asBinder();

    @Override // android.hidl.base@1.0.IBase
    void debug(NativeHandle fd, ArrayList<String> options);

    @Override // android.hidl.base@1.0.IBase
    DebugInfo getDebugInfo();

    @Override // android.hidl.base@1.0.IBase
    ArrayList<byte[]> getHashChain();

    @Override // android.hidl.base@1.0.IBase
    ArrayList<String> interfaceChain();

    @Override // android.hidl.base@1.0.IBase
    String interfaceDescriptor();

    @Override // android.hidl.base@1.0.IBase
    boolean linkToDeath(IHwBinder.DeathRecipient deathRecipient, long cookie);

    @Override // android.hidl.base@1.0.IBase
    void notifySyspropsChanged();

    @Override // android.hidl.base@1.0.IBase
    void ping();

    @Override // android.hidl.base@1.0.IBase
    void setHALInstrumentation();

    @Override // android.hidl.base@1.0.IBase
    boolean unlinkToDeath(IHwBinder.DeathRecipient deathRecipient);

    /**
     * A null binder gives null. A binder from this process that answers queryLocalInterface with
     * an IMotInput is returned as is, with no IPC. Any other binder is wrapped in a Proxy and
     * accepted only if a remote interfaceChain call lists kInterfaceName; otherwise, or on a
     * RemoteException, the result is null.
     */
    static IMotInput asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        }
        IHwInterface iface = binder.queryLocalInterface(kInterfaceName);
        if (iface != null && (iface instanceof IMotInput)) {
            return (IMotInput) iface;
        }
        Proxy proxy = new Proxy(binder);
        try {
            // keeps the RemoteException handler reachable for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            // This is a blocking remote call. The descriptor may sit anywhere in the chain; a Stub
            // lists it first, so the loop stops at the first element.
            Iterator<String> it = proxy.interfaceChain().iterator();
            while (it.hasNext()) {
                if (it.next().equals(kInterfaceName)) {
                    return proxy;
                }
            }
            return null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Goes through the object's binder, so a wrapper that is not itself an IMotInput can still
     * yield a Proxy over the same binder.
     */
    static IMotInput castFrom(IHwInterface iface) {
        if (iface == null) {
            return null;
        }
        return asInterface(iface.asBinder());
    }

    /**
     * Looks up an instance registered under this descriptor and name; the retry flag is passed
     * straight to HwBinder.getService. The result still passes through asInterface, so it can be
     * null, and any checked exception escapes unchecked through rethrow$.
     */
    static IMotInput getService(String serviceName, boolean retry) {
        try {
            return asInterface(HwBinder.getService(kInterfaceName, serviceName, retry));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Uses the instance name "default", the same name the no-argument overload uses.
     */
    static IMotInput getService(boolean retry) {
        return getService("default", retry);
    }

    /**
     * Same lookup without the retry flag, so the waiting behaviour is whatever that
     * HwBinder.getService overload does.
     */
    static IMotInput getService(String serviceName) {
        try {
            return asInterface(HwBinder.getService(kInterfaceName, serviceName));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static IMotInput getService() {
        return getService("default");
    }

    // Rethrows a checked exception without declaring it.
    static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the cast is never checked and
        // the original throwable leaves unchanged; declaring a RuntimeException return lets
        // callers write throw rethrow$(e), so the compiler sees that the path ends.
        throw (T) thrown;
    }

    /**
     * Client-side implementation; each interface call makes exactly one synchronous transaction on
     * mRemote, except the two one-way calls and the death-link calls.
     */
    public static final class Proxy implements IMotInput {
        /**
         * Never null, because the constructor rejects null with requireNonNull.
         */
        private IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            this.mRemote = Objects.requireNonNull(remote);
        }

        @Override // android.hidl.base@1.0.IBase
        public IHwBinder asBinder() {
            return this.mRemote;
        }

        /**
         * Makes a remote interfaceDescriptor call; if that fails with a RemoteException, a fixed
         * string is returned instead of an exception.
         */
        public String toString() {
            try {
                // keeps the RemoteException handler reachable for the compiler
                if (false) {
                    throw (RemoteException) null;
                }
                return interfaceDescriptor() + "@Proxy";
            } catch (RemoteException e) {
                return "[class or subclass of motorola.hardware.input@1.0::IMotInput]@Proxy";
            }
        }

        public final boolean equals(Object other) {
            // HidlSupport.interfacesEqual decides equality; hashCode below hashes the underlying
            // binder, so two proxies over the same binder hash alike.
            return HidlSupport.interfacesEqual(this, other);
        }

        public final int hashCode() {
            return asBinder().hashCode();
        }

        @Override // motorola.hardware.input.V1_0.IMotInput
        public int deviceOpen(IClientToken devicetoken) {
            // The pattern here is shared by every remote call below: build the request with token
            // and arguments, transact with flag 0 so the call waits for the reply, let
            // verifySuccess throw on a non-zero status, release the request's temporary storage
            // and only then read the result. The finally block frees the reply on every path,
            // including failure.
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(IMotInput.kInterfaceName);
                // A null token is sent as a null binder rather than failing on the client.
                hidl_request.writeStrongBinder(devicetoken == null ? null : devicetoken.asBinder());
                HwParcel hidl_reply = new HwParcel();
                try {
                    // The code must equal case 1 in Stub.onTransact, or the server runs a
                    // different handler.
                    this.mRemote.transact(1, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readInt32();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // motorola.hardware.input.V1_0.IMotInput
        public boolean deviceClose(int deviceId) {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(IMotInput.kInterfaceName);
                hidl_request.writeInt32(deviceId);
                HwParcel hidl_reply = new HwParcel();
                try {
                    // Code 2 pairs with case 2 in Stub.onTransact.
                    this.mRemote.transact(2, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readBool();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // motorola.hardware.input.V1_0.IMotInput
        public boolean enable(int id, short val, ArrayList<Short> codes) {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(IMotInput.kInterfaceName);
                hidl_request.writeInt32(id);
                // The int16 must be written between the id and the vector; Stub reads in exactly
                // this order.
                hidl_request.writeInt16(val);
                hidl_request.writeInt16Vector(codes);
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(3, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readBool();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // motorola.hardware.input.V1_0.IMotInput
        public boolean create(int deviceId, InputSetup setup) {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(IMotInput.kInterfaceName);
                hidl_request.writeInt32(deviceId);
                // A null setup throws a NullPointerException here, before any transaction, and
                // rethrow$ passes it on unchanged.
                setup.writeToParcel(hidl_request);
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(4, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readBool();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // motorola.hardware.input.V1_0.IMotInput
        public boolean emit(int id, ArrayList<InputEvent> events) {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken(IMotInput.kInterfaceName);
                hidl_request.writeInt32(id);
                InputEvent.writeVectorToParcel(hidl_request, events);
                HwParcel hidl_reply = new HwParcel();
                try {
                    // Code 5 pairs with case 5 in Stub.onTransact, which reads the events back
                    // with InputEvent.readVectorFromParcel.
                    this.mRemote.transact(5, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readBool();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public ArrayList<byte[]> getHashChain() {
            try {
                HwParcel hidl_request = new HwParcel();
                // Base-interface calls carry the base descriptor as their token, not
                // kInterfaceName; Stub's base cases enforce the same string.
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(256398152, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    ArrayList<byte[]> _hidl_out_hashchain = new ArrayList<>();
                    // The reply holds a 16-byte vector header: a pointer to the element data at
                    // offset 0, the element count as int32 at offset 8 and a bool flag at offset
                    // 12, mirroring what Stub writes.
                    HwBlob _hidl_blob = hidl_reply.readBuffer(16);
                    int _hidl_vec_size = _hidl_blob.getInt32(8);
                    // Reads the element data embedded under the header at pointer offset 0. For a
                    // count of 2 it is 64 bytes, and the second hash starts at byte 32.
                    HwBlob childBlob = hidl_reply.readEmbeddedBuffer((long) (_hidl_vec_size * 32), _hidl_blob.handle(), 0, true);
                    _hidl_out_hashchain.clear();
                    for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
                        byte[] _hidl_vec_element = new byte[32];
                        childBlob.copyToInt8Array((long) (_hidl_index_0 * 32), _hidl_vec_element, 32);
                        _hidl_out_hashchain.add(_hidl_vec_element);
                    }
                    return _hidl_out_hashchain;
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public void setHALInstrumentation() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    // Flag 1 makes this a one-way call: no reply is waited for or checked, and
                    // Stub sends none for this code.
                    this.mRemote.transact(256462420, hidl_request, hidl_reply, 1);
                    hidl_request.releaseTemporaryStorage();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Handled on the local binder object with no transaction; the cookie is passed through
            // as given.
            return this.mRemote.linkToDeath(recipient, cookie);
        }

        @Override // android.hidl.base@1.0.IBase
        public void ping() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(256921159, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public DebugInfo getDebugInfo() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(257049926, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    DebugInfo _hidl_out_info = new DebugInfo();
                    _hidl_out_info.readFromParcel(hidl_reply);
                    return _hidl_out_info;
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public void notifySyspropsChanged() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    // Also one-way; Stub writes no reply for this code either.
                    this.mRemote.transact(257120595, hidl_request, hidl_reply, 1);
                    hidl_request.releaseTemporaryStorage();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            // Like linkToDeath, this acts only on the local binder object.
            return this.mRemote.unlinkToDeath(recipient);
        }

        @Override // android.hidl.base@1.0.IBase
        public ArrayList<String> interfaceChain() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(256067662, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    // The server lists descriptors with the most specific first; asInterface scans
                    // this list for kInterfaceName.
                    return hidl_reply.readStringVector();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public void debug(NativeHandle fd, ArrayList<String> options) {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                // The native handle goes out before the option strings; Stub's case reads them in
                // the same order.
                hidl_request.writeNativeHandle(fd);
                hidl_request.writeStringVector(options);
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(256131655, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        @Override // android.hidl.base@1.0.IBase
        public String interfaceDescriptor() {
            try {
                HwParcel hidl_request = new HwParcel();
                hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
                HwParcel hidl_reply = new HwParcel();
                try {
                    this.mRemote.transact(256136003, hidl_request, hidl_reply, 0);
                    hidl_reply.verifySuccess();
                    hidl_request.releaseTemporaryStorage();
                    return hidl_reply.readString();
                } finally {
                    hidl_reply.release();
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Server-side base class: a subclass supplies the five interface methods, registers with
     * registerAsService and receives calls through onTransact. Most base-interface methods are
     * final and answered locally.
     */
    public static abstract class Stub extends HwBinder implements IMotInput {
        @Override // android.hidl.base@1.0.IBase
        public IHwBinder asBinder() {
            return this;
        }

        public final ArrayList<String> interfaceChain() {
            // Returns a fresh list on each call, so callers may modify it; the order is this
            // interface first, then the base.
            return new ArrayList<>(Arrays.asList(IMotInput.kInterfaceName, "android.hidl.base@1.0::IBase"));
        }

        /**
         * Left empty and not final, so a subclass may override it to write debug output to the
         * handle.
         */
        public void debug(NativeHandle fd, ArrayList<String> arrayList) {
        }

        public final String interfaceDescriptor() {
            return IMotInput.kInterfaceName;
        }

        public final ArrayList<byte[]> getHashChain() {
            // Returns exactly two 32-byte entries, the same count as interfaceChain returns;
            // onTransact rejects any entry that is not 32 bytes when it marshals the reply.
            return new ArrayList<>(Arrays.asList(new byte[]{-61, 30, 78, 15, 121, 11, -96, -63, -70, -1, 108, 15, -69, 84, 44, 46, 115, 56, -71, 6, 23, -18, 92, 7, -63, 47, -108, 116, 125, -118, -20, -24}, new byte[]{-20, Byte.MAX_VALUE, -41, -98, -48, 45, -6, -123, -68, 73, -108, 38, -83, -82, 62, -66, 35, -17, 5, 36, -13, -51, 105, 87, 19, -109, 36, -72, 59, 24, -54, 76}));
        }

        public final void setHALInstrumentation() {
        }

        public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Always reports success and keeps no reference to the recipient; the same holds for
            // unlinkToDeath.
            return true;
        }

        public final void ping() {
        }

        public final DebugInfo getDebugInfo() {
            DebugInfo info = new DebugInfo();
            // The pid comes from HidlSupport.getPidIfSharable, while ptr and arch are fixed at
            // zero.
            info.pid = HidlSupport.getPidIfSharable();
            info.ptr = 0;
            info.arch = 0;
            return info;
        }

        public final void notifySyspropsChanged() {
            // Handled locally by calling HwBinder.enableInstrumentation.
            HwBinder.enableInstrumentation();
        }

        public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }

        /**
         * Every handled code first calls enforceInterface on its token, then reads the arguments,
         * calls the method and writes status 0 before the result and send(). An exception thrown
         * by the implementation escapes before any status is written.
         */
        public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags) throws RemoteException {
            switch (_hidl_code) {
                case 1:
                    _hidl_request.enforceInterface(IMotInput.kInterfaceName);
                    // The token arrives as a raw binder and is converted through
                    // IClientToken.asInterface before deviceOpen sees it.
                    IClientToken _hidl_arg_devicetoken = IClientToken.asInterface(_hidl_request.readStrongBinder());
                    int _hidl_out_deviceID = deviceOpen(_hidl_arg_devicetoken);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_deviceID);
                    _hidl_reply.send();
                    return;
                case 2:
                    _hidl_request.enforceInterface(IMotInput.kInterfaceName);
                    boolean _hidl_out_rcode = deviceClose(_hidl_request.readInt32());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeBool(_hidl_out_rcode);
                    _hidl_reply.send();
                    return;
                case 3:
                    _hidl_request.enforceInterface(IMotInput.kInterfaceName);
                    // Java evaluates arguments left to right, so the int32, int16 and vector are
                    // read in the same order Proxy.enable wrote them.
                    boolean _hidl_out_rcode2 = enable(_hidl_request.readInt32(), _hidl_request.readInt16(), _hidl_request.readInt16Vector());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeBool(_hidl_out_rcode2);
                    _hidl_reply.send();
                    return;
                case 4:
                    _hidl_request.enforceInterface(IMotInput.kInterfaceName);
                    int _hidl_arg_id = _hidl_request.readInt32();
                    InputSetup _hidl_arg_setup = new InputSetup();
                    // The setup must be read after the id, because the id was written first.
                    _hidl_arg_setup.readFromParcel(_hidl_request);
                    boolean _hidl_out_rcode3 = create(_hidl_arg_id, _hidl_arg_setup);
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeBool(_hidl_out_rcode3);
                    _hidl_reply.send();
                    return;
                case 5:
                    _hidl_request.enforceInterface(IMotInput.kInterfaceName);
                    boolean _hidl_out_success = emit(_hidl_request.readInt32(), InputEvent.readVectorFromParcel(_hidl_request));
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeBool(_hidl_out_success);
                    _hidl_reply.send();
                    return;
                // Codes that no IMotInput method uses fall through to this nested switch for
                // base-interface codes.
                default:
                    switch (_hidl_code) {
                        case 256067662:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ArrayList<String> _hidl_out_descriptors = interfaceChain();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeStringVector(_hidl_out_descriptors);
                            _hidl_reply.send();
                            return;
                        case 256131655:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            debug(_hidl_request.readNativeHandle(), _hidl_request.readStringVector());
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        case 256136003:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            String _hidl_out_descriptor = interfaceDescriptor();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeString(_hidl_out_descriptor);
                            _hidl_reply.send();
                            return;
                        case 256398152:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ArrayList<byte[]> _hidl_out_hashchain = getHashChain();
                            _hidl_reply.writeStatus(0);
                            // Builds the same layout that Proxy.getHashChain reads: a 16-byte
                            // header with the count at offset 8 and a false flag at offset 12,
                            // plus a child blob of count times 32 bytes attached at offset 0.
                            HwBlob _hidl_blob = new HwBlob(16);
                            int _hidl_vec_size = _hidl_out_hashchain.size();
                            _hidl_blob.putInt32(8, _hidl_vec_size);
                            _hidl_blob.putBool(12, false);
                            HwBlob childBlob = new HwBlob(_hidl_vec_size * 32);
                            for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
                                long _hidl_array_offset_1 = (long) (_hidl_index_0 * 32);
                                byte[] _hidl_array_item_1 = _hidl_out_hashchain.get(_hidl_index_0);
                                // A null or wrongly sized hash makes the whole reply fail with
                                // IllegalArgumentException after status 0 has already been
                                // written.
                                if (_hidl_array_item_1 == null || _hidl_array_item_1.length != 32) {
                                    throw new IllegalArgumentException("Array element is not of the expected length");
                                }
                                childBlob.putInt8Array(_hidl_array_offset_1, _hidl_array_item_1);
                            }
                            _hidl_blob.putBlob(0, childBlob);
                            _hidl_reply.writeBuffer(_hidl_blob);
                            _hidl_reply.send();
                            return;
                        case 256462420:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            // A one-way code, so no status or reply is written.
                            setHALInstrumentation();
                            return;
                        // An unknown code returns with nothing written to the reply; the position
                        // of this label among the cases has no effect on dispatch.
                        default:
                            return;
                        case 256921159:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ping();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        case 257049926:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            DebugInfo _hidl_out_info = getDebugInfo();
                            _hidl_reply.writeStatus(0);
                            _hidl_out_info.writeToParcel(_hidl_reply);
                            _hidl_reply.send();
                            return;
                        case 257120595:
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            notifySyspropsChanged();
                            return;
                    }
            }
        }

        public IHwInterface queryLocalInterface(String descriptor) {
            // Only the exact IMotInput descriptor matches, so asInterface in the same process gets
            // this object, while the base descriptor or any other string gives null.
            if (IMotInput.kInterfaceName.equals(descriptor)) {
                return this;
            }
            return null;
        }

        public void registerAsService(String serviceName) {
            try {
                // Registers this binder under the given instance name, the name getService later
                // looks up; failures escape unchecked through rethrow$.
                registerService(serviceName);
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        public String toString() {
            // Built locally without IPC, unlike Proxy.toString.
            return interfaceDescriptor() + "@Stub";
        }

        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
