/*
 * Defines a binder contract for a remote service and the Stub/Proxy pair that carries each call
 * across processes. A client gets an IValriZaService from Stub.asInterface. In the same process
 * this is the service object itself. Otherwise it is a Proxy that writes the interface token and
 * the arguments into a Parcel, sends them under a transaction code, and reads back any exception
 * and then the result. On the service side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the method a subclass implements, and writes the reply. Both ends must
 * agree on every code and on field order, or arguments are misread.
 */
package com.valriza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because, when reached through a Proxy, each one is a binder
 * call that fails if the remote process is gone.
 */
public interface IValriZaService extends IInterface
{
	public void registerCallback(ICallback callback, IAppInfo appInfo) throws RemoteException;
	public void unregisterCallback(ICallback callback) throws RemoteException;
	public int getPaymentSdkType(IAppInfo appInfo) throws RemoteException;
	public void setAppInfo(IAppInfo appInfo) throws RemoteException;
	public void setCkSdkVersion(String ckVer) throws RemoteException;
	public String getCkSdkVersion() throws RemoteException;
	public boolean inServiceState() throws RemoteException;
	public String getSimOperator() throws RemoteException;
	public void postLog(int type, String log) throws RemoteException;
	public void lock(boolean isLock) throws RemoteException;
	public void postSdkSwitch(String log) throws RemoteException;
	public long getNetworkTS() throws RemoteException;
	public void sendMessage(int what, String obj, long soff) throws RemoteException;
	public String getUid() throws RemoteException;
	public String getUidGenTime() throws RemoteException;
	
