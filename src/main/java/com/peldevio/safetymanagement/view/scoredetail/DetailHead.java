/*
 * Holds the header state of the score detail screen: who is shown, which unit, their score and the
 * date range of the search. Setters fill it field by field. The two getRemote methods turn the
 * Calendar range into the strings sent to the server, each through formatDate, so a missing bound
 * becomes an empty string rather than a null.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import com.peldevio.safetymanagement.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * Head of the score detail list: the person, the unit shown, its current score and the search
 * range. The remote strings are yyyy-MM-dd, or "" when unset.
 */
public class DetailHead {

    private String stdId;
    private String stdName;
    private String stdIdentify;
    private String stdRole;
    private String deptId;
    private String deptName;
    /**
     * Kept as text exactly as shown; nothing here parses it as a number.
     */
    private String score;
    /**
     * Stored by reference, so a caller that later changes the same Calendar also changes what
     * getRemoteSearchStart returns.
     */
    private Calendar searchStartDate;
    private Calendar searchEndDate;

    public String getStdId() {
        return stdId;
    }

    public void setStdId(String stdId) {
        this.stdId = stdId;
    }

    public String getStdName() {
        return stdName;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public String getStdIdentify() {
        return stdIdentify;
    }

    public void setStdIdentify(String stdIdentify) {
        this.stdIdentify = stdIdentify;
    }

    public String getStdRole() {
        return stdRole;
    }

    public void setStdRole(String stdRole) {
        this.stdRole = stdRole;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Calendar getSearchStartDate() {
        return searchStartDate;
    }

    public void setSearchStartDate(Calendar searchStartDate) {
        this.searchStartDate = searchStartDate;
    }

    public Calendar getSearchEndDate() {
        return searchEndDate;
    }

    public void setSearchEndDate(Calendar searchEndDate) {
        this.searchEndDate = searchEndDate;
    }

    public String getRemoteSearchStart() {
        return formatDate(searchStartDate);
    }

    public String getRemoteSearchEnd() {
        return formatDate(searchEndDate);
    }

    /**
     * Only the Calendar's instant is used, through getTime, and the year-month-day format leaves
     * out its time of day.
     */
    private static String formatDate(Calendar calendar) {
        if (calendar == null) return "";
        return DateTimeUtils.getYearMonthDayDate(calendar.getTime());
    }
}
