package com.peldevio.safetymanagement.view.scorehistory;

/**
 * The score of one post (unit and role) over its working period. score may be empty.
 */
public class ScoreHistory {

    private String deptName;
    private String role;
    private String workStartTime;
    private String workEndTime;
    private String score;

    public String getDeptName() {
        return deptName;
    }

    public String getRole() {
        return role;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public String getScore() {
        return score;
    }
}
