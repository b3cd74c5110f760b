/*
 * Keeps a reduced, serializable copy of a VideoModel: seven of its fields, copied by the second
 * constructor, leaving out the description, main video URL, purchase and download state. compareTo
 * sorts by media type id, then level, then index, then title, the same order VideoModel uses.
 */
package com.teltezo.treadmilltrails.models;

import com.teltezo.treadmilltrails.global.MediaType;

import java.io.Serializable;

public class SimpleVideoModel implements Serializable, Comparable<SimpleVideoModel> {
    private String videoId;
    private String videoTitle;
    private String videoPreviewUrl;
    private MediaType videoType;
    private int videoLevel;
    private int videoIndex;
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

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public void setVideoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    public MediaType getVideoType() {
        return videoType;
    }

    public void setVideoType(MediaType videoType) {
        this.videoType = videoType;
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
    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
    /**
     * Leaves videoType null, so compareTo throws NullPointerException until it is set.
     */
    public SimpleVideoModel(){}
    /**
     * Copies field values rather than keeping the source, so later changes to the VideoModel do
     * not reach this copy.
     */
    public SimpleVideoModel(VideoModel videoModel)
    {
        videoId = videoModel.getVideoId();
        videoTitle= videoModel.getVideoTitle();
        videoPreviewUrl = videoModel.getVideoPreviewUrl();
        videoType = videoModel.getVideoType();
        videoLevel = videoModel.getVideoLevel();
        videoIndex = videoModel.getVideoIndex();
        localUrl = videoModel.getLocalUrl();
    }

    /**
     * Example: audio at level 1 sorts after video at level 3, since type id 2 is above 1; two
     * videos at level 2 with indexes 4 and 1 put index 1 first.
     */
    public int compareTo(SimpleVideoModel second){
        // Comparing by video type
        if (this.videoType.id() < second.videoType.id()){
            return -1;
        }else if(this.videoType.id() > second.videoType.id()){
            return 1;
        }
        else {
            // Comparing by video Level
            if (this.videoLevel < second.videoLevel){
                return -1;
            }else if(this.videoLevel > second.videoLevel){
                return 1;
            }
            else {
                // Comparing by video index
                if (this.videoIndex < second.videoIndex){
                    return -1;
                }else if(this.videoIndex > second.videoIndex){
                    return 1;
                }
                else {
                    // Titles compare by String.compareTo, which is case-sensitive, so "Zeta" sorts
                    // before "alpha"; a null title here throws.
                    return this.videoTitle.compareTo(second.videoTitle);
                }
            }
        }
    }
}
