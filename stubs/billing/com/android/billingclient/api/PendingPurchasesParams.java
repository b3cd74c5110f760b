// Stand-in for the Google Play Billing library (no Play Store here): only the members the app calls.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    boolean oneTimeProducts;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PendingPurchasesParams params = new PendingPurchasesParams();

        public Builder enableOneTimeProducts() {
            params.oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return params;
        }
    }
}
