/*
 * Pairs a batch of billing Purchase objects with a continuation token passed alongside them.
 */
package com.teltezo.treadmilltrails.models;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public class PurchasesHistory {
    ArrayList<Purchase> purchases;
    String continuationToken;

    public PurchasesHistory(ArrayList<Purchase> purchases, String continuationToken) {
        // Stores the list reference as given, so the caller and getPurchases share one list.
        this.purchases = purchases;
        this.continuationToken = continuationToken;
    }

    public ArrayList<Purchase> getPurchases() {
        return purchases;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
