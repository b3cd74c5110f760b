package com.teltezo.treadmilltrails.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterModel implements Serializable {
    /**
     * 0 is the "All" entry; a filter is on when the id is over 0.
     */
    @SerializedName("filter_id")
    private int filterId;
    @SerializedName("filter_name")
    private String filterName;

    public static FilterModel makeFilterAll() {
        FilterModel all = new FilterModel();
        all.filterId = 0;
        all.filterName = "All";
        return all;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }
}
