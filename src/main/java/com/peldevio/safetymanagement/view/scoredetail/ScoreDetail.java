package com.peldevio.safetymanagement.view.scoredetail;

/**
 * One score record: the rule content, whether it was a violation, how often, the points and when.
 */
public class ScoreDetail {

    private String content;
    private boolean isBreak;
    private int breakTime;
    private String score;
    private String recordTime;

    public String getContent() {
        return content;
    }

    public boolean isBreak() {
        return isBreak;
    }

    public int getBreakTime() {
        return breakTime;
    }

    public String getScore() {
        return score;
    }

    public String getRecordTime() {
        return recordTime;
    }
}
