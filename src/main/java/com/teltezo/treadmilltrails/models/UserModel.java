/*
 * User record that registerUser sends and gets back. Gson maps the four fields to the server's
 * snake_case keys; only the id can be read back, and only email, device type and app version can
 * be set.
 */
package com.teltezo.treadmilltrails.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserModel implements Serializable {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_email")
    private String userEmail;
    /**
     * "1" is Android.
     */
    @SerializedName("user_device_type")
    private String userDeviceType;
    @SerializedName("user_app_version")
    private String userAppVersion;

    public String getUserId() {
        return userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserDeviceType(String userDeviceType) {
        this.userDeviceType = userDeviceType;
    }

    public void setUserAppVersion(String userAppVersion) {
        this.userAppVersion = userAppVersion;
    }
}
