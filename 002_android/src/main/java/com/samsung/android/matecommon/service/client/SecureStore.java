/*
 * Declares the operations a service client offers: client state storage, data encryption and
 * decryption, the accessory list, and string parameters passed in and out, each exchanged with the
 * service through Bundles.
 */
package com.samsung.android.matecommon.service.client;

import android.os.Bundle;

import java.util.List;

public interface SecureStore {
	boolean clearClientState(String str);

	String decryptData(String str);

	boolean applyStringList(List<String> list);

	boolean applyTwoStrings(String str, String str2);

	String encryptData(String str);

	Bundle getClientState(String str);

	List<Bundle> getAccessoryList();

	int getParamInt();

	List<String> getParamList();

	boolean setClientState(String str, Bundle bundle);

	boolean applyString(String str);

	boolean applySimpleString(String str);

	boolean applyStringWithFlag(String str);
}
