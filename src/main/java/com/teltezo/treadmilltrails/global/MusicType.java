/*
 * Gives each music choice a numeric id and looks one up by id.
 */
package com.teltezo.treadmilltrails.global;

public enum MusicType {

    none(0),
    mine(1),
    narration(2),
    trail(3);
    private int mValue;

    private MusicType(int mValue) {
        this.mValue = mValue;
    }


    public int id() {
        return mValue;
    }

    public static MusicType fromId(int id) {
        for (MusicType type : values()) {
            if (type.id() == id) {
                return type;
            }
        }
        // Unmatched ids such as -1 or 9 fall back to none instead of null.
        return none;
    }

}