	abstract class Stub extends Binder implements IValriZaService
	{
		/**
		 * The Proxy writes this first into every request and enforceInterface checks it. Stub also
		 * registers under it through attachInterface, so both ends and asInterface must use this
		 * exact string.
		 */
		private static final String DESCRIPTOR = "com.valriza.IValriZaService";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so setCkSdkVersion is 1 and
		 * getUid is 1 + 11 = 12. The numbering does not follow the method order above. A peer
		 * using different numbers would run the wrong method.
		 */
		static final int TRANSACTION_setCkSdkVersion = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCkSdkVersion = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION+3;
		static final int TRANSACTION_getPaymentSdkType = IBinder.FIRST_CALL_TRANSACTION+4;
		static final int TRANSACTION_lock = IBinder.FIRST_CALL_TRANSACTION+5;
		static final int TRANSACTION_getNetworkTS = IBinder.FIRST_CALL_TRANSACTION+6;
		static final int TRANSACTION_postLog = IBinder.FIRST_CALL_TRANSACTION+7;
		static final int TRANSACTION_inServiceState = IBinder.FIRST_CALL_TRANSACTION+8;
		static final int TRANSACTION_getSimOperator = IBinder.FIRST_CALL_TRANSACTION+9;
		static final int TRANSACTION_postSdkSwitch = IBinder.FIRST_CALL_TRANSACTION+10;
		static final int TRANSACTION_getUid = IBinder.FIRST_CALL_TRANSACTION+11;
		static final int TRANSACTION_getUidGenTime = IBinder.FIRST_CALL_TRANSACTION+12;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION+13;
		static final int TRANSACTION_setAppInfo = IBinder.FIRST_CALL_TRANSACTION+14;
		
		
		public Stub()
		{
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IValriZaService asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			
			// A local interface means the binder lives in this process, so calls go straight to
			// the object without parceling. A remote binder gets wrapped in a Proxy that marshals
			// each call instead.
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface!=null && iInterface instanceof IValriZaService)
				return (IValriZaService)iInterface;
			else
				return new Proxy(binder);
		}
		
		
		/**
		 * The Stub is itself the binder, so passing it to another process exposes this object's
		 * onTransact.
		 */
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			
			// Answers descriptor queries with DESCRIPTOR. No token check is done for this code
			// because the request carries no token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_registerCallback:
			{
				// Throws SecurityException when the leading token is not DESCRIPTOR, so a request
				// built for another interface is refused before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder, and asInterface turns it back into a usable
				// callback object for this side.
				ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
				// Nullable parcelable: the sender writes 1 followed by the object, or only 0 for
				// null, so this flag decides whether CREATOR reads anything.
				IAppInfo appInfo = (0 != data.readInt() ? IAppInfo.CREATOR.createFromParcel(data) : null);
				registerCallback(callback, appInfo);
				// writeNoException must come before any result, because the Proxy calls
				// readException before it reads the result.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPaymentSdkType:
			{
				data.enforceInterface(DESCRIPTOR);
				IAppInfo appInfo = (0 != data.readInt() ? IAppInfo.CREATOR.createFromParcel(data) : null);
				int result = getPaymentSdkType(appInfo);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_lock:
			{
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, and any nonzero value counts as true.
				lock(0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAppInfo:
			{
				data.enforceInterface(DESCRIPTOR);
				IAppInfo appInfo = (0 != data.readInt() ? IAppInfo.CREATOR.createFromParcel(data) : null);
				setAppInfo(appInfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setCkSdkVersion:
			{
				data.enforceInterface(DESCRIPTOR);
				setCkSdkVersion(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getCkSdkVersion:
			{
				data.enforceInterface(DESCRIPTOR);
				String result = getCkSdkVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getNetworkTS:
			{
				data.enforceInterface(DESCRIPTOR);
				long result = getNetworkTS();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_inServiceState:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean result = inServiceState();
				reply.writeNoException();
				// Written as 1 or 0 to match the Proxy's readInt() != 0.
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_getSimOperator:
			{
				data.enforceInterface(DESCRIPTOR);
				String result = getSimOperator();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_postLog:
			{
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so the int is read before the string,
				// the same order in which the Proxy writes them.
				postLog(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_postSdkSwitch:
			{
				data.enforceInterface(DESCRIPTOR);
				postSdkSwitch(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getUid:
			{
				data.enforceInterface(DESCRIPTOR);
				String result = getUid();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getUidGenTime:
			{
				data.enforceInterface(DESCRIPTOR);
				String result = getUidGenTime();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_sendMessage:
			{
				data.enforceInterface(DESCRIPTOR);
				// Read in the order int, string, long, which is guaranteed by left-to-right
				// argument evaluation and matches the Proxy's writes.
				sendMessage(data.readInt(), data.readString(), data.readLong());
				reply.writeNoException();
				return true;
			}
			default:
				// Codes not listed here are left to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
		
		private static class Proxy implements IValriZaService
		{
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				// Returns the remote binder this Proxy wraps, not the Proxy itself.
				return mRemote;
			}
			
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			public void registerCallback(ICallback callback, IAppInfo appInfo) throws RemoteException
			{
				// Both parcels come from a pool and go back through recycle in finally, even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing on the client
					// side.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(appInfo != null)
					{
						// Flag 1 tells onTransact that the object's fields follow. The 0 in the
						// else branch sends null with no fields.
						data.writeInt(1);
						appInfo.writeToParcel(data, 0);
					}
					else
						data.writeInt(0);
					// Flag 0 makes this a two-way call, so transact returns only after the service
					// has filled reply.
					mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception the service wrote into reply. Otherwise it consumes
					// the no-exception header so that reply is positioned at any result.
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void unregisterCallback(ICallback callback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public int getPaymentSdkType(IAppInfo appInfo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(appInfo != null)
					{
						data.writeInt(1);
						appInfo.writeToParcel(data, 0);
					}
					else
						data.writeInt(0);
					mRemote.transact(TRANSACTION_getPaymentSdkType, data, reply, 0);
					reply.readException();
					// The value is read inside try, before finally recycles reply.
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void lock(boolean isLock) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isLock ? 1 : 0);
					mRemote.transact(TRANSACTION_lock, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void setAppInfo(IAppInfo appInfo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(appInfo != null)
					{
						data.writeInt(1);
						appInfo.writeToParcel(data, 0);
					}
					else
						data.writeInt(0);
					mRemote.transact(TRANSACTION_setAppInfo, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void setCkSdkVersion(String ckVer) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(ckVer);
					mRemote.transact(TRANSACTION_setCkSdkVersion, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public String getCkSdkVersion() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCkSdkVersion, data, reply, 0);
					reply.readException();
					return reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public long getNetworkTS() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNetworkTS, data, reply, 0);
					reply.readException();
					return reply.readLong();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public boolean inServiceState() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_inServiceState, data, reply, 0);
					reply.readException();
					// Decodes the 1 or 0 written by onTransact.
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public String getSimOperator() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getSimOperator, data, reply, 0);
					reply.readException();
					return reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void postLog(int type, String log) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					data.writeString(log);
					mRemote.transact(TRANSACTION_postLog, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void postSdkSwitch(String log) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(log);
					mRemote.transact(TRANSACTION_postSdkSwitch, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public String getUid() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUid, data, reply, 0);
					reply.readException();
					return reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public String getUidGenTime() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUidGenTime, data, reply, 0);
					reply.readException();
					return reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			public void sendMessage(int what, String obj, long soff) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(what);
					data.writeString(obj);
					// Fields go out as int, string, long, the same order onTransact reads them.
					data.writeLong(soff);
					mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
