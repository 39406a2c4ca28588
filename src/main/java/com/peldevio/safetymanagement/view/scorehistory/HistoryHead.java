package com.peldevio.safetymanagement.view.scorehistory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The search range of the history list. The remote strings are yyyy-MM-dd, or "" when unset.
 */
public class HistoryHead {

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
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
