/*
 * Binder interface for a webcam peer: callers can fetch a Surface, send command strings, report
 * the camera closed, and register or unregister an IWirelessWebcamCommand callback. The Stub is
 * the receiving side; a subclass implements the five methods, and onTransact unpacks each incoming
 * Parcel, calls the matching method and writes the reply. Transaction codes are offsets from
 * FIRST_CALL_TRANSACTION, so any client must use the same numbering: 0 getSurface, 1
 * onCameraClosed, 2 sendCommand, 3 registerCommand, 4 unregisterCommand.
 */
package com.motorola.motcameradesktop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

public interface IWirelessWebcam
  extends IInterface {

  public void onCameraClosed()
    throws RemoteException;

  public void registerCommand(IWirelessWebcamCommand commander)
    throws RemoteException;

  public Surface getSurface()
    throws RemoteException;

  public void sendCommand(String command)
    throws RemoteException;

  public void unregisterCommand(IWirelessWebcamCommand commander)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IWirelessWebcam {
    public Stub() {
      // Registers this object under the descriptor so that queryLocalInterface on it returns this
      // object within the same process.
      attachInterface(this, "com.motorola.motcameradesktop.IWirelessWebcam");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers the standard descriptor query with the same string callers write as their
        // interface token.
        case INTERFACE_TRANSACTION: {
          reply.writeString("com.motorola.motcameradesktop.IWirelessWebcam");
          return true;
        }

        case IBinder.FIRST_CALL_TRANSACTION + 1: {
          // enforceInterface throws SecurityException when the Parcel's leading token is not this
          // descriptor, before any argument is read.
          data.enforceInterface("com.motorola.motcameradesktop.IWirelessWebcam");
          this.onCameraClosed();
          reply.writeNoException();
          return true;
        }

        case IBinder.FIRST_CALL_TRANSACTION + 3: {
          data.enforceInterface("com.motorola.motcameradesktop.IWirelessWebcam");
          // The caller's binder is wrapped by asInterface, which returns the local object
          // in-process or a Proxy otherwise; a null binder becomes null.
          IWirelessWebcamCommand _arg0 = IWirelessWebcamCommand.Stub.asInterface(data.readStrongBinder());
          this.registerCommand(_arg0);
          reply.writeNoException();
          return true;
        }

        case IBinder.FIRST_CALL_TRANSACTION + 0: {
          data.enforceInterface("com.motorola.motcameradesktop.IWirelessWebcam");
          Surface _result = this.getSurface();
          reply.writeNoException();
          // The reply carries a presence flag first: 1 followed by the Surface, or 0 alone for
          // null, so the reader must read the int before the Surface.
          if ((_result != null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case IBinder.FIRST_CALL_TRANSACTION + 2: {
          data.enforceInterface("com.motorola.motcameradesktop.IWirelessWebcam");
          String _arg0 = data.readString();
          this.sendCommand(_arg0);
          reply.writeNoException();
          return true;
        }

        case IBinder.FIRST_CALL_TRANSACTION + 4: {
          data.enforceInterface("com.motorola.motcameradesktop.IWirelessWebcam");
          IWirelessWebcamCommand _arg0 = IWirelessWebcamCommand.Stub.asInterface(data.readStrongBinder());
          this.unregisterCommand(_arg0);
          reply.writeNoException();
          return true;
        }
        default: {
          // Other codes fall through to Binder, which handles the system-defined ones and returns
          // false for the rest.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
