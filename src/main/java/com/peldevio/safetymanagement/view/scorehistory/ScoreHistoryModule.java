/*
 * Creates the objects one score history screen shares: a header with a default date range, an
 * empty detail list, and an adapter over both.
 */
package com.peldevio.safetymanagement.view.scorehistory;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreHistoryModule {

    public static HistoryHead provideHistoryHead() {
        HistoryHead headData = new HistoryHead();
        Calendar selectDate = Calendar.getInstance();
        // The default range runs from the first of the current month to now, so on the 20th it
        // spans the 1st to the 20th; only the day changes, so the time of day is kept.
        selectDate.set(Calendar.DAY_OF_MONTH, 1);
        headData.setSearchStartDate(selectDate);
        headData.setSearchEndDate(Calendar.getInstance());
        return headData;
    }

    public static List<ScoreHistory> provideDetailList() {
        return new ArrayList<>();
    }

    public static ScoreHistoryAdapter provideAdapter(Context context, List<ScoreHistory> data, HistoryHead headData) {
        return new ScoreHistoryAdapter(context, data, headData);
    }
}
