package com.teltezo.treadmilltrails.api;

import com.google.gson.annotations.SerializedName;
import com.teltezo.treadmilltrails.models.PurchaseHistoryModel;

import java.util.ArrayList;

/**
 * Gson body of the purchase history call. When the answer has no "purchases" key, the initial
 * empty list stays, so getPurchases is not null in that case.
 */
public class PurchaseHistoryResponse {
    @SerializedName("response_code")
    private int responseCode;
    @SerializedName("purchases")
    private ArrayList<PurchaseHistoryModel> purchases = new ArrayList<>();

    public int getResponseCode() {
        return responseCode;
    }

    public ArrayList<PurchaseHistoryModel> getPurchases() {
        return purchases;
    }
}
