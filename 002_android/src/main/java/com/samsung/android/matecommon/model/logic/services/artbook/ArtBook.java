/*
 * Gson model of an art book response: a localized title, badges, and items, plus helpers that pull
 * strings out of raw JSON objects. getJsonValue is the shared lookup. It converts a Gson
 * JsonObject to an org.json JSONObject and returns the value for a key, else for an optional
 * fallback key, else an empty string. Titles fall back to the default_lang key, and items read
 * numbers from their extra object through the same helper, turning unparsable values into 0.
 */
package com.samsung.android.matecommon.model.logic.services.artbook;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtBook {
    @SerializedName("default_lang")
    private String defaultLang;
    @SerializedName("content_ver")
    public String contentVersion;
    @SerializedName("iconurl")
    public String iconUrl;
    @SerializedName("title")
    private JsonObject title;
    @SerializedName("use_badge")
    private int useBadge;
    @SerializedName("colnum")
    public int columnCount;
    @SerializedName("badge")
    public List<ArtBookBadge> badges;
    @SerializedName("count")
    private int count;
    @SerializedName("items")
    public List<ArtBookItem> items;

    /**
     * A null object or missing keys give an empty string, never null. The object is reparsed as
     * org.json, so a string value comes back without quotes, a number 42 comes back as "42", and a
     * nested object comes back as its JSON text.
     */
    static String getJsonValue(JsonObject jsonObject, String key, String defaultKey) {
        if (jsonObject == null) return "";

        Logger2.info("RepoGetArtBookBody", "getData - response: " + Logger2.mask(jsonObject.toString()));

        try {
            JSONObject obj = new JSONObject(jsonObject.toString());

            if (obj.has(key)) {
                Logger2.info("RepoGetArtBookBody", "target: " + key);
                return obj.get(key).toString();
            } else if (defaultKey != null && obj.has(defaultKey)) {
                Logger2.info("RepoGetArtBookBody", "default target: " + defaultKey);
                return obj.get(defaultKey).toString();
            }
        } catch (JSONException e) {
            Logger2.warn("RepoGetArtBookBody", e.toString());
        }

        return "";
    }

    /**
     * Example: with title {"ko":"A"} and default_lang ko, asking for en finds no en key and
     * returns A; if default_lang were also missing, the result would be "".
     */
    public final String getLocalizedTitle(String locale) {
        return getJsonValue(this.title, locale, this.defaultLang);
    }

    public final boolean isUseBadge() {
        // Only the exact value 1 counts as on; 0, 2, or a missing field (which Gson leaves at 0)
        // give false.
        return (this.useBadge == 1);
    }

    @Override
    public String toString() {
        // Debug text shaped like the JSON; a null badge or item list leaves its key with nothing
        // after it.
        StringBuilder sb = new StringBuilder();
        sb.append("\n{\n");

        sb.append("\"default_lang\" : "); sb.append(defaultLang); sb.append(",\n ");
        sb.append("\"title\" : "); sb.append(title); sb.append(",\n ");

        sb.append("\"iconurl\" : \""); sb.append(iconUrl); sb.append("\",\n ");
        sb.append("\"colnum\" : "); sb.append(columnCount); sb.append("\",\n ");
        sb.append("\"use_badge\" : "); sb.append(useBadge); sb.append("\",\n ");

        sb.append("\"badge\" : ");
        if (badges != null) {
            sb.append("[\n");
            for (ArtBookBadge i : badges) {
                sb.append("  {\n ");
                sb.append("  \"type\" : "); sb.append(i.type); sb.append("\n ");
                sb.append("  \"idx\" : "); sb.append(i.idx); sb.append("\n ");
                sb.append("  \"badgeurl\" : \""); sb.append(i.badgeUrl); sb.append("\n");
                sb.append("  },\n");
            }
            sb.append("]");
        }

        sb.append(",\n \"count\" : "); sb.append(count); sb.append(",\n ");

        sb.append("\"items\" : ");
        if (items != null) {
            sb.append("[\n");
            for (ArtBookItem i : items) {
                sb.append("  {\n ");
                sb.append("  \"itemid\" : "); sb.append(i.itemId); sb.append("\n ");
                sb.append("  \"itemtype\" : "); sb.append(i.itemType); sb.append("\n ");
                sb.append("  \"thumurl\" : \""); sb.append(i.thumbUrl); sb.append("\"\n ");
                sb.append("  \"extra\" : "); sb.append(i.extra); sb.append("\n");
                sb.append("  },\n");
            }
            sb.append("]");
        }

        return sb.toString();
    }

    public static final class ArtBookItem {
        @SerializedName("itemid")
        public long itemId;
        @SerializedName("itemtype")
        public int itemType;
        @SerializedName("thumburl")
        public String thumbUrl;
        /**
         * Package-private so ArtBook's helpers can read it; holds free-form keys as a raw JSON
         * object.
         */
        @SerializedName("extra")
        JsonObject extra;

        /**
         * A missing origin_size yields "", which fails to parse and returns 0, as does any
         * non-numeric text.
         */
        public final long getOriginSize() {
            try {
                String originSize = getExtraString("origin_size");
                return Long.parseLong(originSize);
            } catch (NumberFormatException e) {
                Logger2.warn("RepoGetArtBookBody", e.toString());
            }
            return 0;
        }

        private String getExtraString(String key) {
            return ArtBook.getJsonValue(this.extra, key, null);
        }

        /**
         * Missing, non-numeric or out-of-range values, for example 3000000000, make parseInt
         * throw, and 0 is returned.
         */
        public int getExtraInt(String key) {
            try {
                String val = getExtraString(key);
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                Logger2.warn("RepoGetArtBookBody", e.toString());
            }
            return 0;
        }
    }

    public static final class ArtBookBadge {
        @SerializedName("type")
        public int type;
        @SerializedName("idx")
        public int idx;
        @SerializedName("badgeurl")
        public String badgeUrl;
    }
}
