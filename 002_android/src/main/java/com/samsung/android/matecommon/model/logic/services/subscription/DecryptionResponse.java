/*
 * Gson model of the decryption reply, exposing the decrypted id string as a public field.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

//{
//    "decrypted_id":	"<decrypted id>"
//}
public final class DecryptionResponse {
    @SerializedName("decrypted_id")
    public String decryptedId;
}
