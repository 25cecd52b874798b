/*
 * Gson request body carrying one encrypted id, in the JSON shape sketched above, for the
 * decryption call.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

//{
//    "encrypted_id":	"<encrypted id>"
//}
public final class DecryptionRequest {
    @SerializedName("encrypted_id")
    private String encryptedId;

    public DecryptionRequest(String encryptedId) {
        this.encryptedId = encryptedId;
    }
}
