/*
 * Holds app-wide constants: permission request codes, a store page address prefix, a storage
 * location enum and a media file name prefix.
 */
package com.teltezo.treadmilltrails.global;

public class Define {

    // Permissions Requests ID's
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 21;
    public static final int REQUEST_GET_ACCOUNT_PERMISSION = 20;
    public static final int REQUEST_CONTACTS_PERMISSION = 22;

    public static final String API_SECRET_KEY = "YOUR_API_SECRET_KEY";

    public static final String STORE_BASE_URL = "https://play.google.com/store/apps/details?id=";

    public enum StorageType {
        INTERNAL_MEMORY,
        SDCARD,
        PUBLIC_EXTERNAL_STORAGE,
        PUBLIC_EXTERNAL_STORAGE_OLD,
        SDCARD_OLD
    }

    public static final String FILE_PREFIX = "TreadmillTrailsMedia";

}
