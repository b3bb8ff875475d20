/*
 * Defines a cross-process contract with three calls (register an app id with a listener,
 * unregister it, and fetch a token) and both of its Binder halves. A caller turns an IBinder into
 * an IAuthService with Stub.asInterface. In the same process this gives the implementing Stub
 * itself; otherwise it gives a Proxy that writes the descriptor and arguments into a Parcel and
 * calls transact. On the serving side, onTransact checks the descriptor, reads the arguments in
 * the order the Proxy wrote them, calls the abstract method and writes a reply that the Proxy
 * reads back. The transaction codes and argument order are a wire format that both halves must
 * keep in step.
 */
package com.telvevel.authservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthService extends IInterface{
	/**
	 * Serving side; the auth service implements it, and AuthManager calls it across processes.
	 */
	abstract class Stub extends Binder implements IAuthService
	{
		/**
		 * Every Proxy call writes this as the interface token, and enforceInterface in onTransact
		 * checks it, so a transaction carrying another token is rejected before any argument is
		 * read.
		 */
		private static final String DESCRIPTOR = "com.telvevel.authservice.IAuthService";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION so they stay clear of system codes such as
		 * INTERFACE_TRANSACTION; reordering them breaks callers built against the old numbering.
		 */
		static final int TRANSACTION_register=IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregister=IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getToken=IBinder.FIRST_CALL_TRANSACTION + 2;
		public Stub()
		{
			// Registers this object as the local implementation, so
			// queryLocalInterface(DESCRIPTOR) on it returns it and asInterface skips the Proxy
			// within one process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IAuthService asInterface(IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IAuthService))) {
				return ((IAuthService)iin);
			}
			// Any other binder, such as one from another process, is wrapped so each call becomes
			// a transact.
			return new IAuthService.Stub.Proxy(obj);
		}//asInterface
		
		public IBinder asBinder()
		{
			return this;
		}//asBinder

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_register:
				// Register and unregister share one layout (descriptor, int app id, then the
				// listener's binder), so a single branch reads both and the code picks which
				// method to call.
				case TRANSACTION_unregister: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					IAuthListener _arg1 = IAuthListener.Stub.asInterface(data.readStrongBinder());
					boolean _result = (code == TRANSACTION_register) ? register(_arg0, _arg1) : unregister(_arg0, _arg1);
					reply.writeNoException();
					// Booleans travel as an int, 1 or 0, and the Proxy reads any nonzero value as
					// true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_getToken: {
					data.enforceInterface(DESCRIPTOR);
					String _result = getToken();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}//onTransact

		private static class Proxy implements IAuthService
		{
			private IBinder mRemote;
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}//Proxy
			
			public IBinder asBinder()
			{
				return mRemote;
			}//asBinder
			
			public boolean register(int appID, IAuthListener listener) throws RemoteException
			{
				return transactApp(Stub.TRANSACTION_register, appID, listener);
			}//register

			public boolean unregister(int appID, IAuthListener listener) throws RemoteException
			{
				return transactApp(Stub.TRANSACTION_unregister, appID, listener);
			}//unregister

			private boolean transactApp(int code, int appID, IAuthListener listener) throws RemoteException
			{
				// Parcels come from a pool, and the finally block returns them even when transact
				// or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					// A null listener is sent as a null binder.
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					// Flags 0 makes this a two-way call that blocks until the Stub has filled the
					// reply.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows here an exception the Stub reported. On success it consumes the
					// marker written by writeNoException, so the int read next is the result.
					_reply.readException();
					return (0 != _reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}//transactApp

			public String getToken() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getToken, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}//getToken
		}//class Proxy
	}//class Stub

	abstract boolean register (int appID, IAuthListener listener) throws RemoteException;
	abstract boolean unregister (int appID, IAuthListener listener) throws RemoteException;
	abstract String getToken () throws RemoteException;
}
