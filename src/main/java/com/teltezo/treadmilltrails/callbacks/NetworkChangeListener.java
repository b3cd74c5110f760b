/*
 * One callback that hands implementers a network status as an int.
 */
package com.teltezo.treadmilltrails.callbacks;

public interface NetworkChangeListener {
    void onNetworkStatusChanged(int networkStatus);
}
