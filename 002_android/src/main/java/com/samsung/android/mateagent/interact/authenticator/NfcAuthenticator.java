package com.samsung.android.mateagent.interact.authenticator;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.samsung.android.mateagent.crypto.EcdsaVerifier;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.StringUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

/**
 * Authenticates an accessory's NFC tag (ISO 14443 type B, ISO-DEP) from an NDEF_DISCOVERED intent.
 *
 * The tag's URI carries the accessory frame as hex in its last path segment; it is kept in
 * uriData. The tag is then asked to sign a fresh challenge. Its answer is a 23-byte status block
 * (kept in tagResponse; byte 21 is 1 when the URI belongs to this tag), the tag's public key (40
 * bytes), the issuer's signature over that key (42 bytes) and the signature over the challenge (42
 * bytes), followed by the status word 90 00. Both signatures must verify.
 */
public final class NfcAuthenticator {
    private static final String TAG = "NfcAuthenticator";

    public static final int RESULT_NOT_AUTHENTICATED = 0;
    public static final int RESULT_AUTHENTICATED = 1;
    public static final int RESULT_TAG_LOST = 11;
    public static final int RESULT_AUTH_FAILED = 90;

    static final int CHALLENGE_LENGTH = 20;
    static final int STATUS_LENGTH = 23;
    static final int PUBLIC_KEY_LENGTH = 40;
    static final int SIGNATURE_LENGTH = 42;
    static final int ANSWER_LENGTH = STATUS_LENGTH + PUBLIC_KEY_LENGTH + SIGNATURE_LENGTH * 2 + 2;
    // class, instruction, P1, P2 of the authenticate command
    private static final byte[] AUTHENTICATE_HEADER = {(byte) 0x80, 0x11, 0x00, 0x00};
    private static final int TIMEOUT_MS = 3000;

    public byte[] tagResponse;
    public byte[] uriData;

    private final Logger mLogUtil;

    public NfcAuthenticator(Logger logger) {
        this.mLogUtil = logger;
    }

    public int authenticate(Intent intent) throws IOException {
        uriData = readUriData(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = tag != null ? IsoDep.get(tag) : null;
        if (isoDep == null) {
            Logger.error(TAG, "no ISO-DEP tag");
            return RESULT_NOT_AUTHENTICATED;
        }

        byte[] challenge = new byte[CHALLENGE_LENGTH];
        new SecureRandom().nextBytes(challenge);
        byte[] command = new byte[AUTHENTICATE_HEADER.length + 2 + CHALLENGE_LENGTH];
        System.arraycopy(AUTHENTICATE_HEADER, 0, command, 0, AUTHENTICATE_HEADER.length);
        command[AUTHENTICATE_HEADER.length] = CHALLENGE_LENGTH;
        System.arraycopy(challenge, 0, command, AUTHENTICATE_HEADER.length + 1, CHALLENGE_LENGTH);
        // Le 0: the whole answer

        byte[] answer;
        try {
            isoDep.connect();
            isoDep.setTimeout(TIMEOUT_MS);
            answer = isoDep.transceive(command);
        } catch (TagLostException e) {
            Logger.error(TAG, "tag lost");
            return RESULT_TAG_LOST;
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close: " + e.getMessage());
            }
        }

        if (answer == null || answer.length < ANSWER_LENGTH
                || answer[answer.length - 2] != (byte) 0x90 || answer[answer.length - 1] != 0x00) {
            Logger.error(TAG, "unexpected answer");
            return RESULT_AUTH_FAILED;
        }
        int offset = 0;
        tagResponse = copy(answer, offset, STATUS_LENGTH);
        offset += STATUS_LENGTH;
        byte[] publicKey = copy(answer, offset, PUBLIC_KEY_LENGTH);
        offset += PUBLIC_KEY_LENGTH;
        byte[] certificateSignature = copy(answer, offset, SIGNATURE_LENGTH);
        offset += SIGNATURE_LENGTH;
        byte[] challengeSignature = copy(answer, offset, SIGNATURE_LENGTH);

        TypeBAuthenticationData data = new TypeBAuthenticationData(publicKey, challenge, certificateSignature, mLogUtil);
        EcdsaVerifier verifier = new EcdsaVerifier(mLogUtil);
        if (data.isCertificateValid(verifier) && data.isChallengeSigned(verifier, challengeSignature)) {
            return RESULT_AUTHENTICATED;
        }
        return RESULT_AUTH_FAILED;
    }

    /**
     * The accessory frame from the first URI record of the NDEF message, or null.
     */
    private static byte[] readUriData(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                Uri uri = record.toUri();
                if (uri == null) {
                    continue;
                }
                List<String> segments = uri.getPathSegments();
                if (segments.isEmpty()) {
                    return null;
                }
                String hex = segments.get(segments.size() - 1);
                if (!hex.matches("([0-9a-fA-F]{2})+")) {
                    Logger.error(TAG, "no accessory data in the uri");
                    return null;
                }
                return StringUtil.hexToBytes(hex);
            }
        }
        return null;
    }

    private static byte[] copy(byte[] source, int offset, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, offset, target, 0, length);
        return target;
    }
}
