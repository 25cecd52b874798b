/*
 * Stores lists of strings in named files under a fixed system directory by passing paths and text
 * to a service client rather than touching the files directly. Each file holds entries joined by
 * newlines. The literal "empty" marks a cleared file and reads back as no entries. Every operation
 * first gets the client through getMateSvcClient, which rejects a missing client or one whose
 * getParamInt value is below 2. In that case the public methods do nothing, or return false or an
 * empty list.
 */
package com.samsung.android.mateagent.contentLoading;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;

import java.util.ArrayList;
import java.util.List;

public final class ContentLoadingPrefs {
    private static final String TAG = "ValidatorFileUtil";
    static final String BASE_DIRECTORY = "/data/system/friends/";

    public static boolean createBaseDirectory() {
        final DispatchedAccessoryRegistry client = getMateSvcClient();
        if (client == null) {
            Logger2.logErrorNoFile(TAG, "Client is null");
            return false;
        }
        // Asks the service to run action 1179659 with the directory path in "paramStr0". Success
        // means only that BundleBuilder.getResult accepts the returned bundle.
        final Bundle bundleIn = new BundleBuilder().putString("paramStr0", BASE_DIRECTORY).bundle;
        final Bundle bundleOut = client.executeAction(1179659, bundleIn);
        if (!BundleBuilder.getResult(bundleOut)) {
            Logger2.logErrorNoFile(TAG, "cannot create the base directory : " + BASE_DIRECTORY);
            return false;
        }
        return true;
    }

    /**
     * Gates every file operation. It returns null both when no registry instance exists and when
     * getParamInt is below 2; for example, a value of 1 is logged and treated like a missing
     * client.
     */
    private static DispatchedAccessoryRegistry getMateSvcClient() {
        DispatchedAccessoryRegistry client = DispatchedAccessoryRegistry.getInstance2();
        if (client == null) {
            Logger2.logWarnNoFile(TAG, "MateSvcClient is null");
            return null;
        }

        final int version = client.getParamInt();
        if (version < 2) {
            Logger2.logWarnNoFile(TAG, "System version does not match - version : " + version);
            return null;
        }

        return client;
    }

    /**
     * Wraps the single entry in a list so that removing one entry and removing many share the same
     * read, filter and write path.
     */
    public static void removeEntry(final String fileName, final String entry) {
        final ArrayList<String> entryList = new ArrayList<>();
        entryList.add(entry);
        removeEntries(fileName, entryList);
    }

    private static void removeEntries(final String fileName, final List<String> entryList) {
        // A failed or empty read yields an empty list here, and then nothing is written.
        // removeAll drops every copy of a duplicate entry.
        final List<String> previousEntryList = new ArrayList<>(readInstalledInformation(fileName));
        if (previousEntryList.isEmpty()) {
            return;
        }
        previousEntryList.removeAll(entryList);
        if (previousEntryList.isEmpty()) {
            // An emptied list is stored as "empty".
            clearInstalledInformation(fileName);
        } else {
            saveInstalledInformation(fileName, previousEntryList);
        }
    }

    public static void remove(final String fileName) { clearInstalledInformation(fileName); }

    public static void clearInstalledInformation(final String fileName) {
        Logger2.logInfoNoFile(TAG, "clearInstalledInformationToSystem - file : " + fileName);

        final DispatchedAccessoryRegistry client = getMateSvcClient();
        if (client == null) {
            return;
        }
        // The file is overwritten with the marker text rather than deleted, and readFileContent
        // maps that marker back to null.
        final boolean result = client.applyTwoStrings(BASE_DIRECTORY + fileName, "empty");
        Logger2.logInfoNoFile(TAG, "clearInstalledInformationToSystem - result : " + result);
    }

    public static ArrayList<String> getStringList(final String fileName) { return readInstalledInformation(fileName); }

    /**
     * Never returns null: a missing client, a failed read, blank content or the "empty" marker all
     * give an empty list. String.split drops trailing empty strings, so the newline written after
     * the last entry adds no blank element; "a\nb\n" reads back as [a, b]. Blank lines in the
     * middle are kept as "" entries.
     */
    public static ArrayList<String> readInstalledInformation(final String fileName) {
        final String output = readFileContent(fileName);
        final ArrayList<String> outputList = new ArrayList<>();
        if (output != null) {
            final String[] lines = output.split("\n");
            for (String line : lines) {
                outputList.add(line);
            }
        }
        return outputList;
    }

    private static String readFileContent(final String fileName) {
        final DispatchedAccessoryRegistry client = getMateSvcClient();
        if (client == null) {
            Logger2.logErrorNoFile(TAG, "Failed to get mate svc client");
            return null;
        }
        final String file = BASE_DIRECTORY + fileName;
        try {
            final Bundle bundleIn = new BundleBuilder().putString("paramStr0", file).bundle;
            // Action 1179663 returns the file text in the "paramStr0" key of the reply bundle.
            final Bundle bundleOut = client.executeAction(1179663, bundleIn);
            // A null reply bundle becomes null output instead of an exception.
            final String output = bundleOut == null ? null : bundleOut.getString("paramStr0");

            if (TextUtils.isEmpty(output) || output.equals("empty")) {
                return null;
            } else {
                Logger2.logInfoNoFile(TAG, file + ": " + output);
                return output;
            }
        } catch (Exception e) {
            Logger2.logErrorNoFile(TAG, "Failed to read String from file, " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Each entry, the last included, is followed by "\n", so [a, b] is written as "a\nb\n". An
     * empty list writes "", which reads back as no entries, just like the marker. Without a client
     * the data is still logged but not written.
     */
    public static void saveInstalledInformation(final String fileName, final List<String> resultList) {
        final StringBuilder saveBuilder = new StringBuilder();
        for (final String result : resultList) {
            saveBuilder.append(result);
            saveBuilder.append("\n");
        }
        final String resultString = saveBuilder.toString();

        Logger2.logInfoNoFile(TAG, "saveInstalledInformationToSystem - file : " + fileName);
        Logger2.logInfoNoFile(TAG, "saveInstalledInformationToSystem - data : " + resultString);

        final DispatchedAccessoryRegistry client = getMateSvcClient();
        if (client != null) {
            final boolean result = client.applyTwoStrings(BASE_DIRECTORY + fileName, resultString);
            Logger2.logInfoNoFile(TAG, "saveInstalledInformationToSystem - result : " + result);
        }
    }

    /**
     * Validation is needed while a list of theme packages waiting to be checked is stored.
     */
    public static boolean isThemeValidationRequired() {
        return !isEmptyEntryList(readInstalledInformation("validationThemePkgList"));
    }

    /**
     * Only the first element is compared with the marker, so ["empty", "x"] counts as empty, while
     * ["x", "empty"] does not. A marker that is the whole file never reaches here, because
     * readFileContent already turns it into no content.
     */
    public static boolean isEmptyEntryList(final List<String> entryList) {
        if (entryList == null || entryList.isEmpty()) {
            return true;
        }

        final String firstEntryString = entryList.get(0);
        return firstEntryString.equals("empty");
    }
}
