/*
 * Connects to a system binder service by name and stores the resulting interface in the inherited
 * fields.
 */
package com.samsung.android.matecommon.service.client;

import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.appinstall.ServiceLookup;
import com.samsung.android.mateservice.IMateService;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sepunion.IFriendsManagerService;
import com.samsung.android.sepunion.IUnionManager;

import java.io.IOException;

final class BinderMateClient extends DispatchedAccessoryRegistry {

	@Override
	public final boolean connect() {
		// The friends service, reached through the sepunion union manager, is tried first.
		IBinder unionBinder = ServiceLookup.getService("sepunion");
		IBinder friendsBinder = null;
		IBinder mateBinder;

		if (unionBinder != null) {
			Logger2.logWarnNoFile("MateSvcClient", "unionBinder is existed");
			IUnionManager unionManager = IUnionManager.Stub.asInterface(unionBinder);
			try {
				friendsBinder = unionManager.getSemSystemService("friends", null);
				if (friendsBinder != null) {
					Logger2.logWarnNoFile("MateSvcClient", "friendsBinder is existed");
					friendsService = IFriendsManagerService.Stub.asInterface(friendsBinder);
				}
			} catch (RemoteException e) {
				Logger2.logErrorNoFile("MateSvcClient", "RemoteException is occurred");
			}
		}

		// The mate_service binder is looked up only when no friends binder was obtained.
		if (friendsBinder == null) {
			mateBinder = ServiceLookup.getService("mate_service");
			if (mateBinder != null) {
				Logger2.logWarnNoFile("MateSvcClient", "mateBinder is existed");
				mateService = IMateService.Stub.asInterface(mateBinder);
			}
		}

		// Connection succeeds if either interface was set.
		return friendsService != null || mateService != null;
	}

	@Override
	public final void close() throws IOException {
		// Only mateService is cleared; friendsService keeps its value.
		mateService = null;
	}
}
