/*
 * Lazily creates one SingletonProvider on the first getInstance call and returns that same object
 * afterwards.
 */
package com.samsung.android.matecommon.library.util;

public final class SingletonProvider {
	private static SingletonProvider instance = null;

	public static SingletonProvider getInstance() {
		if (instance == null) {
			instance = new SingletonProvider();

		}

		return instance;
	}

	private SingletonProvider() {
	}
}
