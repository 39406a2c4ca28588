/*
 * Gson maps the response data: CurrentScore becomes the header score and List the page of entries.
 * When List is absent the field stays null, and the presenter treats that as an empty page.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 积分结果
 */
public class ScoreDetailResult {

    @SerializedName("CurrentScore")
    private String currentScore;

    @SerializedName("List")
    private List<ScoreDetail> resultList;

    public String getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(String currentScore) {
        this.currentScore = currentScore;
    }

    public List<ScoreDetail> getResultList() {
        return resultList;
    }

    public void setResultList(List<ScoreDetail> resultList) {
        this.resultList = resultList;
    }
}
