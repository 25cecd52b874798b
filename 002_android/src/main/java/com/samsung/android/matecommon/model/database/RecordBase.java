/*
 * Base for record holders whose subclasses fill a shared ContentValues map and declare which
 * columns are sensitive. toContentValues hands that map back, optionally encrypting those columns
 * through CryptoHelper first.
 */
package com.samsung.android.matecommon.model.database;

import android.content.ContentValues;

import com.samsung.android.matecommon.model.logic.crypto.CryptoHelper;

public abstract class RecordBase {
    /**
     * Shared with subclasses, whose setters write into it directly.
     */
    protected ContentValues values;
    protected int recordType;

    public RecordBase() {
        values = new ContentValues();
    }

    protected abstract String[] getColumnNames();

    protected abstract Class getColumnType(int columnId);

    /**
     * Encryption rewrites the map in place and returns that same object, so an int column comes
     * back as encrypted text. Missing keys and columns whose type is neither String nor int are
     * left untouched.
     */
    public final ContentValues toContentValues(boolean convertCipher) {
        if (convertCipher) {
            String[] columnNames = getColumnNames();
            int count = columnNames.length;
            for (int i = 0; i < count; i++) {
                if (null != columnNames[i]) {
                    if (!values.containsKey(columnNames[i]))
                        continue;

                    String value = null;
                    if (String.class.equals(getColumnType(i))) {
                        value = values.getAsString(columnNames[i]);
                    } else if (int.class.equals(getColumnType(i))) {
                        // The int is turned into decimal text before encryption, so service id 5
                        // becomes "5".
                        value = String.valueOf(values.getAsInteger(columnNames[i]));
                    }

                    if (null != value) {
                        values.remove(columnNames[i]);
                        values.put(columnNames[i], CryptoHelper.encrypt(value));
                    }
                }
            }
        }
        return values;
    }
}
