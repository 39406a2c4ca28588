// Stand-in for MaterialDateTimePicker's date.DateRangeLimiter (the variant the app uses, not Parcelable, is
// not served by any registry): which dates a picker may offer.
package com.wdullaer.materialdatetimepicker.date;

import java.util.Calendar;

public interface DateRangeLimiter {
    int getMinYear();

    int getMaxYear();

    Calendar getStartDate();

    Calendar getEndDate();

    /** month is 0-based, as Calendar.MONTH. */
    boolean isOutOfRange(int year, int month, int day);

    Calendar setToNearestDate(Calendar day);
}
