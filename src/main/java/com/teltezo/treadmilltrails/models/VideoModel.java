/*
 * Describes one catalog item read from JSON by Gson, plus fields without annotations,
 * isDownloaded, productDetails and localUrl, that Gson keys by their Java names. The purchased and
 * downloaded flags each have two getter and setter pairs acting on the same field. compareTo sorts
 * by media type id, level, index and title, matching SimpleVideoModel.
 */
package com.teltezo.treadmilltrails.models;

import com.android.billingclient.api.ProductDetails;
import com.teltezo.treadmilltrails.global.MediaType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoModel implements Serializable, Comparable {

    /**
     * Each annotation names the JSON key Gson reads for the field below, so renaming the Java
     * field does not change parsing.
     */
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("video_title")
    private String videoTitle;
    @SerializedName("video_description")
    private String videoDescription;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_preview_url")
    private String videoPreviewUrl;
    @SerializedName("video_sku_id")
    private String videoSkuId;
    @SerializedName("video_active_android")
    private int videoActiveAndroid;
    /**
     * Gson matches the JSON value "1" or "2" against MediaType's annotations; a value matching
     * neither leaves this null, and compareTo then throws.
     */
    @SerializedName("video_type")

    private MediaType videoType;
    @SerializedName("video_level")
    private int videoLevel;
    @SerializedName("video_index")
    private int videoIndex;
    @SerializedName("video_free")
    private int videoFree;
    @SerializedName("video_created_at")
    private String videoCreatedAt;
    /**
     * When the key is missing from the JSON, this stays false, Java's default.
     */
    @SerializedName("video_is_purchased")
    private boolean isPurchased;
    private boolean isDownloaded;
    private ProductDetails productDetails;
    private String localUrl;


    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public void setVideoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    public String getVideoSkuId() {
        return videoSkuId;
    }

    public void setVideoSkuId(String videoSkuId) {
        this.videoSkuId = videoSkuId;
    }

    public int getVideoActiveAndroid() {
        return videoActiveAndroid;
    }

    public void setVideoActiveAndroid(int videoActiveAndroid) {
        this.videoActiveAndroid = videoActiveAndroid;
    }

    public MediaType getVideoType() {
        return videoType;
    }

    public void setVideoType(MediaType videoType) {
        this.videoType = videoType;
    }

    public int getVideoFree() {
        return videoFree;
    }

    public void setVideoFree(int videoFree) {
        this.videoFree = videoFree;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public String getVideoCreatedAt() {
        return videoCreatedAt;
    }

    public void setVideoCreatedAt(String videoCreatedAt) {
        this.videoCreatedAt = videoCreatedAt;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /**
     * Same field as isDownloaded(); the two getter names and the two setters are interchangeable.
     */
    public boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Reads the same field as isPurchased(), and setIsPurchased and setPurchased both write it, so
     * either pair can be used.
     */
    public boolean getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Takes a raw Object because the class implements raw Comparable, so passing anything other
     * than a VideoModel throws ClassCastException, and a null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        // Example: a video (id 1) at level 5 sorts before audio (id 2) at level 0, because type is
        // compared before level.
        if (this.videoType.id() < ((VideoModel) o).videoType.id()) {
            return -1;
        } else if (this.videoType.id() > ((VideoModel) o).videoType.id()) {
            return 1;
        } else {
            // Comparing by video Level
            if (this.videoLevel < ((VideoModel) o).videoLevel) {
                return -1;
            } else if (this.videoLevel > ((VideoModel) o).videoLevel) {
                return 1;
            } else {
                // Comparing by video index
                if (this.videoIndex < ((VideoModel) o).videoIndex) {
                    return -1;
                } else if (this.videoIndex > ((VideoModel) o).videoIndex) {
                    return 1;
                } else {
                    // Reached only when type, level and index all match; title order then decides,
                    // and equal titles give 0, so such items tie in a sort.
                    return this.videoTitle.compareTo(((VideoModel) o).videoTitle);
                }
            }
        }
    }
}
