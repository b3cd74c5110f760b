/*
 * Maps media kinds to numeric ids; Gson reads "1" or "2" as video or audio, and toString returns
 * the same id text.
 */
package com.teltezo.treadmilltrails.global;

import com.google.gson.annotations.SerializedName;

public enum MediaType {
    @SerializedName("1")video(1),
    @SerializedName("2")audio(2);

    private int mValue;
    private MediaType(int value)
    {
        mValue = value;
    }

    public int id() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }

    public static MediaType fromId(int id) {
        for (MediaType type : values()) {
            if (type.id() == id) {
                return type;
            }
        }
        // Any unknown id falls back to video, so fromId(7) returns video rather than null.
        return video;
    }


}
