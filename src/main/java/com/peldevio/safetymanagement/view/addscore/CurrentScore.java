package com.peldevio.safetymanagement.view.addscore;

import com.google.gson.annotations.SerializedName;

/**
 * Signed sum of the points already recorded for one rule.
 */
public class CurrentScore {

    @SerializedName("CurrentScore")
    private int currentScore;

    public int getCurrentScore() {
        return currentScore;
    }
}
