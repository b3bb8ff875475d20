/*
 * Binder contract for a one-way status callback. Stub is the receiving side: it decodes incoming
 * transactions and calls onStatusReceive. asInterface returns the local object when caller and
 * callee share a process, and otherwise a Proxy that writes the status into a Parcel and sends it.
 */
package com.telvevel.authservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthListener extends IInterface{
	abstract class Stub extends Binder implements IAuthListener
	{
		private static final String DESCRIPTOR = "com.telvevel.authservice.IAuthListener";
		static final int TRANSACTION_onStatusReceive=IBinder.FIRST_CALL_TRANSACTION;
		public Stub()
		{
			// This lets queryLocalInterface return this object when asInterface is called in the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IAuthListener asInterface(IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IAuthListener))) {
				return ((IAuthListener)iin);
			}
			return new IAuthListener.Stub.Proxy(obj);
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
				case TRANSACTION_onStatusReceive: { 
					// This checks the interface token that Proxy writes first, so a call carrying
					// a different descriptor is rejected.
					data.enforceInterface(DESCRIPTOR); 
					int _arg0; 
					_arg0 = data.readInt(); 
					onStatusReceive(_arg0); 
					return true; 
				} 
				} 
				// Codes other than these two are passed to Binder's default handling.
				return super.onTransact(code, data, reply, flags); 		}//onTransact 

		private static class Proxy implements IAuthListener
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
			
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}//getInterfaceDescriptor
			
			public void onStatusReceive(int status) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status);
					// FLAG_ONEWAY with a null reply means the caller does not wait and gets no
					// result back.
					mRemote.transact(Stub.TRANSACTION_onStatusReceive, _data, null, FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
				
			}//onStatusReceive
		}//class Proxy
	}//class Stub

	abstract void onStatusReceive (int status) throws RemoteException;
}
