/*
 * Binder interface for the command callback used with IWirelessWebcam: onCommand takes a command
 * string and returns a string, and onCancelConnect carries no data. Stub.asInterface turns an
 * IBinder into a callable object, and its Proxy sends each call across processes as
 * FIRST_CALL_TRANSACTION plus 0 for onCommand and plus 1 for onCancelConnect, numbers the
 * receiving side must match.
 */
package com.motorola.motcameradesktop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWirelessWebcamCommand
  extends IInterface {

  public void onCancelConnect()
    throws RemoteException;

  public String onCommand(String command)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IWirelessWebcamCommand {

    public static IWirelessWebcamCommand asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // Within the same process the binder is the implementation itself, so calls go straight to
      // it; otherwise a Proxy forwards them.
      IInterface iin = obj.queryLocalInterface("com.motorola.motcameradesktop.IWirelessWebcamCommand");
      if (((iin != null) && (iin instanceof IWirelessWebcamCommand))) {
        return ((IWirelessWebcamCommand) iin);
      }
      return new Stub.Proxy(obj);
    }

    public static IWirelessWebcamCommand getDefaultImpl() {
      return Stub.Proxy.defaultImpl;
    }

    private static class Proxy
        implements IWirelessWebcamCommand {
      /**
       * Fallback called only when transact returns false and this field is non-null.
       */
      public static IWirelessWebcamCommand defaultImpl;
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onCancelConnect() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // The token must come first because the receiving side checks it before reading arguments;
        // the finally block returns both Parcels to the pool on every path, including exceptions.
        try {
          _data.writeInterfaceToken("com.motorola.motcameradesktop.IWirelessWebcamCommand");
          boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().onCancelConnect();
            return;
          }
          // Rethrows an exception that the remote side wrote into the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String onCommand(String command) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.motorola.motcameradesktop.IWirelessWebcamCommand");
          _data.writeString(command);
          boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().onCommand(command);
          }
          _reply.readException();
          // The string follows the no-exception header in the reply, matching the order in which
          // the receiver writes them.
          return _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

    }

  }
}
