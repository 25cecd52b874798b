/*
 * Reads the asset file libs.info and turns each "name-version.ext" line into a LibInfo appended to
 * the caller's list.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.samsung.android.matecommon.library.util.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class LibVersionUtil {

    public static final class LibInfo {
        public String name;
        public String version;

        public LibInfo() {
        }

        public LibInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }
    }


    /**
     * Returns false for a null context, or when the asset cannot be opened or read. Entries
     * appended before a read failure stay in the list, which is never cleared.
     */
    public static boolean readLibsInfo(final Context context, List<LibInfo> libInfoList) {
        if(context == null) {
            return false;
        }

        AssetManager am = context.getResources().getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("libs.info")))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The last hyphen and the last dot split each line: "okhttp-3.12.0.jar" gives the
                // name "okhttp" and the version "3.12.0". Lines lacking either character are
                // skipped.
                int hypenPos = line.lastIndexOf('-');
                int dotPos = line.lastIndexOf('.');
                if(hypenPos != -1 && dotPos != -1) {
                    String name = line.subSequence(0, hypenPos).toString();
                    String ver = line.subSequence(hypenPos + 1, dotPos).toString();
                    libInfoList.add(new LibInfo(name, ver));
                }
            }
        } catch (IOException e) {
            Logger2.logErrorNoFile("LibVersionUtil", "Failed to open libs.info file in assets");
            return false;
        }
        return true;
    }
}
