package motorola.hardware.input.V1_0;

import android.hidl.base.V1_0.IBase;
import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;

/**
 * HIDL interface of the input HAL's client token: a binder the HAL holds to notice that the
 * client has gone. It has no methods of its own.
 */
public interface IClientToken extends IHwInterface {
    String kInterfaceName = "motorola.hardware.input@1.0::IClientToken";

    static IClientToken asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        }
        IHwInterface iface = binder.queryLocalInterface(kInterfaceName);
        return iface instanceof IClientToken ? (IClientToken) iface : null;
    }

    abstract class Stub extends HwBinder implements IClientToken {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            return kInterfaceName.equals(descriptor) ? this : null;
        }

        /** Local binder: it never dies, so a recipient is never called. */
        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            return true;
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }

        /** The token has no methods: no transaction is answered. */
        @Override
        public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
        }
    }
}
