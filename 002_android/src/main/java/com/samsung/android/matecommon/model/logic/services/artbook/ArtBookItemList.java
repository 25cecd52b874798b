/*
 * Gson model of an art book item list: a count and items, each with an id, an item URL, a
 * thumbnail URL and a raw extra JSON object. toString renders them as JSON-like debug text.
 */
package com.samsung.android.matecommon.model.logic.services.artbook;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ArtBookItemList {
    @SerializedName("count")
    private int count;
    @SerializedName("items")
    public List<ArtBookListItem> items;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Each item is followed by a comma, including the last one, and a null items list leaves
        // the key with nothing after it.
        sb.append("{ \"count\":"); sb.append(count);
        sb.append(",\n \"items\":");
        if (items != null) {
            sb.append("[");
            for (ArtBookListItem i : items) {
                sb.append("{ \"itemid\":\""); sb.append(i.itemId);
                sb.append("\", \"itemurl\":\""); sb.append(i.itemUrl);
                sb.append("\", \"thumburl\":\""); sb.append(i.thumbUrl);
                sb.append("\", \"extra\":"); sb.append(i.extra);
                sb.append("},");
            }
            sb.append("]");
        }
        return sb.toString();
    }

    public static final class ArtBookListItem {
        /**
         * itemId and extra have package access, so only code in this package can read them.
         */
        @SerializedName("itemid")
        long itemId;
        @SerializedName("itemurl")
        public String itemUrl;
        @SerializedName("thumburl")
        public String thumbUrl;
        @SerializedName("extra")
        JsonObject extra;
    }
}
