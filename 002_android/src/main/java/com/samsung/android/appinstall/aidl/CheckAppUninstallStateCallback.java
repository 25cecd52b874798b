/*
 * Binder interface written in the usual AIDL shape, with one call carrying a string and an int
 * under a fixed descriptor. Stub is the receiving side: it unpacks transaction 1 and calls
 * onUninstallStateChecked, and answers INTERFACE_TRANSACTION with the descriptor. Proxy is the
 * sending side over a remote IBinder and writes the same token and fields in the same order, so
 * both sides must change together.
 */
package com.samsung.android.appinstall.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CheckAppUninstallStateCallback extends IInterface {

    void onUninstallStateChecked(String packageName, int requestId) throws RemoteException;

    abstract class Stub extends Binder implements CheckAppUninstallStateCallback {
        public Stub() {
            attachInterface(this, "com.samsung.android.hostmanager.appinstallation.aidl.ICheckAppUnInstallStateCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code goes to Binder's default handling.
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.samsung.android.hostmanager.appinstallation.aidl.ICheckAppUnInstallStateCallback");
                return true;
            }
            // enforceInterface throws SecurityException when the caller's token differs; the
            // string is read before the int, matching the proxy's writes.
            data.enforceInterface("com.samsung.android.hostmanager.appinstallation.aidl.ICheckAppUnInstallStateCallback");

            onUninstallStateChecked(data.readString(), data.readInt());

            reply.writeNoException();
            return true;
        }

        public static CheckAppUninstallStateCallback getDefault() {
            return Proxy.instance;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        final static class Proxy implements CheckAppUninstallStateCallback {

            /**
             * Fallback implementation returned by Stub.getDefault.
             */
            public static CheckAppUninstallStateCallback instance;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onUninstallStateChecked(String packageName, int result) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.samsung.android.hostmanager.appinstallation.aidl.ICheckAppUnInstallStateCallback");
                    obtain.writeString(packageName);
                    obtain.writeInt(result);
                    // The call is synchronous because flags are 0; when transact returns false and
                    // a default is set, the call goes to that default instead, otherwise any
                    // exception in the reply is rethrown here.
                    if (mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefault() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefault().onUninstallStateChecked(packageName, result);
                    }
                } finally {
                    // Both parcels are recycled even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
