/*
 * Detects a firmware change by comparing the current PDA and CSC version strings with copies saved
 * in the app's data directory, and saves those copies. isFotaUpgradeNeeded reads both system
 * values and both stored files, and storeFotaVersion overwrites the files with the current values.
 * The check therefore reports a change until storeFotaVersion has been called after the new values
 * appear. The CSC value comes from a system property, with a text file as fallback when the
 * property is empty.
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class FotaUtil {

	/**
	 * Returns true if either current version differs from its stored value. Exceptions are printed
	 * and treated as no change.
	 */
	public static boolean isFotaUpgradeNeeded(Context context) {

		final String pdaVersion = "pdaversion.txt";
		final String cscVersion = "cscversion.txt";

		// for checking FOTA upgrade.
		String currentPDAVersion = "";
		String currentCSCVersion = "";
		String storedPDAVersion = "";
		String storedCSCVersion = "";

		try {
			currentPDAVersion = getPdaVersion();
			currentCSCVersion = getCscVersion();
			storedPDAVersion = readFirstLine(getVersionFilePath(context, pdaVersion));
			storedCSCVersion = readFirstLine(getVersionFilePath(context, cscVersion));
			Logger2.logVerbose("FotaUtil", "CheckFOTAUpgrade current values - currentPDAVersion "
					+ currentPDAVersion + " : currentCSCVersion " + currentCSCVersion);
			Logger2.logVerbose("FotaUtil", "CheckFOTAUpgrade stored values - storedPDAVersion "
					+ storedPDAVersion + " : storedCSCVersion " + storedCSCVersion);

			// A missing or empty stored file reads as the empty string, so on a first run with a
			// non-empty current version the method returns true.
			if ((currentPDAVersion != null && !currentPDAVersion.equals(storedPDAVersion))
					|| (currentCSCVersion != null && !currentCSCVersion.equals(storedCSCVersion))) {
				Logger2.logWarnNoFile("FotaUtil", "Device is booting up after fota or factory reset");
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Write errors are caught inside writeVersionFile, so the false return is reached only by
	 * exceptions thrown outside it.
	 */
	public static boolean storeFotaVersion(Context context) {

		final String pdaVersion = "pdaversion.txt";
		final String cscVersion = "cscversion.txt";

		// for storing FOTA upgrade version.
		String currentPDAVersion = "";
		String currentCSCVersion = "";

		try {
			currentPDAVersion = getPdaVersion();
			currentCSCVersion = getCscVersion();
			writeVersionFile(getVersionFilePath(context, pdaVersion), currentPDAVersion);
			writeVersionFile(getVersionFilePath(context, cscVersion), currentCSCVersion);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		Logger2.logInfoNoFile("FotaUtil", "Store current FOTA version");

		return true;
	}

	/**
	 * Falls back to the bare file name, a relative path, when the data directory cannot be
	 * resolved.
	 */
	private static String getVersionFilePath(Context context, String fileName) {
		try {
			return (context.getDataDir().getCanonicalPath() + File.separator + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	private static String getPdaVersion() {
		// The property read defaults to the empty string when unset.
		String str = SystemProperties.get("ro.build.PDA", "");
		Logger2.logInfoNoFile("FotaUtil", "PDA Version: " + str);

		return str;
	}

	private static String getCscVersion() {

		String str = SystemProperties.get("ril.official_cscver", "");
		if (TextUtils.isEmpty(str)) {
			Logger2.logInfoNoFile("FotaUtil", "read CSC Version in File");
			// The file is consulted only when the CSC property is empty.
			str = readFirstLine("system/CSCVersion.txt");
		}

		Logger2.logInfoNoFile("FotaUtil", "CSC Version: " + str);
		return str;
	}

	/**
	 * Returns the trimmed first line, or the empty string when the file is missing, unreadable or
	 * has an empty first line.
	 */
	private static String readFirstLine(final String path) {
		String line = "";

		try (final InputStream fis = new FileInputStream(path);
			 BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.defaultCharset()))) {

			final String t = br.readLine();
			if (t != null && t.length() > 0) {
				line = t.trim();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(line)) {
			return line;
		}

		return "";
	}

	/**
	 * FileOutputStream without append truncates the file, so each call replaces the previous
	 * stored version.
	 */
	private static void writeVersionFile(final String path, final String data) {
		try (final OutputStream fos = new FileOutputStream(path);
			 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, Charset.defaultCharset()))) {
			writer.write(data);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
