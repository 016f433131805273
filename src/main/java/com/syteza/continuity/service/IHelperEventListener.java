package com.syteza.continuity.service;

/** Callbacks AppSDKHelperService makes into the apps bound to it (one-way binder calls). */
public interface IHelperEventListener extends android.os.IInterface
{
	public void onReceiveDeviceList(java.util.List<com.syteza.continuity.board.FSDeviceInfo> list) throws android.os.RemoteException;
	public void onReceiveDeviceList2(java.util.List<com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult> list) throws android.os.RemoteException;
	public void onReceiveUserLoggedInState(boolean isLoggedIn) throws android.os.RemoteException;
	public void onUserSessionStarted() throws android.os.RemoteException;
	public void onPluginEventNotify(com.lenovo.hecplatform.sdk.app.messages.NotifyEvent evt) throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements com.syteza.continuity.service.IHelperEventListener
	{
		private static final java.lang.String DESCRIPTOR = "com.syteza.continuity.service.IHelperEventListener";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.syteza.continuity.service.IHelperEventListener
		 * interface, generating a proxy if needed.
		 */
		public static com.syteza.continuity.service.IHelperEventListener asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.syteza.continuity.service.IHelperEventListener))) {
				return ((com.syteza.continuity.service.IHelperEventListener)iin);
			}
			return new com.syteza.continuity.service.IHelperEventListener.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			java.lang.String descriptor = DESCRIPTOR;
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_onReceiveDeviceList:
				{
					data.enforceInterface(descriptor);
					this.onReceiveDeviceList(data.createTypedArrayList(com.syteza.continuity.board.FSDeviceInfo.CREATOR));
					return true;
				}
				case TRANSACTION_onReceiveDeviceList2:
				{
					data.enforceInterface(descriptor);
					this.onReceiveDeviceList2(data.createTypedArrayList(com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult.CREATOR));
					return true;
				}
				case TRANSACTION_onReceiveUserLoggedInState:
				{
					data.enforceInterface(descriptor);
					this.onReceiveUserLoggedInState((0!=data.readInt()));
					return true;
				}
				case TRANSACTION_onUserSessionStarted:
				{
					data.enforceInterface(descriptor);
					this.onUserSessionStarted();
					return true;
				}
				case TRANSACTION_onPluginEventNotify:
				{
					data.enforceInterface(descriptor);
					this.onPluginEventNotify((0!=data.readInt()) ? com.lenovo.hecplatform.sdk.app.messages.NotifyEvent.CREATOR.createFromParcel(data) : null);
					return true;
				}
				default:
				{
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
		private static class Proxy implements com.syteza.continuity.service.IHelperEventListener
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public void onReceiveDeviceList(java.util.List<com.syteza.continuity.board.FSDeviceInfo> list) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedList(list);
					mRemote.transact(Stub.TRANSACTION_onReceiveDeviceList, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onReceiveDeviceList2(java.util.List<com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult> list) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedList(list);
					mRemote.transact(Stub.TRANSACTION_onReceiveDeviceList2, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onReceiveUserLoggedInState(boolean isLoggedIn) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((isLoggedIn)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_onReceiveUserLoggedInState, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onUserSessionStarted() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onUserSessionStarted, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onPluginEventNotify(com.lenovo.hecplatform.sdk.app.messages.NotifyEvent evt) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((evt!=null)) {
						_data.writeInt(1);
						evt.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onPluginEventNotify, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
		static final int TRANSACTION_onReceiveDeviceList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onReceiveDeviceList2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onReceiveUserLoggedInState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onUserSessionStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onPluginEventNotify = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}
}
