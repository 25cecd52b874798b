/*
 * Base content provider whose only working entry point is call. It logs the incoming method, arg
 * and extras, and forwards to the subclass's handleResourceRequest only for method
 * "getResourceUri" with non-null extras, returning null otherwise. The query, insert, update,
 * delete and getType overrides do nothing and return null or 0.
 */
package com.samsung.android.mateagent.interact.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.matecommon.library.util.Logger2;

public abstract class SupportProvider extends ContentProvider {
    private static final String TAG = "SupportProvider";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The two-argument form delegates with the fixed authority string "authority", so both
        // entry points apply the same checks.
        return call("authority", method, arg, extras);
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {

        if (TextUtils.isEmpty(method)) {
            Logger2.debug(TAG, "method is null");
        } else {
            Logger2.debug(TAG, "method : [%s]", method);
        }

        if (TextUtils.isEmpty(arg)) {
            Logger2.debug(TAG, "arg is null");
        } else {
            Logger2.debug(TAG, "arg : [%s]", arg);
        }

        if (extras == null) {
            Logger2.debug(TAG, "extras is null");
        } else {
            Logger2.debug(TAG, "[%d] value(s) in extras.", extras.size());
        }

        // The emptiness check comes first, so equals is never called on a null method; a null or
        // empty arg does not block the request.
        if (!TextUtils.isEmpty(method) && method.equals("getResourceUri") && extras != null) {
            return handleResourceRequest(extras);
        } else {
            Logger2.debug(TAG, "mandatory value is empty.");
            return null;
        }
    }

    /**
     * Receives the non-null extras of a "getResourceUri" call; whatever it returns, including
     * null, goes back to the caller unchanged.
     */
    public abstract Bundle handleResourceRequest(Bundle extras);

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
