/*
 * Holds one shared Gson set up for pretty printing without HTML escaping, plus a shared
 * JsonParser.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public final class JsonUtils {

    /**
     * Gson instances are thread-safe, so this one copy can serve all callers.
     */
    public static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public static final JsonParser jsonParser = new JsonParser();

    public static Gson getGson() {
        return gson;
    }
}
