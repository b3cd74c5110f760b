package com.teltezo.treadmilltrails.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of calls that answer with a status code and a message; only the code is exposed.
 */
public class MessageResponse {
    @SerializedName("response_code")
    private int responseCode;
    @SerializedName("message")
    private String message;

    public int getResponseCode() {
        return responseCode;
    }
}
