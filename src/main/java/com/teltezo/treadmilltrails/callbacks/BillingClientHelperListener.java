/*
 * Callback contract that reports whether billing setup succeeded and delivers a list of purchases.
 */
package com.teltezo.treadmilltrails.callbacks;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingClientHelperListener {

    void onBillingServiceConnected(boolean isSetupSuccess);

    void onBillingClientPurchaseHistory(List<Purchase> purchaseHistoryRecordList);
}
