/*
 * Simple model holding an enabled flag and a tag list, with a bracketed text form built from the
 * tags.
 */
package com.samsung.android.mateagent.model;

import java.util.ArrayList;

/*
 * Holds a flag and a list of tags; the aliases and codes arguments are not stored.
 */
public final class ItemListHolder {
    public boolean enabled = false;
    public ArrayList<String> tags;
    public ArrayList<String> aliases;
    public ArrayList<Integer> codes;

    public ItemListHolder(final Boolean enabled, final ArrayList<String> tags,
                          final ArrayList<String> aliases, final ArrayList<Integer> codes) {
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.enabled = enabled;
        this.tags = tags;
        this.aliases = null;
        this.codes = null;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();

        str.append("[");
        // Every tag gets a trailing ", ", so tags a and b print as "[a, b, ]" and an empty list as
        // "[]".
        for (String tag : this.tags) {
            str.append(tag).append(", ");
        }
        str.append("]");

        return str.toString();
    }
}
