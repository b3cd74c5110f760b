package com.teltezo.treadmilltrails.models;

import com.google.gson.annotations.SerializedName;
import com.teltezo.treadmilltrails.global.MediaType;

import java.io.Serializable;

/**
 * A download stored in the old format (V1), kept under "video" plus its id until it is taken over
 * as a VideoModel.
 */
public class Video implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("local_url")
    private String localUrl;
    @SerializedName("media_type")
    private MediaType mediaType;

    public String getId() {
        return id;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
