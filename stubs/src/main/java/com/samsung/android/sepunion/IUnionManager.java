/*
 * Stand-in for Samsung's platform binder interface com.samsung.android.sepunion.IUnionManager (the
 * "sepunion" system service), which no registry serves: the client side as the aidl tool writes
 * it. The host service is not rebuilt; on a device without it, the agent finds no "sepunion"
 * binder and never reaches this interface.
 */
package com.samsung.android.sepunion;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnionManager extends IInterface {

    /** The binder of the union's system service called name, or null. */
    IBinder getSemSystemService(String name, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IUnionManager {
        private static final String DESCRIPTOR = "com.samsung.android.sepunion.IUnionManager";
        static final int TRANSACTION_getSemSystemService = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUnionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUnionManager) {
                return (IUnionManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getSemSystemService) {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IBinder result = getSemSystemService(name, extras);
                reply.writeNoException();
                reply.writeStrongBinder(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUnionManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getSemSystemService(String name, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_getSemSystemService, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
