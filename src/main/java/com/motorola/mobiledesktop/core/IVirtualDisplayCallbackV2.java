/*
 * Receives virtual-display and task events over Binder and dispatches them to six abstract
 * callbacks. VirtualDisplayCallbackV2Stub.onTransact answers the descriptor query first. For codes
 * 1 to 6 it then verifies the interface token, reads the arguments from the Parcel in the sender's
 * write order, calls the matching method and writes an empty no-exception reply. The stub keeps no
 * state, and a subclass implements the callbacks.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo;

import java.util.List;

public interface IVirtualDisplayCallbackV2 extends IInterface
{
    void onPaused(int displayId);

    void onResumed(int displayId);

    void onStopped(int displayId);

    void onTaskChanged(List<MotoRunningTaskInfo> tasks);

    void onTaskFocusChanged(int displayId, String packageName);

    void onTaskRemoved(String packageName);

    public abstract class VirtualDisplayCallbackV2Stub extends Binder implements IVirtualDisplayCallbackV2
    {
        /**
         * Construct the stub at attach it to the interface.
         */
        public VirtualDisplayCallbackV2Stub()
        {
            attachInterface(this, "com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }



        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Returning here keeps the descriptor probe out of the switch, whose cases all call
            // enforceInterface and would reject it.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                return true;
            }

            switch(code) {
                case 1:
                {
                    // enforceInterface throws SecurityException if the sender's token does not
                    // match this descriptor, so no callback runs for a mismatched parcel.
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    int displayId = data.readInt();
                    onPaused(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 2:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    int displayId = data.readInt();
                    onResumed(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 3:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    int displayId = data.readInt();
                    onStopped(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 4:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    // createTypedArrayList returns null when the sender wrote a null list, so
                    // onTaskChanged must accept null as well as an empty list.
                    List<MotoRunningTaskInfo> tasks = data.createTypedArrayList(MotoRunningTaskInfo.CREATOR);
                    onTaskChanged(tasks);
                    reply.writeNoException();
                    return true;
                }
                case 5:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    int displayId = data.readInt();
                    // The display id precedes the package name on the wire, and readString returns
                    // null if the sender wrote a null string.
                    String packageName = data.readString();
                    onTaskFocusChanged(displayId, packageName);
                    reply.writeNoException();
                    return true;
                }
                case 6:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV2");
                    String packageName = data.readString();
                    onTaskRemoved(packageName);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 6 go to Binder.onTransact, which returns false for those
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
