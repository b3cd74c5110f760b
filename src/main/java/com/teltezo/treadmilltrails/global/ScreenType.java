/*
 * Assigns each screen a numeric id equal to its declaration position, 0 to 4, and looks screens up
 * by id.
 */
package com.teltezo.treadmilltrails.global;

public enum ScreenType {

    TRAIL_STORE(0),
    MY_TRAILS(1),
    MY_MUSIC(2),
    ANSWERS(3),
    HOME(4);

    private int mValue;
    private ScreenType(int mValue) {
        this.mValue = mValue;
    }

    public int id() {
        return mValue;
    }

    public static ScreenType fromId(int id) {
        for (ScreenType type : values()) {
            if (type.id() == id) {
                return type;
            }
        }
        // Any id outside 0 to 4 yields TRAIL_STORE.
        return TRAIL_STORE;
    }

}
