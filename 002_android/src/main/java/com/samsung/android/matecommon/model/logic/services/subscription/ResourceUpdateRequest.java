/*
 * Gson request body for updating a resource. Each constructor sets one field: either the custom
 * text or the marketing-push flag as 1 or 0.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

//{
//    "cp_custm_info": {
//    "custm_txt": "string"
//},
//    "mktg_push_yn": 0 // or 1
//}
public final class ResourceUpdateRequest {

    @SerializedName("cp_custm_info") private CustomInfo custmInfo;
    /**
     * Boxed so it stays null in the text-only form; Gson leaves null fields out by default.
     */
    @SerializedName("mktg_push_yn") private Integer marketingPushYn;

    public ResourceUpdateRequest(String custmTxt) {
        this.custmInfo = new CustomInfo(custmTxt);
    }

    public ResourceUpdateRequest(boolean marketingPushYn) {
        this.marketingPushYn = marketingPushYn ? 1 : 0;
    }
}
