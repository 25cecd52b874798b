/*
 * Defines a Binder IPC interface for status events (start, stop, pause, resume, update, progress
 * and complete), following the usual AIDL stub and proxy pattern. A caller turns an IBinder into a
 * StatusListener with Stub.asInterface. An object in the same process is returned directly;
 * otherwise Proxy2 wraps the binder and marshals each call into a Parcel. On the receiving side,
 * Stub.onTransact reads the transaction code, 1 to 7, and calls the matching method that a
 * subclass implements. Calls are sent one-way, so senders never wait for or read a reply, and both
 * sides must agree on the descriptor string, the codes and the argument order.
 */
package com.samsung.android.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StatusListener extends IInterface {

    /**
     * Receiving side: subclasses implement the seven methods, and the Binder framework passes
     * incoming transactions to onTransact, which routes them to those methods.
     */
    public static abstract class Stub extends Binder implements StatusListener {

        /**
         * Sending side for a remote binder. Each method writes the interface token, then its
         * arguments in declaration order, and sends them under a fixed code.
         */
        static final class Proxy2 implements StatusListener {
            /**
             * Fallback target for every proxy method when transact returns false. It is static, so
             * all proxies share it, and it stays null until assigned.
             */
            public static StatusListener defaultImpl;
            /**
             * Binder of the remote listener; every call is sent through it, and asBinder returns
             * it.
             */
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onStart(String packageName, int transCnt) throws RemoteException {
                // Parcel.obtain takes a pooled parcel, so the finally block must recycle it even
                // when writing or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    // The receiver's enforceInterface checks this token and throws if it differs
                    // from the Stub's descriptor, so the two strings must match exactly.
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    // Code 1 maps to onStart in onTransact. Flag 1 is IBinder.FLAG_ONEWAY, so no
                    // reply parcel is passed and the call does not wait. If transact returns
                    // false, the same call goes to the default implementation when one is set.
                    if (!this.mRemote.transact(1, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onStart(packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onStop(String packageName, int transCnt) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    // Same pattern as onStart with code 2. Each code must stay paired with the
                    // same method in onTransact, or events would arrive as the wrong callback.
                    if (!this.mRemote.transact(2, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onStop(packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onPause(String packageName, int transCnt) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    if (!this.mRemote.transact(3, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onPause(packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onResume(String packageName, int transCnt) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    if (!this.mRemote.transact(4, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onResume(packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onUpdate(String packageName, int transCnt) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    if (!this.mRemote.transact(5, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onUpdate(packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onProgress(String type, String packageName, int transCnt) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    // Here two strings come before the int, and onTransact case 6 reads them in
                    // the same order; swapping the writes would mix up type and packageName.
                    data.writeString(type);
                    data.writeString(packageName);
                    data.writeInt(transCnt);
                    if (!this.mRemote.transact(6, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onProgress(type, packageName, transCnt);
                        }
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.thememanager.IStatusListener");
                    // onComplete sends only the interface token, under code 7.
                    if (!this.mRemote.transact(7, data, null, 1)) {
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onComplete();
                        }
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object with its descriptor, so that queryLocalInterface in asInterface
         * finds it and callers in the same process skip the proxy.
         */
        public Stub() {
            attachInterface(this, "com.samsung.android.thememanager.IStatusListener");
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder lives in
         * this process and implements StatusListener, and otherwise returns a new Proxy2 wrapping
         * the binder.
         */
        public static StatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.samsung.android.thememanager.IStatusListener");
            if (iin == null || !(iin instanceof StatusListener)) {
                return new Proxy2(obj);
            }
            return (StatusListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the token with enforceInterface, which throws on a mismatch. It
         * then reads the arguments in the order the proxy wrote them and calls the subclass
         * method. Returning true marks the code as handled, and reply is left unwritten for codes
         * 1 to 7 because they are sent one-way.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String packageName;
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onStart(data.readString(), data.readInt());
                    return true;
                case 2:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onStop(data.readString(), data.readInt());
                    return true;
                case 3:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onPause(data.readString(), data.readInt());
                    return true;
                case 4:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onResume(data.readString(), data.readInt());
                    return true;
                case 5:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onUpdate(data.readString(), data.readInt());
                    return true;
                case 6:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onProgress(data.readString(), data.readString(), data.readInt());
                    return true;
                case 7:
                    data.enforceInterface("com.samsung.android.thememanager.IStatusListener");
                    onComplete();
                    return true;
                // This is IBinder.INTERFACE_TRANSACTION: the caller asks which interface this
                // binder implements, and the descriptor is written into reply.
                case 1598968902:
                    packageName = "com.samsung.android.thememanager.IStatusListener";
                    reply.writeString(packageName);
                    return true;
                // Any other code goes to Binder.onTransact, which handles the framework's own
                // codes and returns false for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns the static fallback held in Proxy2.
         */
        public static StatusListener getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }

    /**
     * Any of these may throw RemoteException when the binder call fails. Proxy2 sends each one as
     * a one-way call under its own code.
     */
    void onComplete() throws RemoteException;

    void onPause(String str, int pid) throws RemoteException;

    void onProgress(String type, String param, int code) throws RemoteException;

    void onResume(String str, int pid) throws RemoteException;

    void onStart(String str, int pid) throws RemoteException;

    void onStop(String str, int pid) throws RemoteException;

    void onUpdate(String str, int pid) throws RemoteException;
}
