/*
 * Singleton that reports connectivity as 0, 1 or 2. After the first getNetworkState call,
 * connectivity broadcasts keep lastNetworkState and the single listener updated.
 */
package com.teltezo.treadmilltrails.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltezo.treadmilltrails.callbacks.NetworkChangeListener;

/**
 * Follows the system's connectivity: 0 not connected, 1 connecting, 2 connected.
 */
public class NetworkService {
    private static NetworkService shared;

    /**
     * Changed only by broadcasts. Direct getNetworkState calls return the state without storing
     * it, so this reads 0 until the first broadcast.
     */
    public int lastNetworkState = 0;
    private NetworkChangeListener listener;
    private BroadcastReceiver receiver;

    public static synchronized NetworkService shared() {
        if (shared == null) shared = new NetworkService();
        return shared;
    }

    /**
     * Holds one listener; adding another replaces it.
     */
    public void addNetworkChangeListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public void removeNetworkChangeListener() {
        this.listener = null;
    }

    /**
     * The first call also starts following connectivity changes, which keep lastNetworkState
     * current and are passed to the listener.
     */
    public int getNetworkState(Context context) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    lastNetworkState = getNetworkState(context);
                    if (listener != null) listener.onNetworkStatusChanged(lastNetworkState);
                }
            };
            // Registered once, since receiver is kept. It goes on the application context, so it
            // outlives the calling activity.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service and a missing active network both give 0. A network that
        // is connecting but not yet connected gives 1.
        if (info == null) return 0;
        if (info.isConnected()) return 2;
        return info.isConnectedOrConnecting() ? 1 : 0;
    }
}
