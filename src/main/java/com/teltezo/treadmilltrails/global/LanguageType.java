/*
 * Pairs each language constant with its display name, written in that language's own script and
 * read through getValue.
 */
package com.teltezo.treadmilltrails.global;

public enum LanguageType {
    english("English"),
    chinese("简体"),
    french("Français"),
    german("Deutsch"),
    hindi("हिन्दी"),
    italian("Italiano"),
    japanese("日本語"),
    spanish("Español");

    String mValue;

    private LanguageType(String value) {
        mValue = value;
    }



    public String getValue() {
        return mValue;
    }
}
