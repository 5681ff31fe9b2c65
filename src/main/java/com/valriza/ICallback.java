/*
 * Defines a Binder interface with three argument-free callbacks (payment SDK initialisation, first
 * activation, authentication) that can cross process boundaries. The receiving side subclasses
 * Stub, whose onTransact maps transaction codes to the abstract methods. The sending side gets a
 * Proxy from asInterface, which writes the interface token, calls transact with the matching code
 * and rethrows any remote exception. Both sides must agree on DESCRIPTOR and the codes.
 */
package com.valriza;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface
{
    public void onInitPaymentSdk() throws RemoteException;
    public void onPostFirstActive() throws RemoteException;
    public void onPostAuth() throws RemoteException;

    public abstract static class Stub extends Binder implements ICallback
    {
        private static final String DESCRIPTOR = "com.valriza.ICallback";

        /**
         * The codes do not follow the declaration order: onPostAuth is 2 and onPostFirstActive is
         * 3. Renumbering breaks callers built against these values.
         */
        static final int TRANSACTION_onInitPaymentSdk = 1;
        static final int TRANSACTION_onPostAuth = 2;
        static final int TRANSACTION_onPostFirstActive = 3;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and
         * otherwise a Proxy that forwards calls over the binder.
         */
        public static ICallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICallback)
            {
                return (ICallback) iin;
            }
            return new ICallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            // Answers the standard descriptor query that Binder uses to identify the interface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onInitPaymentSdk:
            {
                // Checks that the caller wrote the same interface token; a mismatch throws instead
                // of running the callback.
                data.enforceInterface(DESCRIPTOR);
                this.onInitPaymentSdk();
                // Pairs with reply.readException in Proxy, telling the caller the call finished
                // without error.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_onPostAuth:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onPostAuth();
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_onPostFirstActive:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onPostFirstActive();
                reply.writeNoException();
                return true;
            }

            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }

        }

        private static class Proxy implements ICallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onInitPaymentSdk() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it blocks until the remote onTransact
                    // returns.
                    mRemote.transact(TRANSACTION_onInitPaymentSdk, data, reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                }
                finally
                {
                    // Parcels come from a shared pool and are recycled in finally even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPostAuth() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPostAuth, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPostFirstActive() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPostFirstActive, data, reply, 0);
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
