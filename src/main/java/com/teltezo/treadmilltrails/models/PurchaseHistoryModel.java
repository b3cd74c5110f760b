/*
 * Holds one purchase record read from JSON by Gson, keeping the purchase, user and video ids and
 * the date as plain strings without parsing them.
 */
package com.teltezo.treadmilltrails.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseHistoryModel implements Serializable {
    /**
     * Gson uses these annotation names as the JSON keys, so renaming a Java field leaves parsing
     * unchanged, but each key must match the input's spelling exactly.
     */
    @SerializedName("purchase_id")
    private String purchaseId;

    @SerializedName("purchase_user_id")
    private String purchaseUserId;

    @SerializedName("purchase_video_id")
    private String purchaseVideoId;

    @SerializedName("purchase_date")
    private String purchaseDate;

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseUserId(String purchaseUserId) {
        this.purchaseUserId = purchaseUserId;
    }

    public String getPurchaseUserId() {
        return purchaseUserId;
    }

    public void setPurchaseVideoId(String purchaseVideoId) {
        this.purchaseVideoId = purchaseVideoId;
    }

    public String getPurchaseVideoId() {
        return purchaseVideoId;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }
}
