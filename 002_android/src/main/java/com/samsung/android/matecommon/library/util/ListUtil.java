/*
 * Null-tolerant helpers for array and list sizes, emptiness checks, and conversions between
 * primitive arrays and boxed lists.
 */
package com.samsung.android.matecommon.library.util;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
	public static <T> int sizeOf(T[] objArr) {
		// Returns -1 for a null array so it can be told apart from an empty array, which gives 0.
		return objArr != null ? objArr.length : -1;
	}

	public static boolean isEmpty(List<?> objArr) {
		return objArr == null || objArr.isEmpty();
	}

	public static boolean isEmpty(Object[] objArr) {
		return objArr == null || objArr.length == 0;
	}

	/**
	 * Copies the non-null elements of an array into a new list.
	 *
	 * @param objs array which contains Objects
	 * @param <T>  class for elements of list
	 * @return ArrayList of the non-null elements
	 */
	@SafeVarargs
	public static <T> List<T> asList(T... objs) {
		final List<T> arrs = new ArrayList<>();

		// The returned list is always a new, non-null ArrayList, empty when the input is null or
		// has only null elements.
		if (objs != null && objs.length > 0) {
			for (T obj : objs) {
				if (obj != null)
					arrs.add(obj);
			}
		}

		return arrs;
	}

	public static List<Integer> toIntegerList(int[] intArr) {
		final List<Integer> arrs = new ArrayList<>();

		if (intArr != null && intArr.length > 0) {
			for (int intValue : intArr) {
				arrs.add(intValue);
			}
		}

		return arrs;
	}

	public static int[] toIntArray(List<Integer> intList) {
		// A null or empty list gives null, not an empty array. A null element throws
		// NullPointerException when unboxed.
		if (intList != null && intList.size() > 0) {
			final int len = intList.size();
			final int[] arr = new int[len];

			for (int i = 0; i < len; i++) {
				arr[i] = intList.get(i);
			}

			return arr;
		}

		return null;
	}

	public static long[] toLongArray(List<Long> longList) {
		// Unlike toIntArray, a null list is not checked and throws. An empty list gives null.
		if (longList.size() > 0) {
			final int len = longList.size();
			final long[] arr = new long[len];

			for (int i = 0; i < len; i++) {
				arr[i] = longList.get(i);
			}

			return arr;
		}

		return null;
	}

	public static String[] toStringArray(List<String> stringList) {
		// An empty list gives null; null elements are copied as null.
		if (stringList.size() > 0) {
			final int len = stringList.size();
			final String[] arr = new String[len];

			for (int i = 0; i < len; i++) {
				arr[i] = stringList.get(i);
			}

			return arr;
		}

		return null;
	}
}
