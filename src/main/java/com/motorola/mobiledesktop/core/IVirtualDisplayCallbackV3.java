/*
 * Receives virtual-display and task events over Binder and dispatches them to seven abstract
 * callbacks. VirtualDisplayCallbackV3Stub.onTransact answers the descriptor query itself. For
 * codes 1 to 7 it then verifies the interface token, reads the arguments from the Parcel in the
 * order the sender wrote them, invokes the matching method and replies with no exception. Task
 * focus and removal events carry an extra int beside the package name, and the stub keeps no state
 * of its own.
 */
package com.motorola.mobiledesktop.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.mobiledesktop.core.bean.MotoRunningTaskInfo;

import java.util.List;

public interface IVirtualDisplayCallbackV3 extends IInterface
{
    void onPaused(int displayId);

    void onResumed(int displayId);

    void onStopped(int displayId);

    void onTaskChanged(List<MotoRunningTaskInfo> tasks);

    void onTaskFocusChanged(int displayId, String packageName, int focus);

    void onTaskRemoved(String packageName, int actualDisplayId);

    void onTaskRemovedIncludeDisplayid(int displayId, String packageName, int actualDisplayId);

    public abstract class VirtualDisplayCallbackV3Stub extends Binder implements IVirtualDisplayCallbackV3
    {
        /**
         * Construct the stub at attach it to the interface.
         */
        public VirtualDisplayCallbackV3Stub()
        {
            // Attaching the descriptor makes queryLocalInterface return this object for callers in
            // the same process and supplies the token each case checks.
            attachInterface(this, "com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }



        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                return true;
            }

            // The case numbers are the contract with the sending side: each code the sender writes
            // must land on the case that reads the same argument layout.
            switch(code) {
                case 1:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    int displayId = data.readInt();
                    onPaused(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 2:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    int displayId = data.readInt();
                    onResumed(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 3:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    int displayId = data.readInt();
                    onStopped(displayId);
                    reply.writeNoException();
                    return true;
                }
                case 4:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    List<MotoRunningTaskInfo> tasks = data.createTypedArrayList(MotoRunningTaskInfo.CREATOR);
                    onTaskChanged(tasks);
                    reply.writeNoException();
                    return true;
                }
                case 5:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    // The wire order for code 5 is display id, then package name, then focus, and
                    // all three reads must stay in that order.
                    int displayId = data.readInt();
                    String packageName = data.readString();
                    int focus = data.readInt();
                    onTaskFocusChanged(displayId, packageName, focus);
                    reply.writeNoException();
                    return true;
                }
                case 6:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    // Code 6 carries the package name before its int, the reverse of code 5's
                    // opening layout, so the reads here start with a string.
                    String packageName = data.readString();
                    int actualDisplayId = data.readInt();
                    onTaskRemoved(packageName, actualDisplayId);
                    reply.writeNoException();
                    return true;
                }
                case 7:
                {
                    data.enforceInterface("com.motorola.mobiledesktop.core.IVirtualDisplayCallbackV3");
                    // Code 7 reads an int, a string and a second int, and the two ints are passed
                    // as displayId and actualDisplayId in that order.
                    int displayId = data.readInt();
                    String packageName = data.readString();
                    int actualDisplayId = data.readInt();
                    onTaskRemovedIncludeDisplayid(displayId, packageName, actualDisplayId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any code outside 1 to 7 is passed to Binder.onTransact, which returns false
                    // for unrecognised codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
