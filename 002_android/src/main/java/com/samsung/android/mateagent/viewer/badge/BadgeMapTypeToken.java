/*
 * Gson type token that captures HashMap<Long, Long>, so the badge time map keeps its generic type
 * when deserialized; it also keeps a converter reference.
 */
package com.samsung.android.mateagent.viewer.badge;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class BadgeMapTypeToken extends TypeToken<HashMap<Long, Long>> {
    final BadgeLegacyConverter converter;

    public BadgeMapTypeToken(BadgeLegacyConverter converter) {
        this.converter = converter;
    }
}
