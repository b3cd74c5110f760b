/*
 * Callbacks for a data change, a granted external storage permission and a fetched email address.
 */
package com.teltezo.treadmilltrails.callbacks;

public interface DataChangeListener {
    void onDataChanged();

    void onExternalStoragePermissionGranted();

    void onEmailAddressFetched();
}
