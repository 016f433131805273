/*
 * Defines the Binder contract between clients and the helper service: five calls covering listener
 * registration, message publishing and plugin commands. Stub is the service-side base that unpacks
 * each incoming Parcel by transaction code and calls the matching method. The nested Proxy is the
 * client-side view that packs the arguments in the same order and waits on transact for the reply.
 * asInterface chooses between the local object and a Proxy. A process-wide default implementation
 * can take over when a transaction is not handled. Default is a no-op implementation with no
 * binder.
 */
package com.syteza.continuity.service;

public interface IHelperBinder extends android.os.IInterface
{
	public void registerEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException;
	public void unRegisterEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException;
	public void publishMessage(java.lang.String type) throws android.os.RemoteException;
	public void executeLocalPluginCommand(java.lang.String pluginUuid, com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand command) throws android.os.RemoteException;
	public void executeConnectedPluginCommand(java.lang.String deviceId, java.lang.String pluginUuid, java.util.List<java.lang.String> sdkIdList, java.lang.String commandStr) throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements com.syteza.continuity.service.IHelperBinder
	{
		/**
		 * Every Proxy call writes this string as the interface token, and enforceInterface checks
		 * it in onTransact, so both ends must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.syteza.continuity.service.IHelperBinder";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.syteza.continuity.service.IHelperBinder
		 * interface, generating a proxy if needed.
		 */
		public static com.syteza.continuity.service.IHelperBinder asInterface(android.os.IBinder obj)
		{
			// A null binder gives a null interface rather than a Proxy.
			if ((obj==null)) {
				return null;
			}
			// In the service's own process, queryLocalInterface returns the Stub registered by
			// attachInterface, so calls reach the object directly with no parceling. Across
			// processes it returns null and a Proxy is built.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.syteza.continuity.service.IHelperBinder))) {
				return ((com.syteza.continuity.service.IHelperBinder)iin);
			}
			return new com.syteza.continuity.service.IHelperBinder.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Runs for each incoming transaction. Each handled case returns true after writing the
		 * reply header.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			java.lang.String descriptor = DESCRIPTOR;
			switch (code)
			{
				// Answers the standard descriptor query with this interface's name.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_registerEventListener:
				{
					// Throws SecurityException when the Parcel's leading token is not DESCRIPTOR,
					// before any argument is read.
					data.enforceInterface(descriptor);
					com.syteza.continuity.service.IHelperEventListener _arg0;
					// Wraps the client's binder as an IHelperEventListener (a Proxy when it lives
					// in another process), so later callbacks travel back over Binder.
					_arg0 = com.syteza.continuity.service.IHelperEventListener.Stub.asInterface(data.readStrongBinder());
					this.registerEventListener(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unRegisterEventListener:
				{
					data.enforceInterface(descriptor);
					com.syteza.continuity.service.IHelperEventListener _arg0;
					_arg0 = com.syteza.continuity.service.IHelperEventListener.Stub.asInterface(data.readStrongBinder());
					this.unRegisterEventListener(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_publishMessage:
				{
					data.enforceInterface(descriptor);
					this.publishMessage(data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_executeLocalPluginCommand:
				{
					data.enforceInterface(descriptor);
					java.lang.String _arg0;
					_arg0 = data.readString();
					com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand _arg1;
					// An int flag of 0 means the command was null; any other value means a
					// PluginCommand follows. This matches how Proxy writes it.
					if ((0!=data.readInt())) {
						_arg1 = com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand.CREATOR.createFromParcel(data);
					}
					else {
						_arg1 = null;
					}
					this.executeLocalPluginCommand(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_executeConnectedPluginCommand:
				{
					data.enforceInterface(descriptor);
					// Java evaluates arguments left to right, so the three strings and the list
					// are read in the order Proxy wrote them: deviceId, pluginUuid, sdkIdList,
					// commandStr.
					this.executeConnectedPluginCommand(data.readString(), data.readString(), data.createStringArrayList(), data.readString());
					reply.writeNoException();
					return true;
				}
				default:
				{
					// Unknown codes go to Binder, which returns false for codes it does not
					// handle.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
		/**
		 * Client-side view of a remote IHelperBinder; it holds only the remote binder and turns
		 * each call into one transaction.
		 */
		private static class Proxy implements com.syteza.continuity.service.IHelperBinder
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
			@Override public void registerEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
					// Flags of 0 make the call synchronous, so the method waits until the service
					// has filled _reply.
					boolean _status = mRemote.transact(Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
					// transact returns false when the remote side did not handle the code. If a
					// default implementation is set, the call runs on it locally instead of
					// reading a reply.
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().registerEventListener(listener);
						return;
					}
					// Rethrows on the client an exception the service recorded in the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				}
				finally {
					// Both Parcels were obtained from a shared pool and go back to it even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void unRegisterEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_unRegisterEventListener, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().unRegisterEventListener(listener);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void publishMessage(java.lang.String type) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					boolean _status = mRemote.transact(Stub.TRANSACTION_publishMessage, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().publishMessage(type);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void executeLocalPluginCommand(java.lang.String pluginUuid, com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand command) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pluginUuid);
					// Writes the same null flag that onTransact reads before it recreates the
					// command.
					if ((command!=null)) {
						_data.writeInt(1);
						command.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_executeLocalPluginCommand, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().executeLocalPluginCommand(pluginUuid, command);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void executeConnectedPluginCommand(java.lang.String deviceId, java.lang.String pluginUuid, java.util.List<java.lang.String> sdkIdList, java.lang.String commandStr) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(deviceId);
					_data.writeString(pluginUuid);
					// Pairs with createStringArrayList on the service side, so a null list is read
					// back as null.
					_data.writeStringList(sdkIdList);
					_data.writeString(commandStr);
					boolean _status = mRemote.transact(Stub.TRANSACTION_executeConnectedPluginCommand, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().executeConnectedPluginCommand(deviceId, pluginUuid, sdkIdList, commandStr);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			/**
			 * Static, so one fallback implementation serves every Proxy in the process.
			 */
			public static com.syteza.continuity.service.IHelperBinder sDefaultImpl;
		}
		/**
		 * Returns true only when a non-null implementation is stored; a null argument returns
		 * false and leaves the slot empty.
		 */
		public static boolean setDefaultImpl(com.syteza.continuity.service.IHelperBinder impl)
		{
			// Only one user of this interface can use this function
			// at a time. This is a heuristic to detect if two different
			// users in the same process use this function.
			if (Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null) {
				Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}
		public static com.syteza.continuity.service.IHelperBinder getDefaultImpl()
		{
			return Stub.Proxy.sDefaultImpl;
		}
		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's index, so the method order must
		 * match on client and service, or calls reach the wrong case in onTransact.
		 */
		static final int TRANSACTION_registerEventListener = ( android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unRegisterEventListener = ( android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_publishMessage = ( android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_executeLocalPluginCommand = ( android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_executeConnectedPluginCommand = ( android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}
	/**
	 * Implementation whose methods do nothing and whose asBinder returns null; it can be passed to
	 * setDefaultImpl.
	 */
	public static class Default implements com.syteza.continuity.service.IHelperBinder
	{
		@Override public void registerEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException
		{
		}
		@Override public void unRegisterEventListener(com.syteza.continuity.service.IHelperEventListener listener) throws android.os.RemoteException
		{
		}
		@Override public void publishMessage(java.lang.String type) throws android.os.RemoteException
		{
		}
		@Override public void executeLocalPluginCommand(java.lang.String pluginUuid, com.lenovo.hecplatform.sdk.app.types.plugin.PluginCommand command) throws android.os.RemoteException
		{
		}
		@Override public void executeConnectedPluginCommand(java.lang.String deviceId, java.lang.String pluginUuid, java.util.List<java.lang.String> sdkIdList, java.lang.String commandStr) throws android.os.RemoteException
		{
		}
		@Override
		public android.os.IBinder asBinder() {
			return null;
		}
	}
}
