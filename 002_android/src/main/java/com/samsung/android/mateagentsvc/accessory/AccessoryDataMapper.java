/*
 * Rewrites accessory data byte arrays using a table that is loaded once from a text file. init
 * must run before mapAccessoryData, because it creates the shared static table that lookups read.
 * Each incoming array is turned into a hex string key and looked up: a hit returns the stored
 * target bytes, and a miss returns the input unchanged. When a master target is set, it is
 * returned for every non-null input instead. mapBundle applies this to the "data" entry of a
 * Bundle and rebuilds a MateData from it.
 */
package com.samsung.android.mateagentsvc.accessory;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;

public final class AccessoryDataMapper {
    private static final String TAG = "AccessoryDataMapper";

    /**
     * Stays null until loadMappings first runs, and mapAccessoryData reads it whenever no master
     * target is set.
     */
    private static HashMap<String, byte[]> mappingTable = null;
    
    /**
     * Set only by a "*" line, and the last such line in the file wins.
     */
    private static byte[] masterTarget = null;
    private static boolean hasMasterTarget = false;
    
    private static final String ASTER = "*";
    private static final String ASTER_DELIMITER = "\\|"; // escape regexp
    
    // Read from the agent's own external files folder, which other apps can't write.
    private static final String mappingFileName = "mapped_accessory.ini";

    public static void init(Context context) {
        loadMappings(context);
    }
    
    private static void logError(Throwable th) {
        if (Logger2.isLoggable()) Logger2.error(TAG, th.toString());
    }
    
    /**
     * Parses the text as an unsigned base-16 number, so the result is BigInteger's minimal
     * two's-complement form: "1a" gives {0x1A}, "ff" gives {0x00, 0xFF}, and "001a" gives {0x1A}.
     * Text that does not parse is logged and yields null.
     */
    private static byte[] getByteArrayFromHexString(final String hexString) {
        byte[] bytes = null;
        
        if (hexString == null) {
            return null;
        }
        
        try {
            BigInteger bigInteger = new BigInteger(hexString, 16);
            bytes = bigInteger.toByteArray();
        } catch (Exception e) {
            logError(e);
        }
        
        return bytes;
    }
    
    /**
     * Reads the bytes as a signed two's-complement number, so keys are lowercase, have no leading
     * zeros and may be negative: {0x00, 0x1A} gives "1a" and {0xFF} gives "-1". An empty array
     * makes BigInteger throw, which is logged and leaves "".
     */
    private static String toHexString(final byte[] bytes) {
        String hexString = "";
        
        if (bytes == null) {
            return "";
        }
        
        try {
            BigInteger bigInteger = new BigInteger(bytes);
            hexString = bigInteger.toString(16);
        } catch (Exception e) {
            logError(e);
        }
        
        return hexString;
    }

    /**
     * Loads "source|target" hex pairs from the mapping file. A "*" source sets a master target
     * that replaces every accessory data and discards the other pairs.
     */
    private synchronized static void loadMappings(Context context) {
        // A non-null table marks a completed load, so later init calls keep the first result even
        // if the file changes.
        if (mappingTable != null) {
            return;
        }

        mappingTable = new HashMap<>();
        hasMasterTarget = false;

        // A missing file leaves an empty table and no master, so every input passes through
        // unchanged.
        File mapFile = new File(context.getExternalFilesDir(null), mappingFileName);
        if (!mapFile.exists()) {
            return;
        }

        try (final BufferedReader br = new BufferedReader(new FileReader(mapFile))) {
            String line, trim;
        
            while ((line = br.readLine()) != null) {
                if ((trim = line.trim()).length() <= 0) {
                    continue;
                }
                
                char firstChar = trim.charAt(0);
                // Only lines that start with "*" or a decimal digit are considered. Once a master
                // is set, digit lines are skipped, but a later "*" line still replaces it.
                if (ASTER.charAt(0) == firstChar
                        || (Character.isDigit(firstChar) && !hasMasterTarget)) {
                    String[] arSplit = trim.split(ASTER_DELIMITER);
                    // Lines without exactly one "|" are ignored.
                    if (arSplit.length == 2) {
                        arSplit[0] = arSplit[0].trim(); // mapping table source
                        arSplit[1] = arSplit[1].trim(); // mapping table target
                        
                        byte[] bytesTarget = getByteArrayFromHexString(arSplit[1]);
                        if (bytesTarget == null) {
                            continue;
                        }
                        
                        if (ASTER.equals(arSplit[0])) {
                            hasMasterTarget = true;
                            masterTarget = bytesTarget;
                            // Clearing drops the pairs read so far, and the check above skips
                            // later digit lines, so the table stays empty.
                            mappingTable.clear();
                        } else {
                            // The source is kept as written, so it matches only when it equals
                            // toHexString's output for the input, e.g. "1a" and not "001A". A
                            // repeated source keeps the last target.
                            mappingTable.put(arSplit[0], bytesTarget);
                        }
                    }
                }
            }

            Logger2.info(TAG, "# Accessory data map load complete");
            if (hasMasterTarget) {
                logMasterTarget();
            } else {
                Logger2.info(TAG, "# Mapped accessory data list");
                mappingTable.forEach((key, value) -> logMapping(key, value));
            }
        } catch (IOException e) {
            logError(e);
            Logger2.info(TAG, "# Fail to load mapping file because of exception.");
        }
    }
    
    private static void logMasterTarget() {
        Logger2.info(TAG, "# Master target is exist : " + toHexString(masterTarget));
    }
    
    private static void logMapping(final String source, final byte[] target) {
        Logger2.info(TAG, "# source : " + source + ", target : " + toHexString(target));
    }

    public static byte[] mapAccessoryData(byte[] data) {
        byte[] mapped = data;
        String srcData = null;

        if (mapped == null) {
            return null;
        }

        if (hasMasterTarget) {
            Logger2.info(TAG, "# Use mapped accessory data.");
            logMasterTarget();
            // Every non-null input gets this same array, not a copy.
            return masterTarget != null ? masterTarget : data;
        } else {
            srcData = toHexString(mapped);
            mapped = mappingTable.get(srcData);
        }

        if (mapped != null) {
            Logger2.info(TAG, "# Use mapped accessory data.");
            logMapping(srcData, mapped);
        }

        // A miss falls back to the original array, and so does an empty input, whose key is "".
        if (mapped == null) {
            mapped = data;
        }

        return mapped;
    }

    public static MateData mapBundle(final Bundle bundle, final MateData mateData) {
        // A missing "data" entry gives null, so the caller's MateData is returned untouched.
        byte[] data = mapAccessoryData(bundle.getByteArray("data"));
        if (data == null) {
            return mateData;
        }
        // Writes into the caller's Bundle even when nothing was mapped.
        bundle.putByteArray("data", data);
        MateData mapped = MateDataBundles.fromBundle(bundle);
        if (mapped == null) {
            return mateData;
        }

        return mapped;
    }

    /**
     * Returns false before init has run.
     */
    public static boolean hasMappings() {
        return hasMasterTarget || (mappingTable != null && mappingTable.size() > 0);
    }
}
