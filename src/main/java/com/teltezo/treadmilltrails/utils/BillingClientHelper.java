/*
 * Wraps a single Google Play BillingClient behind a shared instance so screens can query products,
 * launch purchases and acknowledge them. addBillingClientStateListener must run first to build the
 * client and connect. Before that, product queries and purchases fail at once with code -1, and
 * isV6Supported returns false. purchaseProduct stores the caller's listener and starts the flow;
 * the platform later reports the outcome to onPurchasesUpdated, which forwards it to that
 * listener. getError turns response codes into localized text through the Activity stored last.
 */
package com.teltezo.treadmilltrails.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.teltezo.treadmilltrails.R;

import java.util.ArrayList;
import java.util.List;

public class BillingClientHelper implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Only the most recently stored listener hears purchase updates.
     */
    private PurchasesResponseListener purchasesResponseListener;
    private Activity activity;
    /**
     * Creates the instance on the first call and reuses it afterwards, overwriting the stored
     * Activity that getError uses, so all callers share one client and one purchase listener.
     */
    public static BillingClientHelper shared(Activity _activity)
    {
        if(shared == null) shared = new BillingClientHelper();
        shared.activity = _activity;
        return shared;
    }
    private static BillingClientHelper shared;

    private BillingClientHelper()
    {

    }

    public void disconnectService()
    {
        if(billingClient == null) return;
        billingClient.endConnection();
    }

    /**
     * Builds a new client on each call, with this helper as purchases listener and with pending
     * one-time purchases and automatic reconnection enabled, then starts connecting; the given
     * listener hears when setup finishes or the connection drops.
     */
    public void addBillingClientStateListener(Context context,BillingClientStateListener listener)
    {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .enableAutoServiceReconnection()
                .build();
        billingClient.startConnection(listener);
    }

    public void getProductDetails(
            QueryProductDetailsParams queryProductDetailsParams,
            ProductDetailsResponseListener responseListener
    )
    {
        // With no client, the listener is called synchronously with code -1 and a null product
        // list.
        if(billingClient == null)
        {
            responseListener.onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(-1).build(),null);
            return;
        }
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                responseListener
        );
    }

    public void purchaseProduct(Activity activity, ProductDetails productDetails, @NonNull PurchasesResponseListener responseListener)
    {
        // Both are stored before the client check, so they are replaced even when the purchase
        // cannot start.
        this.purchasesResponseListener = responseListener;
        this.activity = activity;
        // The failure is reported at once as code -1 with an empty list; getError(-1) maps that
        // code to the service-disconnected message.
        if(billingClient == null)
        {
            responseListener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(-1).build(),new ArrayList<>());
            return;
        }
        // One product per flow; its outcome arrives later in onPurchasesUpdated, not from this
        // call.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Requires addBillingClientStateListener to have run first, since the client is used directly
     * here.
     */
    public void acknowledgePurchaseProduct(String purchaseToken, AcknowledgePurchaseResponseListener listener)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * The cases follow the BillingClient.BillingResponseCode values, for example 7 gives the
     * item-already-owned text and -3 the timeout text; any other code returns null.
     */
    public String getError(int function)
    {
        switch (function) {
            case 0:{
                return activity.getString(R.string.billing_response_ok);
            }
            case 1: {
                return activity.getString(R.string.billing_response_user_canceled);
            }
            case 2: {
                return activity.getString(R.string.billing_response_service_unavailable);
            }
            case 3: {
                return activity.getString(R.string.billing_response_billing_unavailable);
            }
            case 4: {
                return activity.getString(R.string.billing_response_item_unavailable);
            }
            case 5: {
                return activity.getString(R.string.billing_response_developer_error);
            }
            case 6: {
                return activity.getString(R.string.billing_response_error);
            }
            case 7: {
                return activity.getString(R.string.billing_response_item_already_owned);
            }
            case 8: {
                return activity.getString(R.string.billing_response_item_not_owned);
            }
            case -1: {
                return activity.getString(R.string.billing_response_service_disconnected);
            }
            case -2: {
                return activity.getString(R.string.billing_response_feature_not_supported);
            }
            case -3: {
                return activity.getString(R.string.billing_response_service_timeout);
            }
            default: return null;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if(this.purchasesResponseListener != null)
        {
            this.purchasesResponseListener.onQueryPurchasesResponse(billingResult,list == null ? new ArrayList<>() : list);
        }
    }

    /**
     * True only when a client exists and it reports OK for the feature string passed to
     * isFeatureSupported.
     */
    public boolean isV6Supported()
    {
        if(billingClient == null)
        {
            return false;
        }
        BillingResult billingResult =
                billingClient.isFeatureSupported("fff");
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
