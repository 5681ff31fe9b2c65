/*
 * Receives the three payment-outcome callbacks over Binder on the side that implements them.
 * asInterface returns the object itself when the binder lives in this process, and otherwise wraps
 * it in a CallbackProxy. onTransact maps each incoming transaction code to onPaySuccess,
 * onPayFailure or onPayCancel, then writes the no-exception marker.
 */
package com.valriza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements ICallback {

    public CallbackStub() {
        // Registering under the descriptor lets queryLocalInterface in asInterface find this
        // object for callers in the same process.
        attachInterface(this, "com.valriza.ICallback");
    }

    public static ICallback asInterface(IBinder binder) {
        if(binder == null)
            return null;
        IInterface localInterface = binder.queryLocalInterface("com.valriza.ICallback");
        if(localInterface != null && (localInterface instanceof ICallback))
            return (ICallback)localInterface;
        return new CallbackProxy(binder);
    }

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch(code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.valriza.ICallback");
			return true;
		case TRANSACTION_onPaySuccess:
			data.enforceInterface("com.valriza.ICallback");
			onPaySuccess();
			reply.writeNoException();
			return true;
		case TRANSACTION_onPayFailure:
			data.enforceInterface("com.valriza.ICallback");
			onPayFailure();
			reply.writeNoException();
			return true;
		case TRANSACTION_onPayCancel:
			data.enforceInterface("com.valriza.ICallback");
			onPayCancel();
			reply.writeNoException();
			return true;
		}
		// Codes not handled above fall through to Binder's own handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Codes are consecutive from FIRST_CALL_TRANSACTION in the order success, failure, cancel. A
	 * sender must use the same numbers, or its call reaches the wrong method.
	 */
	private static final int TRANSACTION_onPaySuccess = FIRST_CALL_TRANSACTION;
	private static final int TRANSACTION_onPayFailure = FIRST_CALL_TRANSACTION + 1;
	private static final int TRANSACTION_onPayCancel = FIRST_CALL_TRANSACTION + 2;
}
