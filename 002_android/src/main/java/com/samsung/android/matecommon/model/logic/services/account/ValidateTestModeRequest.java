/*
 * Gson request body carrying one password for test-mode validation. toString prints only the key
 * and leaves the value out of the text.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import com.google.gson.annotations.SerializedName;

//{
//    "password": "string"
//}
final public class ValidateTestModeRequest {

    @SerializedName("password")
    String password;

    public ValidateTestModeRequest(String password) {
        this.password = password;
    }

    @Override
    final public String toString() {
        return "{\n" +
                "\"password\": " + "\n}";
    }
}
