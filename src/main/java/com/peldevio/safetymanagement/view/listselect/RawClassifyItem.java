package com.peldevio.safetymanagement.view.listselect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One class of score rules as the server groups them.
 */
public class RawClassifyItem {

    @SerializedName("Classify")
    private String classify;
    @SerializedName("SubList")
    private List<SubItem> subList;

    public String getClassify() {
        return classify;
    }

    public List<SubItem> getSubList() {
        return subList;
    }
}
