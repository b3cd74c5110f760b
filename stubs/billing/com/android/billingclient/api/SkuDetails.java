// Stand-in for the Google Play Billing library (no Play Store here): only the members the app calls.
package com.android.billingclient.api;

/** The older product details type; the app only keeps a list of them. */
public class SkuDetails {
}
