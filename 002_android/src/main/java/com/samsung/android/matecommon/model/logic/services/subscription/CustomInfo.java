/*
 * Gson wrapper for one custom text string. Its package-private constructor means only code in this
 * package builds it.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

final public class CustomInfo {

    @SerializedName("custm_txt")
    public String custmTxt;

    CustomInfo(String custmTxt) {
        this.custmTxt = custmTxt;
    }
}
