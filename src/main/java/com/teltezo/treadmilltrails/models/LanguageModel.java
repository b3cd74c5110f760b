/*
 * Describes one selectable language with its display name, two-letter ISO 639 code and a selected
 * flag; all() builds the full list of eight.
 */
package com.teltezo.treadmilltrails.models;

import com.teltezo.treadmilltrails.global.LanguageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageModel  implements Serializable {
    String language;
    String iso639;
    /**
     * Boxed, so setSelected(null) is accepted and getSelected then returns null.
     */
    Boolean isSelected=false;

    /**
     * Package-private, so only classes in this package can build entries.
     */
    LanguageModel(String language, String iso639, Boolean isSelected){
        this.language = language;
        this.iso639 = iso639;
        this.isSelected = isSelected;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIso639() {
        return iso639;
    }

    public void setIso639(String iso639) {
        this.iso639 = iso639;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Builds new objects on each call, all unselected, so marking one selected never changes a
     * later call's list; order is English, German, Spanish, French, Hindi, Italian, Japanese,
     * Chinese, unlike LanguageType.
     */
    public static ArrayList<LanguageModel> all(){
        List<LanguageModel> list = Arrays.asList(
                new LanguageModel(LanguageType.english.getValue(), "en", false),
                new LanguageModel(LanguageType.german.getValue(), "de", false),
                new LanguageModel(LanguageType.spanish.getValue(), "es", false),
                new LanguageModel(LanguageType.french.getValue(), "fr", false),
                new LanguageModel(LanguageType.hindi.getValue(), "hi", false),
                new LanguageModel(LanguageType.italian.getValue(), "it", false),
                new LanguageModel(LanguageType.japanese.getValue(), "ja", false),
                new LanguageModel(LanguageType.chinese.getValue(), "zh", false)
        );
        // Arrays.asList is fixed-size, so copying into an ArrayList lets callers add or remove
        // entries.
        return new ArrayList<>(list);
    }
}
