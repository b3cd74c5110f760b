package com.teltezo.treadmilltrails.api;

import com.google.gson.annotations.SerializedName;
import com.teltezo.treadmilltrails.models.VideoModel;

import java.util.List;

public class VideoResponse {
    /**
     * 401 means the user is not known to the server and has to sign in again.
     */
    @SerializedName("response_code")
    private int responseCode;
    @SerializedName("videos")
    private List<VideoModel> videos;

    public int getResponseCode() {
        return responseCode;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }
}
