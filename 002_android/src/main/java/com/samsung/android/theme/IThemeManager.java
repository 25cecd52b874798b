package com.samsung.android.theme;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder API of the theme center's ThemeManagerService ("com.samsung.android.thememanager.IThemeManager"):
 * installing, applying and querying themes and their components, and the status listeners. Only
 * the calling side is needed here, written the way the aidl tool writes it; transactions follow
 * the order below.
 */
public interface IThemeManager extends IInterface {
    String DESCRIPTOR = "com.samsung.android.thememanager.IThemeManager";

    String getName(String type) throws RemoteException;

    boolean isApplied(String name) throws RemoteException;

    boolean hasValue(String type, String name) throws RemoteException;

    boolean isInstalled(String packageName) throws RemoteException;

    void setUri(String type, Uri path, boolean trial) throws RemoteException;

    void setValue(String type, String packageName) throws RemoteException;

    boolean changeTheme(String type, String id, boolean trial, String extra1, String extra2) throws RemoteException;

    void registerListener(StatusListener listener) throws RemoteException;

    void unregisterListener(StatusListener listener) throws RemoteException;

    void reset() throws RemoteException;

    void addObserver(String key, StatusListener listener) throws RemoteException;

    void removeItem(String key) throws RemoteException;

    void setConfig(Bundle config) throws RemoteException;

    boolean checkConfig(Bundle config) throws RemoteException;

    String getWallpaperPath() throws RemoteException;

    abstract class ThemeManagerStub extends Binder implements IThemeManager {
        public ThemeManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThemeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IThemeManager ? (IThemeManager) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements IThemeManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private interface Writer {
                void write(Parcel data);
            }

            /** Sends call number index; the reply is returned to be read and recycled by the caller. */
            private Parcel call(int index, Writer writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static boolean readBoolean(Parcel reply) {
                boolean value = reply.readInt() != 0;
                reply.recycle();
                return value;
            }

            private static String readString(Parcel reply) {
                String value = reply.readString();
                reply.recycle();
                return value;
            }

            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public String getName(String type) throws RemoteException {
                return readString(call(0, data -> data.writeString(type)));
            }

            @Override
            public boolean isApplied(String name) throws RemoteException {
                return readBoolean(call(1, data -> data.writeString(name)));
            }

            @Override
            public boolean hasValue(String type, String name) throws RemoteException {
                return readBoolean(call(2, data -> {
                    data.writeString(type);
                    data.writeString(name);
                }));
            }

            @Override
            public boolean isInstalled(String packageName) throws RemoteException {
                return readBoolean(call(3, data -> data.writeString(packageName)));
            }

            @Override
            public void setUri(String type, Uri path, boolean trial) throws RemoteException {
                call(4, data -> {
                    data.writeString(type);
                    if (path != null) {
                        data.writeInt(1);
                        path.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(trial ? 1 : 0);
                }).recycle();
            }

            @Override
            public void setValue(String type, String packageName) throws RemoteException {
                call(5, data -> {
                    data.writeString(type);
                    data.writeString(packageName);
                }).recycle();
            }

            @Override
            public boolean changeTheme(String type, String id, boolean trial, String extra1, String extra2) throws RemoteException {
                return readBoolean(call(6, data -> {
                    data.writeString(type);
                    data.writeString(id);
                    data.writeInt(trial ? 1 : 0);
                    data.writeString(extra1);
                    data.writeString(extra2);
                }));
            }

            @Override
            public void registerListener(StatusListener listener) throws RemoteException {
                call(7, data -> data.writeStrongBinder(listener != null ? listener.asBinder() : null)).recycle();
            }

            @Override
            public void unregisterListener(StatusListener listener) throws RemoteException {
                call(8, data -> data.writeStrongBinder(listener != null ? listener.asBinder() : null)).recycle();
            }

            @Override
            public void reset() throws RemoteException {
                call(9, data -> { }).recycle();
            }

            @Override
            public void addObserver(String key, StatusListener listener) throws RemoteException {
                call(10, data -> {
                    data.writeString(key);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                }).recycle();
            }

            @Override
            public void removeItem(String key) throws RemoteException {
                call(11, data -> data.writeString(key)).recycle();
            }

            @Override
            public void setConfig(Bundle config) throws RemoteException {
                call(12, data -> writeBundle(data, config)).recycle();
            }

            @Override
            public boolean checkConfig(Bundle config) throws RemoteException {
                return readBoolean(call(13, data -> writeBundle(data, config)));
            }

            @Override
            public String getWallpaperPath() throws RemoteException {
                return readString(call(14, data -> { }));
            }
        }
    }
}
