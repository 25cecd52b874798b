/*
 * Stand-in for the hidden AOSP binder interface android.content.pm.IPackageInstallObserver, which
 * android-all 15 no longer has. Only the members the code calls: the callback and its Stub.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
