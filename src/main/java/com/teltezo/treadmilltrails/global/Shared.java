/*
 * Holds process-wide mutable state in public static fields that any class can read or replace,
 * with no synchronization, so access from more than one thread needs outside ordering.
 */
package com.teltezo.treadmilltrails.global;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.teltezo.treadmilltrails.models.PurchaseHistoryModel;
import com.teltezo.treadmilltrails.models.UserModel;
import com.teltezo.treadmilltrails.models.VideoModel;

import java.util.ArrayList;

public class Shared {
    public static ArrayList<VideoModel> videos = new ArrayList<>();
    public static ArrayList<ProductDetails> productsDetails = new ArrayList<>();
    public static ArrayList<SkuDetails> skusDetails = new ArrayList<>();
    public static ArrayList<PurchaseHistoryModel> purchasesFromServer = new ArrayList<>();
    /**
     * This field and fragments start null, unlike the lists above, so they must be assigned before
     * use.
     */
    public static FragmentManager curFragmentManager;
    public static ArrayList<Fragment> fragments;
    /**
     * Null until some caller assigns a user, so readers must check for null.
     */
    public static UserModel currentUser = null;
    public static VideoModel currentTrailMusic = null;
    public static boolean emailReady = false;
    public static boolean iabServiceReady = false;
    public static int curTabIndex = 0;
    public static boolean firstLoad = true;
    public static boolean isRunningOnEmulator = false;
    public static boolean isSupportedV6 = true;
}
