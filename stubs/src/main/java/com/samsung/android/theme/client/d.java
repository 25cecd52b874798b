/*
 * Stand-in for com.samsung.android.theme.client.d, the minified base provider of Samsung's
 * settings-search library (no registry serves it). Like the platform's SearchIndexablesProvider,
 * it answers the search indexer's queries by path and hands each to the method the app overrides:
 *   settings/indexables_xml_res          -> Nu() (XML resources)
 *   settings/indexables_raw              -> Nv() (raw data, columns c.dpb)
 *   settings/dynamic_indexables_raw      -> Nw() (variable raw data, columns c.dpb)
 *   settings/non_indexables_key          -> Ny() (keys not to index)
 *   settings/site_map_pairs              -> Nx() (breadcrumb pairs, columns c.dpc)
 *   settings/fingerprint                 -> Nt() (one row, column "fingerprint": changes when the
 *                                           data must be indexed again)
 * Inserts, updates and deletes are not supported.
 */
package com.samsung.android.theme.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

public abstract class d extends ContentProvider {
    /** Path of the fingerprint query; the other paths are the platform contract's. */
    private static final String FINGERPRINT_PATH = "settings/fingerprint";
    private static final String FINGERPRINT_COLUMN = "fingerprint";

    private static final int MATCH_RES_CODE = 1;
    private static final int MATCH_RAW_CODE = 2;
    private static final int MATCH_NON_INDEXABLE_KEYS_CODE = 3;
    private static final int MATCH_SITE_MAP_PAIRS_CODE = 4;
    private static final int MATCH_DYNAMIC_RAW_CODE = 5;
    private static final int MATCH_FINGERPRINT_CODE = 6;

    private UriMatcher mMatcher;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        String authority = info.authority;
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(authority, SearchIndexablesContract.INDEXABLES_XML_RES_PATH, MATCH_RES_CODE);
        mMatcher.addURI(authority, SearchIndexablesContract.INDEXABLES_RAW_PATH, MATCH_RAW_CODE);
        mMatcher.addURI(authority, SearchIndexablesContract.DYNAMIC_INDEXABLES_RAW_PATH, MATCH_DYNAMIC_RAW_CODE);
        mMatcher.addURI(authority, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH, MATCH_NON_INDEXABLE_KEYS_CODE);
        mMatcher.addURI(authority, SearchIndexablesContract.SITE_MAP_PAIRS_PATH, MATCH_SITE_MAP_PAIRS_CODE);
        mMatcher.addURI(authority, FINGERPRINT_PATH, MATCH_FINGERPRINT_CODE);
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mMatcher.match(uri)) {
            case MATCH_RES_CODE:
                return Nu();
            case MATCH_RAW_CODE:
                return Nv();
            case MATCH_DYNAMIC_RAW_CODE:
                return Nw();
            case MATCH_NON_INDEXABLE_KEYS_CODE:
                return Ny();
            case MATCH_SITE_MAP_PAIRS_CODE:
                return Nx();
            case MATCH_FINGERPRINT_CODE:
                MatrixCursor cursor = new MatrixCursor(new String[] {FINGERPRINT_COLUMN});
                cursor.addRow(new Object[] {Nt()});
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
    }

    /** queryXmlResources: the XML resources to index, or null. */
    public abstract Cursor Nu();

    /** queryRawData: the entries to index, columns c.dpb. */
    public abstract Cursor Nv();

    /** Variable raw data: entries that change with the device's state, columns c.dpb. */
    public abstract Cursor Nw();

    /** queryNonIndexableKeys: keys of entries not to index, or null. */
    public abstract Cursor Ny();

    /** Site-map pairs: parent and child screens, columns c.dpc. */
    public abstract Cursor Nx();

    /** The fingerprint of the searchable data. */
    public abstract String Nt();

    @Override
    public String getType(Uri uri) {
        switch (mMatcher.match(uri)) {
            case MATCH_RES_CODE:
                return SearchIndexablesContract.XmlResource.MIME_TYPE;
            case MATCH_RAW_CODE:
            case MATCH_DYNAMIC_RAW_CODE:
                return SearchIndexablesContract.RawData.MIME_TYPE;
            case MATCH_NON_INDEXABLE_KEYS_CODE:
                return SearchIndexablesContract.NonIndexableKey.MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
