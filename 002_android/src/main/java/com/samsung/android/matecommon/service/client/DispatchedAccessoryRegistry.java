/*
 * Client base that turns typed calls into numbered actions sent through a single executeAction
 * call on a remote service. Each public method picks a fixed action id, packs its arguments into a
 * Bundle under fixed keys, and reads the reply Bundle by matching keys. A null reply means the
 * call failed and is mapped to null, -1 or the result read by BundleBuilder.getResult. getInstance
 * builds a BinderMateClient and returns it only after connect succeeds.
 */
package com.samsung.android.matecommon.service.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IMateService;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sepunion.IFriendsManagerService;

import java.io.Closeable;
import java.util.List;

public abstract class DispatchedAccessoryRegistry implements MateConnector, SecureStore, Closeable {
	/**
	 * Volatile, so a service set by connect is visible to calls made on other threads.
	 */
	volatile IFriendsManagerService friendsService;
	volatile IMateService mateService;

	/**
	 * Returns null rather than an unconnected client when no service could be bound.
	 */
	public static DispatchedAccessoryRegistry getInstance2() {
		DispatchedAccessoryRegistry client = new BinderMateClient();
		boolean result = client.connect();
		Logger2.logVerbose("MateSvcClient", "getInstance() connected: %s", result);

		if (result)
			return client;

		return null;
	}

	public static DispatchedAccessoryRegistry getInstance() {
		return getInstance2();
	}

	// The friends service is preferred; the mate service is the fallback.
	public Bundle executeAction(int id, Bundle args) {
		try {
			if (friendsService != null)
				return friendsService.executeAction(id, args);
			else
				return mateService.executeAction(id, args);
		} catch (RemoteException e) {
			// A RemoteException is logged and turned into a null reply, which each caller maps to
			// its own failure value.
			Logger2.logWarnNoFile("MateSvcClient", e.toString());
			return null;
		}
	}

	@Override
	public final List<Bundle> getAccessoryList() {
		int id = 1179649;
		Bundle bundle = executeAction(id, null);

		if (bundle != null) {
			return bundle.getParcelableArrayList("accessoryList");
		}

		return null;
	}

	@Override
	public final boolean setClientState(String key, Bundle val) {
		int id = 1179650;
		int action = 0; // set
		BundleBuilder builder = new BundleBuilder()
				.putInt("clientStateAction", action)
				.putString("stateId", key);
		// The nested state bundle is placed directly in the underlying bundle after the chained
		// puts.
		builder.bundle.putBundle("clientStateBundle", val);
		Bundle bundle = executeAction(id, builder.bundle);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final Bundle getClientState(String key) {
		int id = 1179650;
		// Get and clear share the set action id; the clientStateAction value selects the
		// operation, 0 to set, 1 to get and 2 to clear.
		int action = 1; // get
		Bundle args = new BundleBuilder()
				.putString("stateId", key)
				.putInt("clientStateAction", action)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return bundle;
	}

	@Override
	public final String encryptData(String data) {
		int id = 1179651;
		Bundle args = new BundleBuilder()
				.putString("encryptData", data)
				.bundle;
		Bundle bundle = executeAction(id, args);
		if (bundle != null) {
			return bundle.getString("encryptResult");
		}

		return null;
	}

	@Override
	public final String decryptData(String data) {
		int id = 1179652;
		Bundle args = new BundleBuilder()
				.putString("decryptData", data)
				.bundle;
		Bundle bundle = executeAction(id, args);
		if (bundle != null) {
			return bundle.getString("decryptResult");
		}

		return null;
	}

	@Override
	public final boolean clearClientState(String key) {
		int id = 1179650;
		int action = 2; // clear
		Bundle args = new BundleBuilder()
				.putInt("clientStateAction", action)
				.putString("stateId", key)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final int getParamInt() {
		int id = 1179654;
		Bundle bundle = executeAction(id, null);
		if (bundle != null) {
			return bundle.getInt("paramInt0");
		}

		// -1 signals that no reply was received.
		return -1;
	}

	@Override
	public final boolean applyString(String str) {
		// A null string returns false without any remote call.
		if (str == null)
			return false;

		int id = 1179655;
		Bundle args = new BundleBuilder()
				.putString("paramStr0", str)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final boolean applyStringWithFlag(String str) {
		if (str == null)
			return false;

		int id = 1179657;
		Bundle args = new BundleBuilder()
				.putString("paramStr0", str)
				.putBoolean("paramBool0", false)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final List<String> getParamList() {
		int id = 1179656;
		Bundle bundle = executeAction(id, null);
		if (bundle != null) {
			return bundle.getStringArrayList("paramList0");
		}

		return null;
	}

	@Override
	public final boolean applyTwoStrings(String str1, String str2) {
		int id = 1179662;
		Bundle args = new BundleBuilder()
				.putString("paramStr0", str1)
				.putString("paramStr1", str2)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final boolean applySimpleString(String str) {
		// Unlike applyString, a null string is passed to the service unchecked.
		int id = 1179666;
		Bundle args = new BundleBuilder()
				.putString("paramStr0", str)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}

	@Override
	public final boolean applyStringList(List<String> list) {
		int id = 1179667;
		Bundle args = new BundleBuilder()
				.putStringList("paramStrA0", list)
				.bundle;
		Bundle bundle = executeAction(id, args);

		return BundleBuilder.getResult(bundle);
	}
}
