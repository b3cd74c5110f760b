package com.teltezo.treadmilltrails.api;

import com.google.gson.annotations.SerializedName;
import com.teltezo.treadmilltrails.models.FilterModel;

import java.util.List;

/**
 * Gson body of the filters call. The list stays null when the answer has no "filters" key.
 */
public class FiltersResponse {
    @SerializedName("filters")
    private List<FilterModel> filters;

    public List<FilterModel> getFilters() {
        return filters;
    }
}
