/*
 * Static factories for the screen's shared objects: the header starts with a range from the first
 * day of the current month to now, and the list starts empty so the presenter can fill it in
 * place.
 */
package com.peldevio.safetymanagement.view.scoredetail;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreDetailModule {

    public static DetailHead provideDetailHead() {
        DetailHead head = new DetailHead();
        Calendar startDate = Calendar.getInstance();
        // Only the day is changed, so the start date keeps the current time of day.
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        head.setSearchStartDate(startDate);
        Calendar endDate = Calendar.getInstance();
        head.setSearchEndDate(endDate);
        return head;
    }

    public static List<ScoreDetail> provideDetailList() {
        return new ArrayList<>();
    }

    public static ScoreDetailAdapter provideAdapter(Context context, List<ScoreDetail> dataList, DetailHead headData) {
        return new ScoreDetailAdapter(context, dataList, headData);
    }

}
