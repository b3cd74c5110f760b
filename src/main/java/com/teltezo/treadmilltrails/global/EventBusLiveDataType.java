/*
 * Names the kinds of events as bare constants with no payload.
 */
package com.teltezo.treadmilltrails.global;

public enum
EventBusLiveDataType {
    downloadedVideo,
    deletedVideo,
    completedVideoPlayback
}
