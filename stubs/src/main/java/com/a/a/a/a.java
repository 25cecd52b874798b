/*
 * Stand-in for com.a.a.a.a, the minified callback interface of the account sign-in service's AIDL
 * (no registry serves it): the service reports each request's result through one of a..h(requestId,
 * isSuccess, resultData). Written as the aidl tool writes an interface; a_2 is its Stub (the
 * decompiler's name for the nested class "a", which Java does not allow inside "a").
 * a: access token, b: checklist validation, c: disclaimer agreement, d: auth code, e: cloud access
 * token, f: password confirmation, g: remote-control setting, h: other requests.
 */
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a extends IInterface {
    void a(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void b(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void c(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void d(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void e(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void f(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void g(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    void h(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    /** The callback's Stub: receives the service's calls, transaction n + 1 for method n (a = 0). */
    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "com.a.a.a.a";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof a) {
                return (a) iin;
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
            int method = code - IBinder.FIRST_CALL_TRANSACTION;
            if (method < 0 || method > 7) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int requestId = data.readInt();
            boolean isSuccess = data.readInt() != 0;
            Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            switch (method) {
                case 0: a(requestId, isSuccess, resultData); break;
                case 1: b(requestId, isSuccess, resultData); break;
                case 2: c(requestId, isSuccess, resultData); break;
                case 3: d(requestId, isSuccess, resultData); break;
                case 4: e(requestId, isSuccess, resultData); break;
                case 5: f(requestId, isSuccess, resultData); break;
                case 6: g(requestId, isSuccess, resultData); break;
                default: h(requestId, isSuccess, resultData); break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements a {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void send(int method, int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeInt(isSuccess ? 1 : 0);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + method, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(0, requestId, isSuccess, resultData);
            }

            @Override
            public void b(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(1, requestId, isSuccess, resultData);
            }

            @Override
            public void c(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(2, requestId, isSuccess, resultData);
            }

            @Override
            public void d(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(3, requestId, isSuccess, resultData);
            }

            @Override
            public void e(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(4, requestId, isSuccess, resultData);
            }

            @Override
            public void f(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(5, requestId, isSuccess, resultData);
            }

            @Override
            public void g(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(6, requestId, isSuccess, resultData);
            }

            @Override
            public void h(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException {
                send(7, requestId, isSuccess, resultData);
            }
        }
    }
}
