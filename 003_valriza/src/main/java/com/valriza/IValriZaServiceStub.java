/*
 * Dispatches incoming Binder transactions for the payment service to the abstract IValriZaService
 * methods that a subclass supplies. asInterface returns the in-process object when the descriptor
 * matches locally, and otherwise an IValriZaServiceProxy for remote calls. Each case checks the
 * interface token, reads its arguments, calls the method and writes any result. An IAppInfo
 * argument arrives as a presence int followed by its parcelled form. Callbacks arrive as strong
 * binders and are turned back into ICallback through CallbackStub.asInterface.
 */
package com.valriza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Server-side unmarshalling for IValriZaService. Each case reads its arguments in exactly the
 * order the proxy writes them, and writes the no-exception marker before any return value.
 */
public abstract class IValriZaServiceStub extends Binder implements IValriZaService {

    public IValriZaServiceStub() {
        // Attaching the descriptor is what lets queryLocalInterface in asInterface return this
        // object without marshalling.
        attachInterface(this, "com.valriza.IValriZaService");
    }

    public static IValriZaService asInterface(IBinder binder) {
        if(binder == null)
            return null;
        IInterface localInterface = binder.queryLocalInterface("com.valriza.IValriZaService");
        // A same-process caller gets the stub itself, so its calls run directly with no Parcel
        // involved.
        if(localInterface != null && (localInterface instanceof IValriZaService))
            return (IValriZaService)localInterface;
        return new IValriZaServiceProxy(binder);
    }

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		switch(code) {
		// Answers descriptor queries with the same string that every case below enforces.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.valriza.IValriZaService");
			return true;
		case TRANSACTION_setUid:
			// enforceInterface throws a SecurityException when the token written by the caller
			// does not match this descriptor.
			data.enforceInterface("com.valriza.IValriZaService");
			setUid(data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_getUid:
	        data.enforceInterface("com.valriza.IValriZaService");
	        String st = getUid();
	        reply.writeNoException();
	        reply.writeString(st);
			return true;
		case TRANSACTION_startPay: {
			data.enforceInterface("com.valriza.IValriZaService");
			// The callback arrives as the caller's binder. A null binder yields a null callback,
			// because asInterface returns null for it.
			ICallback callback = CallbackStub.asInterface(data.readStrongBinder());
			IAppInfo appInfo;
			// The int is a presence flag: non-zero means a parcelled IAppInfo follows and is
			// rebuilt by CREATOR; zero means null was sent, and nothing more is read.
			if(data.readInt() != 0)
				appInfo = (IAppInfo)IAppInfo.CREATOR.createFromParcel(data);
			else
				appInfo = null;
			startPay(callback, appInfo);
			reply.writeNoException();
			return true;
			}
		case TRANSACTION_registerCallback2:
	        data.enforceInterface("com.valriza.IValriZaService");	
			this.registerCallback2(CallbackStub.asInterface(data.readStrongBinder()));
		    reply.writeNoException();
			return true;
	    case TRANSACTION_checkPayInfo: {
	        data.enforceInterface("com.valriza.IValriZaService");  
	        IAppInfo appInfo;
	        if (0 != data.readInt())  
	        	appInfo = (IAppInfo) IAppInfo.CREATOR.createFromParcel(data);
            else  
            	appInfo = null;
            int _result = this.checkPayInfo(appInfo);  
            reply.writeNoException();  
            reply.writeInt(_result);  
            return true;
	        }
		case TRANSACTION_setDebugMode:
	        data.enforceInterface("com.valriza.IValriZaService");  
	        // Booleans travel as ints: any non-zero value reads as true, so 1 and 7 both enable
	        // debug mode.
	        boolean debug = 0 != data.readInt();
	        this.setDebugMode(debug);
	        reply.writeNoException();
			return true;
		case TRANSACTION_getUidTime:
	        data.enforceInterface("com.valriza.IValriZaService");
	        long uidTime = getUidTime();
	        reply.writeNoException();
	        reply.writeLong(uidTime);
			return true;
		case TRANSACTION_onPayStatus:
		    data.enforceInterface("com.valriza.IValriZaService");
		    // The int must be read before the string, mirroring the order in which they were
		    // written.
		    int payType = data.readInt();
		    String serverMsg = data.readString();
		    this.onPayStatus(payType, serverMsg);
		    reply.writeNoException();
		    return true;
		case TRANSACTION_isPayDone:
		    data.enforceInterface("com.valriza.IValriZaService");
		    boolean res = this.isPayDone();
		    reply.writeNoException();
		    // The boolean is sent back as 1 or 0, the inverse of the reading rule in setDebugMode.
		    reply.writeInt((res ? 1 : 0));
		    return true;
		case TRANSACTION_getPayCode:
		    data.enforceInterface("com.valriza.IValriZaService");
		    String payCode = this.getPayCode();
		    reply.writeNoException();
		    reply.writeString(payCode);
		    return true;
		case TRANSACTION_setSdkChannel:
		    data.enforceInterface("com.valriza.IValriZaService");
		    String channel = data.readString();
		    this.setSdkChannel(channel);
		    reply.writeNoException();
		    return true;
		case TRANSACTION_getPayDetail:
		    data.enforceInterface("com.valriza.IValriZaService");
		    String payDetail = this.getPayDetail();
		    reply.writeNoException();
		    reply.writeString(payDetail);
		    return true;
		case TRANSACTION_getEnvInfo:
		    data.enforceInterface("com.valriza.IValriZaService");
		    String info = this.getEnvInfo();
		    reply.writeNoException();
		    reply.writeString(info);
		    return true;			    
		}
		// Codes outside the table go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	  /**
	   * The codes run consecutively from FIRST_CALL_TRANSACTION in interface declaration order, so
	   * getEnvInfo is FIRST_CALL_TRANSACTION + 12. Inserting or reordering a code shifts every
	   * later one, and both sides must change together.
	   */
	  static final int TRANSACTION_setUid         = Binder.FIRST_CALL_TRANSACTION;
	  static final int TRANSACTION_getUid         = Binder.FIRST_CALL_TRANSACTION + 1;
	  static final int TRANSACTION_startPay       = Binder.FIRST_CALL_TRANSACTION + 2;
	  static final int TRANSACTION_registerCallback2 = Binder.FIRST_CALL_TRANSACTION + 3;
	  static final int TRANSACTION_checkPayInfo   = Binder.FIRST_CALL_TRANSACTION + 4;
	  static final int TRANSACTION_setDebugMode   = Binder.FIRST_CALL_TRANSACTION + 5;
	  static final int TRANSACTION_getUidTime     = Binder.FIRST_CALL_TRANSACTION + 6;
	  static final int TRANSACTION_onPayStatus    = Binder.FIRST_CALL_TRANSACTION + 7;
	  static final int TRANSACTION_isPayDone      = Binder.FIRST_CALL_TRANSACTION + 8;
	  static final int TRANSACTION_getPayCode     = Binder.FIRST_CALL_TRANSACTION + 9;
	  static final int TRANSACTION_setSdkChannel  = Binder.FIRST_CALL_TRANSACTION + 10;
	  static final int TRANSACTION_getPayDetail   = Binder.FIRST_CALL_TRANSACTION + 11;
	  static final int TRANSACTION_getEnvInfo     = Binder.FIRST_CALL_TRANSACTION + 12;
}
