/*
 * Holds the date range of the score history search and turns each bound into the string the server
 * request uses. formatDate is the shared step and maps a null bound to an empty string before any
 * formatting, so no null reaches DateTimeUtils.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import com.peldevio.safetymanagement.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * The search range of the history list. The remote strings are yyyy-MM-dd, or "" when unset.
 */
public class HistoryHead {

    /**
     * Both bounds are stored by reference, so later changes to a passed Calendar show up here.
     */
    private Calendar searchStartDate;
    private Calendar searchEndDate;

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

    private static String formatDate(Calendar calendar) {
        if (calendar == null) return "";
        return DateTimeUtils.getYearMonthDayDate(calendar.getTime());
    }
}
