/*
 * Detects and reads the duid and access token left in the app's local "easysignup.db" database, so
 * they can be recovered when EnfAccount does not hold them. hasEasySignUpDb is the cheap check: it
 * tests that the file exists and that either account value is empty, without opening the database.
 * readEasySignUpCredentials opens the database and reads the first row of the auth table. On
 * non-eng builds it decrypts both columns with EnfDecryptor, then returns them as a (duid, access
 * token) pair, or null when a value is missing or any step fails.
 */
package com.samsung.android.mateagent.common.easysignup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.matecommon.library.util.Logger2;

public final class EasySignUpDbExtractor {

    // True when the legacy database exists and the duid or access token is not stored yet
    public static boolean hasEasySignUpDb(final Context context) {
        final boolean dbFile = context.getDatabasePath("easysignup.db").exists();
        boolean isDuidEmpty = TextUtils.isEmpty(EnfAccount.getDuid());
        boolean isAccessTokenEmpty = TextUtils.isEmpty(EnfAccount.getAccessToken());

        Logger2.debug("ExtractEasySignUpDb", "verify dbFile %s / duid %s / accessToken %s", dbFile, isDuidEmpty, isAccessTokenEmpty);
        // Example: file present, duid set and token empty gives true; file absent gives false
        // whatever the account holds.
        return dbFile && (isDuidEmpty || isAccessTokenEmpty);
    }

    public static Pair<String, String> readEasySignUpCredentials(Context context) {
        // openOrCreateDatabase creates an empty database when none exists, so the query then
        // throws on the missing auth table and the catch below turns that into null.
        try (SQLiteDatabase database = context.openOrCreateDatabase("easysignup.db", Context.MODE_PRIVATE, null);
             final Cursor cursor = database.query("auth", new String[]{"auth.duid", "auth.access_token"}, null, null, null, null, null)) {
            if (cursor != null) {
                // Only the first row is read; an empty table returns null before any decryption is
                // attempted.
                if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                    return null;
                }

                Logger2.debug("ExtractEasySignUpDb", "getEasySignUpDb cursor.getCount: " + cursor.getCount());
                String duid = cursor.getString(0);
                String accessToken = cursor.getString(1);
                // Columns are read as stored on eng builds and decrypted on all others; if the
                // decryptor lacks its keys, decrypt returns null and the pair is rejected below.
                if (!"eng".equals(Build.TYPE)) {
                    final EnfDecryptor objEnfDecryptor = new EnfDecryptor(context);
                    Logger2.debug("ExtractEasySignUpDb", "encrypted %s %s", Logger2.mask(duid), Logger2.mask(accessToken));
                    duid = objEnfDecryptor.decrypt(duid);
                    accessToken = objEnfDecryptor.decrypt(accessToken);
                    Logger2.debug("ExtractEasySignUpDb", "decrypted %s %s", Logger2.mask(duid), Logger2.mask(accessToken));
                }

                // Both halves must be non-empty; otherwise each is logged masked and control falls
                // through to the null return.
                if (!TextUtils.isEmpty(duid) && !TextUtils.isEmpty(accessToken)) {
                    return new Pair<>(duid, accessToken);
                } else {
                    Logger2.warn("ExtractEasySignUpDb", "extracted duid: " + Logger2.mask(duid));
                    Logger2.warn("ExtractEasySignUpDb", "extracted accessToken: " + Logger2.mask(accessToken));
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and ends in null rather than reaching the caller.
            Logger2.exception("ExtractEasySignUpDb", e);
        }

        return null;
    }
}
