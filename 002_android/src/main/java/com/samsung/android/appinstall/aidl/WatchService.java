package com.samsung.android.appinstall.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder API of the watch companion's install service (action
 * com.samsung.android.app.watchmanager.INSTALL_WATCH_APP): the connected watch's state and info,
 * and installing, starting and removing watch apps. Written the way the aidl tool writes an
 * interface, with the descriptor of the companion's side; transactions follow the order below.
 */
public interface WatchService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.hostmanager.appinstallation.aidl.IWatchService";

    boolean isWatchConnected() throws RemoteException;

    boolean isWatchCharging() throws RemoteException;

    void installPackage(String packageName, Uri packageUri, InstallCallback callback) throws RemoteException;

    void removePackage(String packageName, CheckAppUninstallStateCallback callback) throws RemoteException;

    String getAppVersion(String packageName) throws RemoteException;

    boolean executePackage(String packageName) throws RemoteException;

    String getWearableInfo(int requestCode) throws RemoteException;

    boolean isSupportedFeature(int requestCode) throws RemoteException;

    abstract class Stub extends Binder implements WatchService {
        static final int TRANSACTION_isWatchConnected = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isWatchCharging = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_installPackage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removePackage = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAppVersion = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_executePackage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getWearableInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isSupportedFeature = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WatchService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof WatchService ? (WatchService) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_isWatchConnected || code > TRANSACTION_isSupportedFeature) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_isWatchConnected:
                    boolean connected = isWatchConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case TRANSACTION_isWatchCharging:
                    boolean charging = isWatchCharging();
                    reply.writeNoException();
                    reply.writeInt(charging ? 1 : 0);
                    return true;
                case TRANSACTION_installPackage: {
                    String packageName = data.readString();
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    installPackage(packageName, uri, InstallCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePackage: {
                    String packageName = data.readString();
                    IBinder binder = data.readStrongBinder();
                    IInterface local = binder == null ? null : binder.queryLocalInterface(
                            "com.samsung.android.hostmanager.appinstallation.aidl.ICheckAppUnInstallStateCallback");
                    removePackage(packageName, binder == null ? null : local instanceof CheckAppUninstallStateCallback
                            ? (CheckAppUninstallStateCallback) local : new CheckAppUninstallStateCallback.Stub.Proxy(binder));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppVersion:
                    String version = getAppVersion(data.readString());
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_executePackage:
                    boolean executed = executePackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(executed ? 1 : 0);
                    return true;
                case TRANSACTION_getWearableInfo:
                    String info = getWearableInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                default:
                    boolean supported = isSupportedFeature(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
            }
        }

        private static final class Proxy implements WatchService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; write puts the arguments, the returned reply is read by the caller. */
            private Parcel call(int code, java.util.function.Consumer<Parcel> write) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    write.accept(data);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private String readString(Parcel reply) {
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isWatchConnected() throws RemoteException {
                return readBoolean(call(TRANSACTION_isWatchConnected, data -> { }));
            }

            @Override
            public boolean isWatchCharging() throws RemoteException {
                return readBoolean(call(TRANSACTION_isWatchCharging, data -> { }));
            }

            @Override
            public void installPackage(String packageName, Uri packageUri, InstallCallback callback) throws RemoteException {
                call(TRANSACTION_installPackage, data -> {
                    data.writeString(packageName);
                    if (packageUri != null) {
                        data.writeInt(1);
                        packageUri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                }).recycle();
            }

            @Override
            public void removePackage(String packageName, CheckAppUninstallStateCallback callback) throws RemoteException {
                call(TRANSACTION_removePackage, data -> {
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                }).recycle();
            }

            @Override
            public String getAppVersion(String packageName) throws RemoteException {
                return readString(call(TRANSACTION_getAppVersion, data -> data.writeString(packageName)));
            }

            @Override
            public boolean executePackage(String packageName) throws RemoteException {
                return readBoolean(call(TRANSACTION_executePackage, data -> data.writeString(packageName)));
            }

            @Override
            public String getWearableInfo(int requestCode) throws RemoteException {
                return readString(call(TRANSACTION_getWearableInfo, data -> data.writeInt(requestCode)));
            }

            @Override
            public boolean isSupportedFeature(int requestCode) throws RemoteException {
                return readBoolean(call(TRANSACTION_isSupportedFeature, data -> data.writeInt(requestCode)));
            }
        }
    }
}
